/*
 * Reads a stored match by the matchId argument and turns its lineups JSON, an object with home and
 * away player arrays, into list rows: each team's name followed by one formatted row per player.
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
 * The line-ups of a match: each team's name, then its players.
 */
public class LineupFragment extends BaseFragment {

    public static LineupFragment newInstance(long matchId) {
        LineupFragment fragment = new LineupFragment();
        Bundle args = new Bundle();
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MatchStore match = MatchStore.findById(getActivity(), getArguments().getLong("matchId"));
        ArrayList<String> rows = new ArrayList<>();
        // A missing match or null lineups gives an empty list; unparseable JSON is logged, and
        // whatever rows were already added are still shown.
        if (match != null && match.lineups != null) {
            try {
                JSONObject lineups = new JSONObject(match.lineups);
                addTeam(rows, match.homeTeamName, lineups.optJSONArray("home"));
                addTeam(rows, match.awayTeamName, lineups.optJSONArray("away"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inflateList(inflater, container, getString(R.string.compositions), rows);
    }

    private void addTeam(ArrayList<String> rows, String teamName, JSONArray players) throws JSONException {
        rows.add(teamName);
        // A missing home or away array yields just the team name row; a player without number or
        // name falls back to the defaults of optInt and optString.
        for (int i = 0; players != null && i < players.length(); i++) {
            JSONObject player = players.getJSONObject(i);
            rows.add(getString(R.string.lineup_row, player.optInt("number"), player.optString("name")));
        }
    }
}
