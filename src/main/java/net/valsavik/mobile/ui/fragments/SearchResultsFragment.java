/*
 * Sends the query to the backend once, when the fragment is first created, and waits for the
 * answer on a local broadcast. The answer's id lists and counts are stored in the host activity
 * through SearchCallbacks, not in the fragment, so a recreated fragment redraws from them without
 * asking again. show builds rows with players first, then teams, then championships. onItemClick
 * walks the same order and uses the stored counts to map a position back to its list.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.SearchCallbacks;

/**
 * The results of a search, asked of the backend: players, then teams, then championships, each
 * opening its page. The ids and counts are kept by the activity through SearchCallbacks.
 */
public class SearchResultsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** The backend's answer: its ids and counts go to the activity, then the list shows them. */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // On failure the backend's message is toasted and the stored results are left
            // untouched, so after a fresh request the list stays empty.
            if (!intent.getBooleanExtra(AppConfigLoader.EXTRA_SUCCESS, false)) {
                Toast.makeText(context, intent.getStringExtra(AppConfigLoader.EXTRA_MESSAGE), Toast.LENGTH_SHORT).show();
                return;
            }
            SearchCallbacks callbacks = (SearchCallbacks) getActivity();
            callbacks.setPlayerIds((ArrayList<Long>) intent.getSerializableExtra("player_ids"));
            callbacks.setTeamIds((ArrayList<Long>) intent.getSerializableExtra("team_ids"));
            callbacks.setChampionshipIds((ArrayList<Long>) intent.getSerializableExtra("championship_ids"));
            // Counts are derived from the received lists; a missing list counts as zero.
            callbacks.setPlayerCount(orNone(callbacks.getPlayerIds()).size());
            callbacks.setTeamCount(orNone(callbacks.getTeamIds()).size());
            callbacks.setChampionshipCount(orNone(callbacks.getChampionshipIds()).size());
            // Redraws the current view with the answer just stored.
            show(getView());
        }
    };

    public static SearchResultsFragment newInstance(String search) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("search", search);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays in place
        // across view recreations for the whole life of the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("net.valsavik.mobile.GET_SEARCH"));
        // A restored fragment has a saved state and sends no new request; it shows the results the
        // activity already keeps.
        if (savedInstanceState == null) {
            // a new search: the previous one's results are not shown meanwhile
            SearchCallbacks callbacks = (SearchCallbacks) getActivity();
            // null player ids is what show treats as "no answer yet".
            callbacks.setPlayerIds(null);
            callbacks.setTeamIds(null);
            callbacks.setChampionshipIds(null);
            AppConfigLoader.requestSearch(getActivity(), getArguments().getString("search"));
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts as an empty list titled with the query; show fills it at once if the activity
        // already holds results.
        View view = inflateList(inflater, container, getArguments().getString("search"), Collections.<String>emptyList());
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(this);
        show(view);
        return view;
    }

    /** Lists the kept results under their counts; nothing before the answer. */
    private void show(View view) {
        SearchCallbacks callbacks = (SearchCallbacks) getActivity();
        // Only the player list decides whether an answer exists; the team and championship lists
        // go through orNone.
        if (callbacks.getPlayerIds() == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        for (long id : orNone(callbacks.getPlayerIds())) {
            rows.add(Player.findById(getActivity(), id).name);
        }
        for (long id : orNone(callbacks.getTeamIds())) {
            rows.add(Team.findById(getActivity(), id).name);
        }
        for (long id : orNone(callbacks.getChampionshipIds())) {
            rows.add(Championship.load(getActivity(), id).name);
        }
        ((TextView) view.findViewById(R.id.list_title)).setText(getString(R.string.search_counts,
                callbacks.getPlayerCount(), callbacks.getTeamCount(), callbacks.getChampionshipCount()));
        ((ListView) view.findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchCallbacks callbacks = (SearchCallbacks) getActivity();
        // Example with 2 players and 3 teams: position 1 gives teamPosition -1, so player 1;
        // position 4 gives teamPosition 2 and championshipPosition -1, so team 2; position 5 gives
        // championship 0.
        int teamPosition = position - callbacks.getPlayerCount();
        int championshipPosition = teamPosition - callbacks.getTeamCount();
        if (teamPosition < 0) {
            callbacks.openPlayerDetails(callbacks.getPlayerIds().get(position));
        } else if (championshipPosition < 0) {
            callbacks.openTeamDetails(callbacks.getTeamIds().get(teamPosition));
        } else {
            callbacks.openChampionshipDetails(callbacks.getChampionshipIds().get(championshipPosition));
        }
    }

    /**
     * Treats a null list as empty, so loops and size calls need no null checks.
     */
    private static List<Long> orNone(List<Long> ids) {
        return ids != null ? ids : Collections.<Long>emptyList();
    }
}
