package net.valsavik.mobile.ui.listeners;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the team tabs read from and open through TeamDetailsActivity.
 */
public interface TeamListener {

    long getChampionshipId();

    HashMap<Long, ArrayList<Long>> getResultIds();

    void openNewsDetails(long newsId, ArrayList<Long> articleIds);

    void openMatchDetails(long matchId);

    void openPlayerDetails(long playerId);
}
