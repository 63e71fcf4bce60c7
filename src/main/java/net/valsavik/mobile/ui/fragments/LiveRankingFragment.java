/*
 * Shows a championship's ranking as text rows: first what is stored when the view is created, then
 * the table again whenever a GET_CHAMPIONSHIP_CONTENT local broadcast reports success. onCreate
 * asks AppConfigLoader to fetch the championship. The receiver is registered between onStart and
 * onStop, so updates only reach a started fragment. bind reloads both the championship and the
 * match from storage on every call and replaces the list's adapter.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A championship's ranking table, the stored one at once, then the backend's; the teams of the
 * match (if any) are marked.
 */
public class LiveRankingFragment extends BaseFragment {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getView() is null once the view is destroyed, and a failed load leaves the stored
            // table as it is.
            if (intent.getBooleanExtra(AppConfigLoader.EXTRA_SUCCESS, false) && getView() != null) {
                bind((ListView) getView().findViewById(R.id.list));
            }
        }
    };

    public static LiveRankingFragment newInstance(long championshipId, String tag, long matchId) {
        LiveRankingFragment fragment = new LiveRankingFragment();
        Bundle args = new Bundle();
        args.putLong("championshipId", championshipId);
        args.putString("tag", tag);
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested once per fragment creation, not on each view creation.
        AppConfigLoader.requestChampionship(getActivity(), getArguments().getLong("championshipId"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list starts empty and is filled at once by bind.
        View view = inflateList(inflater, container, getString(R.string.direct_ranking), new ArrayList<String>());
        bind((ListView) view.findViewById(R.id.list));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private void bind(ListView list) {
        Championship championship = Championship.load(getActivity(), getArguments().getLong("championshipId"));
        MatchStore match = MatchStore.findById(getActivity(), getArguments().getLong("matchId"));
        ArrayList<String> rows = new ArrayList<>();
        try {
            // A missing championship or ranking parses as an empty array, giving an empty table.
            JSONArray ranking = new JSONArray(championship == null || championship.ranking == null ? "[]" : championship.ranking);
            for (int i = 0; i < ranking.length(); i++) {
                JSONObject row = ranking.getJSONObject(i);
                // getLong throws when team_id is missing, ending the loop; the rows read before it
                // are still shown, since the adapter is set after the catch.
                long teamId = row.getLong("team_id");
                // With no rank field the row's position plus one is used, so a third row without
                // rank shows 3.
                String text = getString(R.string.ranking_row, row.optInt("rank", i + 1), row.optString("team_name"),
                        row.optInt("points"));
                // Rows are marked only when a stored match is found; an id with no stored match
                // marks none.
                boolean marked = match != null && (teamId == match.homeTeamId || teamId == match.awayTeamId);
                rows.add(marked ? getString(R.string.marked_row, text) : text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
