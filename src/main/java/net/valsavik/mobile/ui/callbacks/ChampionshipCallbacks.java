package net.valsavik.mobile.ui.callbacks;

/**
 * Navigation of the championship screens, implemented by ChampionshipInfosActivity.
 */
public interface ChampionshipCallbacks {

    void showChampionshipList(boolean startScreen);

    void showChampionshipInfos(long championshipId, boolean startScreen);

    void openMatch(long matchId);

    long getRoundId();
}
