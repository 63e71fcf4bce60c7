package net.valsavik.mobile.adapters.items;

/**
 * One tutorial page: the tutorial it belongs to (0 Mon FM, 1 welcome) and its image.
 */
public class TutorialItem {

    public int type;
    public int imageRes;

    public TutorialItem(int type, int imageRes) {
        this.type = type;
        this.imageRes = imageRes;
    }
}
