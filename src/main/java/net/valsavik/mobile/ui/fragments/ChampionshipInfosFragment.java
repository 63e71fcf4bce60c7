/*
 * Builds one flat list in which each round's row is followed by its matches' rows, and keeps a
 * parallel list of match ids so a tapped position maps back to a match. The view is filled from
 * local storage at once, then again on each successful championship-content broadcast while the
 * fragment is resumed.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.ChampionshipCallbacks;

/**
 * A championship: each round with its matches, the current round (the activity's round id)
 * marked and shown first on screen; a tap on a match opens it. The content is asked of the
 * backend and shown again when it has been stored.
 */
public class ChampionshipInfosFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** The match id of each row, 0 for a round's row. */
    private final ArrayList<Long> rowMatchIds = new ArrayList<>();

    /**
     * Only a success with a live view rebinds; a failed request leaves the rows already shown.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(AppConfigLoader.EXTRA_SUCCESS, false) && getView() != null) {
                bind(getView());
            }
        }
    };

    public static ChampionshipInfosFragment newInstance(long championshipId) {
        ChampionshipInfosFragment fragment = new ChampionshipInfosFragment();
        Bundle args = new Bundle();
        args.putLong("championshipId", championshipId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on each creation, including one after a configuration change; the reply arrives as
        // a broadcast.
        AppConfigLoader.requestChampionship(getActivity(), getArguments().getLong("championshipId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts with an empty title and no rows; the bind right after fills them from what is
        // already stored, so a cached championship shows before the backend answers.
        View view = inflateList(inflater, container, "", new ArrayList<String>());
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(this);
        bind(view);
        return view;
    }

    // Registered after the activity's receiver (onStart), so that the activity has taken the
    // current round from the same broadcast first.
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    private void bind(View view) {
        Championship championship = Championship.load(getActivity(), getArguments().getLong("championshipId"));
        // The host activity must implement ChampionshipCallbacks, or this cast throws
        // ClassCastException.
        long currentRoundId = ((ChampionshipCallbacks) getActivity()).getRoundId();
        ArrayList<String> rows = new ArrayList<>();
        // Cleared along with the new rows so both lists stay the same length and index-aligned.
        rowMatchIds.clear();
        // Stays 0 when no round has the current id, so the list then opens at the top.
        int currentRow = 0;
        if (championship != null) {
            ((TextView) view.findViewById(R.id.list_title)).setText(championship.name);
            try {
                // A null rounds field counts as no rounds; bad JSON jumps to the catch, keeping
                // the rows built so far.
                JSONArray rounds = new JSONArray(championship.rounds == null ? "[]" : championship.rounds);
                for (int i = 0; i < rounds.length(); i++) {
                    JSONObject round = rounds.getJSONObject(i);
                    if (round.getLong("id") == currentRoundId) {
                        // Read before the add, so it is this round's own index: after a first
                        // round with 3 matches (rows 0 to 3), the second round's row is 4.
                        currentRow = rows.size();
                        rows.add(getString(R.string.marked_row, round.optString("name")));
                    } else {
                        rows.add(round.optString("name"));
                    }
                    // 0 marks a round's row, which a tap ignores.
                    rowMatchIds.add(0L);
                    JSONArray ids = round.getJSONArray("match_ids");
                    ArrayList<Long> matchIds = new ArrayList<>();
                    for (int j = 0; j < ids.length(); j++) {
                        matchIds.add(ids.getLong(j));
                    }
                    for (MatchStore match : MatchStore.findByIds(getActivity(), matchIds)) {
                        // A match dated after now is shown as scheduled without a score; any other
                        // shows its score.
                        rows.add(match.date > System.currentTimeMillis()
                                ? getString(R.string.match_row_scheduled, match.homeTeamName, match.awayTeamName)
                                : getString(R.string.match_row, match.homeTeamName, match.homeScore, match.awayScore,
                                        match.awayTeamName));
                        // Added right after its row so the id sits at the same index.
                        rowMatchIds.add(match.id);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // Brings the current round's row into view first.
        list.setSelection(currentRow);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        // Round rows hold 0, so only a positive id opens a match.
        if (rowMatchIds.get(position) > 0) {
            ((ChampionshipCallbacks) getActivity()).openMatch(rowMatchIds.get(position));
        }
    }
}
