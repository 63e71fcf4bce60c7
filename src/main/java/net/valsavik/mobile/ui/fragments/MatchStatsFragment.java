/*
 * Finds the stored match whose home and away team codes equal the two arguments. It then lists
 * that match's stats JSON, an array of objects with home, name and away fields, as one row per
 * statistic under a "home - away" title.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * The statistics of the stored match between the two teams (by code, home first), side by side:
 * home value, statistic, away value. The latest such match is shown.
 */
public class MatchStatsFragment extends BaseFragment {

    public static MatchStatsFragment newInstance(String homeTeamCode, String awayTeamCode) {
        MatchStatsFragment fragment = new MatchStatsFragment();
        Bundle args = new Bundle();
        args.putString("homeTeamCode", homeTeamCode);
        args.putString("awayTeamCode", awayTeamCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String home = getArguments().getString("homeTeamCode");
        String away = getArguments().getString("awayTeamCode");
        MatchStore match = null;
        // stored by date: the last one found is the latest
        for (MatchStore stored : MatchStore.findAll(getActivity())) {
            // Codes are compared exactly and per side, so a match with the two teams swapped is
            // not picked up.
            if (home.equals(stored.homeTeamCode) && away.equals(stored.awayTeamCode)) {
                match = stored;
            }
        }
        ArrayList<String> rows = new ArrayList<>();
        // No match or no stats gives an empty list under the title; a parse failure is logged and
        // keeps the rows built so far.
        if (match != null && match.stats != null) {
            try {
                JSONArray stats = new JSONArray(match.stats);
                for (int i = 0; i < stats.length(); i++) {
                    JSONObject stat = stats.getJSONObject(i);
                    // Each field is shown as text via optString, whatever its JSON type.
                    rows.add(getString(R.string.stats_row, stat.optString("home"), stat.optString("name"),
                            stat.optString("away")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inflateList(inflater, container, home + " - " + away, rows);
    }
}
