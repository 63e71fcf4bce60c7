package net.valsavik.mobile.ui.callbacks;

/**
 * Navigation of the match screen, implemented by MatchDetailsActivity.
 */
public interface MatchCallbacks {

    void showMatchFragment(long matchId);

    void openTeam(long teamId);

    void openMatchRanking(long championshipId, long currentMatchId);

    void openMatchLineup(long currentMatchId);

    void openMatchStats(long currentMatchId);
}
