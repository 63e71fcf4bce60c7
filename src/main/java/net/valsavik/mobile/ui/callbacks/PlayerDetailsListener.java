package net.valsavik.mobile.ui.callbacks;

import java.util.ArrayList;

/**
 * Actions of the player tabs, implemented by PlayerDetailsActivity.
 */
public interface PlayerDetailsListener {

    void openNewsList(long newsId, ArrayList<Long> newsIds);
}
