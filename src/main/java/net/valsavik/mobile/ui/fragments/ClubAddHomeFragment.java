/*
 * Shows the clubs ticked in the Mon FM setup as a list of team names, read from the selectedClubs
 * map that the hosting MyFmConfigActivity holds. It also offers a button that asks the activity,
 * as MyFmConfigCallbacks, to show all competitions. The host must be both types, since both casts
 * run against getActivity().
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.ui.MyFmConfigActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.MyFmConfigCallbacks;

/**
 * Mon FM: the clubs selected in this screen, and a button to all the competitions.
 */
public class ClubAddHomeFragment extends BaseFragment implements View.OnClickListener {

    public static ClubAddHomeFragment newInstance() {
        ClubAddHomeFragment fragment = new ClubAddHomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfm_list, container, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(R.string.myfm_selected_clubs);
        Button competitions = (Button) view.findViewById(R.id.myfm_action);
        competitions.setText(R.string.myfm_all_competitions);
        competitions.setOnClickListener(this);

        // Only entries mapped to true count; a club set back to false stays in the map but is left
        // out. Example: {3=true, 7=false} gives ids [3].
        ArrayList<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Boolean> club : ((MyFmConfigActivity) getActivity()).selectedClubs.entrySet()) {
            if (club.getValue()) {
                ids.add(club.getKey());
            }
        }
        ArrayList<String> rows = new ArrayList<>();
        // Rows follow the order in which findByIds returns the teams.
        for (Team team : Team.findByIds(getActivity(), ids)) {
            rows.add(team.name);
        }
        ((ListView) view.findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    /**
     * Only the competitions button is registered with this listener, so any click here means that
     * button.
     */
    @Override
    public void onClick(View v) {
        ((MyFmConfigCallbacks) getActivity()).showAllCompetitions();
    }
}
