package net.valsavik.mobile.ui.callbacks;

/**
 * Navigation of the home screen, implemented by MainActivity and used by the drawer menu and the
 * home fragments.
 */
public interface HomeNavigator {

    void setTitle(CharSequence title);

    void showHome(String menuItemSelected);

    void openVideoDetails(String videoId);

    void openNewsDetails(long newsId, int environmentType, int newsFilter, int newsLimit);

    void openMatchDetails(long matchId);

    void openMyFmConfig();

    void openTeamDetails(long teamId, boolean updateFirst);

    void openPlayerDetails(long playerId, boolean updateFirst);

    void showResultsAndRankings(boolean open);

    void openMyFmTutorial(boolean fromHelp);

    void openWelcomeTutorial();

    void showInfos();

    void showHelp();

    void openChampionshipInfos(long championshipId);

    void openSearch();

    void selectMenuItem(String titleSection);
}
