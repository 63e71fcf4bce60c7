package net.valsavik.mobile.ui.customs;

/**
 * Set as the decor view's tag by a page that takes the back press itself (a web page with
 * history).
 */
public interface BackPressHandler {

    void handleBackPress();
}
