/*
 * Lists every stored championship by name under the results title and hands a tapped row's
 * championship id to the hosting activity, which must implement ChampionshipCallbacks. The names
 * and the championships share one order, so a row's position picks its championship.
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
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.ChampionshipCallbacks;

/**
 * All championships; a tap opens the championship's page.
 */
public class ChampionshipListFragment extends BaseFragment {

    public static ChampionshipListFragment newInstance() {
        ChampionshipListFragment fragment = new ChampionshipListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listener below can read it; row positions index straight into this
        // list, so the rows must be added in the same order.
        final ArrayList<Championship> championships = Championship.findAll(getActivity());
        ArrayList<String> rows = new ArrayList<>();
        for (Championship championship : championships) {
            rows.add(championship.name);
        }
        // An empty stored list gives an empty list with nothing to tap.
        View view = inflateList(inflater, container, getString(R.string.menu_item_results), rows);
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The false flag is passed unchanged to showChampionshipInfos.
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                ((ChampionshipCallbacks) getActivity()).showChampionshipInfos(championships.get(position).id, false);
            }
        });
        return view;
    }
}
