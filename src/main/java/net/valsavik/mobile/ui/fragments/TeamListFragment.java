package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Mon FM: the teams of a competition.
 */
public class TeamListFragment extends BaseFragment {

    public static TeamListFragment newInstance(long championshipId) {
        TeamListFragment fragment = new TeamListFragment();
        Bundle args = new Bundle();
        args.putLong("championshipId", championshipId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> rows = new ArrayList<>();
        for (Team team : Team.findByChampionship(getActivity(), getArguments().getLong("championshipId"))) {
            rows.add(team.name);
        }
        return inflateList(inflater, container, getString(R.string.menu_item_myfm), rows);
    }
}
