/*
 * Lists every stored championship by name for the Mon FM setup and, on a tap, asks the host (as
 * MyFmConfigCallbacks) to show that championship's club teams. The championships are kept in a
 * field so the click handler can map a row position back to its id.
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
import net.valsavik.mobile.ui.callbacks.MyFmConfigCallbacks;

/**
 * Mon FM: the competitions to choose clubs from; one opens its teams.
 */
public class CompetitionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ArrayList<Championship> championships;

    public static CompetitionListFragment newInstance() {
        CompetitionListFragment fragment = new CompetitionListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reloaded on each view creation; the rows are built in this list's order, so position i
        // in the list view is championships.get(i).
        championships = Championship.findAll(getActivity());
        ArrayList<String> rows = new ArrayList<>();
        for (Championship championship : championships) {
            rows.add(championship.name);
        }
        View view = inflateList(inflater, container, getString(R.string.myfm_all_competitions), rows);
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MyFmConfigCallbacks) getActivity()).showClubTeams(championships.get(position).id);
    }
}
