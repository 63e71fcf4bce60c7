package net.valsavik.mobile.adapters.items;

/**
 * One tab of the details pager: what it shows, its title and its position.
 */
public class TeamPageItem {

    public int type;
    public String title;
    public int position;

    public TeamPageItem(int type, String title, int position) {
        this.type = type;
        this.title = title;
        this.position = position;
    }
}
