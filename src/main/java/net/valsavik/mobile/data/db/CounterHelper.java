package net.valsavik.mobile.data.db;

import android.content.Context;

import net.valsavik.mobile.data.Article;

/**
 * The number on the Mon FM tab's badge.
 */
public final class CounterHelper {

    private CounterHelper() {
    }

    /**
     * The number of the favourite teams' and players' articles published after {@code since}, in
     * seconds: the count of the LAST_TIME_CONSULTED_MYFM record, which holds the time of the last
     * Mon FM visit.
     */
    public static int getCount(Context context, long since) {
        return Article.getFavoritesNews(context, since * 1000L).size();
    }
}
