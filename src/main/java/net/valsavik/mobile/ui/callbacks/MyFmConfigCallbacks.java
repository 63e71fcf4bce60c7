package net.valsavik.mobile.ui.callbacks;

/**
 * Navigation of the Mon FM settings, implemented by MyFmConfigActivity.
 */
public interface MyFmConfigCallbacks {

    void showClubAddHome();

    void showAllCompetitions();

    void showClubTeams(long championshipId);
}
