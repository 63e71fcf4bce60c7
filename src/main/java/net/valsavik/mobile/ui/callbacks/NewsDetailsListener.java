package net.valsavik.mobile.ui.callbacks;

/**
 * Actions of an article page, implemented by NewsDetailsActivity.
 */
public interface NewsDetailsListener {

    void showComments(String url, String contentAreaId);

    void openTeamDetails(long teamId);

    void openPlayerDetails(long playerId);
}
