/*
 * Builds one row per championship and adds, under its name, the score of its latest finished
 * match, chosen from all the stored matches. championships is kept so that a clicked position maps
 * back to an id. The "fromHome" argument decides which activity interface receives that id.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.ChampionshipCallbacks;
import net.valsavik.mobile.ui.callbacks.HomeNavigator;

/**
 * Results and rankings home: the championships, each with its latest stored result; a click opens
 * the championship, from home (MainActivity) or inside ChampionshipInfosActivity.
 */
public class ResultsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ArrayList<Championship> championships;

    public static ResultsFragment newInstance(boolean fromHome) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromHome", fromHome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because row order equals this list's order, which onItemClick relies on.
        championships = Championship.findAll(getActivity());
        ArrayList<MatchStore> matches = MatchStore.findAll(getActivity());
        ArrayList<String> rows = new ArrayList<>();
        for (Championship championship : championships) {
            MatchStore latest = null;
            for (MatchStore match : matches) {
                // Only "FINISHED" matches of this championship count; the strict > keeps the first
                // match met when dates tie, e.g. dates 100, 200, 200 keep the first 200.
                if (match.championshipId == championship.id && "FINISHED".equals(match.status)
                        && (latest == null || match.date > latest.date)) {
                    latest = match;
                }
            }
            // A row with a result reads, for example, "Name\nHome 2 - 1 Away"; without one it is
            // just the name.
            rows.add(latest == null ? championship.name : championship.name + "\n" + latest.homeTeamName + " "
                    + latest.homeScore + " - " + latest.awayScore + " " + latest.awayTeamName);
        }
        View view = inflateList(inflater, container, getString(R.string.menu_item_results), rows);
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long championshipId = championships.get(position).id;
        // true means the host must implement HomeNavigator, false means it must implement
        // ChampionshipCallbacks; the cast fails otherwise.
        if (getArguments().getBoolean("fromHome")) {
            ((HomeNavigator) getActivity()).openChampionshipInfos(championshipId);
        } else {
            ((ChampionshipCallbacks) getActivity()).showChampionshipInfos(championshipId, false);
        }
    }
}
