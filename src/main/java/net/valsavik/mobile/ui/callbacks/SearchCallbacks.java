/*
 * Lets the search screens ask their host activity to open a found player, team or championship,
 * and store or read back the found ids and counts of each kind.
 */
package net.valsavik.mobile.ui.callbacks;

import java.util.ArrayList;

/**
 * Search navigation and the results kept between the search screens, implemented by
 * SearchActivity.
 */
public interface SearchCallbacks {

    void showSearchResults(String search);

    void openPlayerDetails(long playerId);

    void openTeamDetails(long teamId);

    void openChampionshipDetails(long championshipId);

    ArrayList<Long> getPlayerIds();

    ArrayList<Long> getTeamIds();

    ArrayList<Long> getChampionshipIds();

    void setPlayerIds(ArrayList<Long> ids);

    void setTeamIds(ArrayList<Long> ids);

    void setChampionshipIds(ArrayList<Long> ids);

    /**
     * Counts are set and read apart from the id lists; nothing here ties a count to its list's
     * size.
     */
    int getPlayerCount();

    int getTeamCount();

    int getChampionshipCount();

    void setPlayerCount(int count);

    void setTeamCount(int count);

    void setChampionshipCount(int count);
}
