/*
 * Lists every stored favourite whose team or player is still found locally, with its tick showing
 * the push flag, and writes each changed tick straight back to the favourite and to Analytics.
 * entries and the list's rows are built together in onCreateView, so a row's position is also its
 * index in entries. The add button passes control to the host activity through
 * MyFmConfigCallbacks.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.Analytics;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.MyFmConfigCallbacks;

/**
 * Mon FM: the favourites, each ticked while its pushes are wanted, and a button to add clubs.
 */
public class PushConfigFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /** The favourites in the list's order. */
    private final ArrayList<FavoriteEntry> entries = new ArrayList<>();

    public static PushConfigFragment newInstance() {
        PushConfigFragment fragment = new PushConfigFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfm_list, container, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(R.string.myfm_push_config);
        Button add = (Button) view.findViewById(R.id.myfm_action);
        add.setText(R.string.myfm_add_club);
        add.setOnClickListener(this);

        // onCreateView runs again whenever the view is recreated, but the field lives as long as
        // the fragment; without clearing it, entries would grow and drift out of step with the
        // rows.
        entries.clear();
        ArrayList<String> rows = new ArrayList<>();
        for (ItemType type : ItemType.values()) {
            for (FavoriteEntry entry : FavoriteEntry.findAll(getActivity(), type)) {
                // Only TEAM and PLAYER entries are looked up; entries of any other type, and those
                // whose item is missing from the store, get no row and no place in entries.
                Team team = type == ItemType.TEAM ? Team.findById(getActivity(), entry.id) : null;
                Player player = type == ItemType.PLAYER ? Player.findById(getActivity(), entry.id) : null;
                if (team != null || player != null) {
                    entries.add(entry);
                    rows.add(team != null ? team.name : player.name);
                }
            }
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        // the ticks come from the store, not from the list's state saved before a change
        list.setSaveEnabled(false);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, rows));
        // Ticks are set after the adapter, index by index, from each entry's stored push flag.
        for (int i = 0; i < entries.size(); i++) {
            list.setItemChecked(i, entries.get(i).push);
        }
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes entries directly because rows were added in the same order.
        FavoriteEntry entry = entries.get(position);
        // The multiple-choice list has already toggled the row when this runs, so isItemChecked
        // gives the new value.
        entry.push = ((ListView) parent).isItemChecked(position);
        entry.update(getActivity());
        // PushType.valueOf needs a PushType constant with the same name as the entry's ItemType,
        // or it throws IllegalArgumentException.
        Analytics.updateFavorite(getActivity(), PushType.valueOf(entry.type.name()), String.valueOf(entry.id),
                entry.type, entry.push);
    }

    @Override
    public void onClick(View v) {
        ((MyFmConfigCallbacks) getActivity()).showClubAddHome();
    }
}
