/*
 * Lists the teams of one championship, with a tick on each team already stored as a TEAM
 * favourite. A changed tick is recorded in three places: the host MyFmConfigActivity's
 * selectedClubs map, the favourite store (insert or delete) and Analytics. teams keeps the row
 * order, so a position maps to its team.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.Analytics;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.ui.MyFmConfigActivity;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Mon FM: the teams of a competition, ticked while followed. Ticking one selects it and stores
 * it as a favourite with pushes on; unticking removes it.
 */
public class TeamListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ArrayList<Team> teams;

    public static TeamListFragment newInstance(long championshipId) {
        TeamListFragment fragment = new TeamListFragment();
        Bundle args = new Bundle();
        args.putLong("championshipId", championshipId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long championshipId = getArguments().getLong("championshipId");
        teams = Team.findByChampionship(getActivity(), championshipId);
        // The followed ids go into a set so each row's tick is a lookup instead of a scan over the
        // favourites.
        HashSet<Long> followed = new HashSet<>();
        for (FavoriteEntry entry : FavoriteEntry.findAll(getActivity(), ItemType.TEAM)) {
            followed.add(entry.id);
        }
        ArrayList<String> rows = new ArrayList<>();
        for (Team team : teams) {
            rows.add(team.name);
        }
        Championship championship = Championship.load(getActivity(), championshipId);
        // The title falls back to empty when the championship is not stored.
        View view = inflateList(inflater, container, championship != null ? championship.name : "", rows);
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, rows));
        // Each row is ticked when its team id is among the followed ones.
        for (int i = 0; i < teams.size(); i++) {
            list.setItemChecked(i, followed.contains(teams.get(i).id));
        }
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long teamId = teams.get(position).id;
        // The list has already toggled the row, so this is the new state.
        boolean selected = ((ListView) parent).isItemChecked(position);
        ((MyFmConfigActivity) getActivity()).selectedClubs.put(teamId, selected);
        // One entry, with both boolean flags true, serves for both the insert and the delete.
        FavoriteEntry entry = new FavoriteEntry(teamId, true, true, ItemType.TEAM);
        if (selected) {
            entry.insert(getActivity());
        } else {
            entry.delete(getActivity());
        }
        Analytics.updateFavorite(getActivity(), PushType.TEAM, String.valueOf(teamId), ItemType.TEAM, selected);
    }
}
