package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Mon FM: the favourites and their push setting.
 */
public class PushConfigFragment extends BaseFragment {

    public static PushConfigFragment newInstance() {
        PushConfigFragment fragment = new PushConfigFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<Long> ids = new ArrayList<>();
        for (FavoriteEntry entry : FavoriteEntry.findAll(getActivity(), ItemType.TEAM)) {
            ids.add(entry.id);
        }
        ArrayList<String> rows = new ArrayList<>();
        for (Team team : Team.findByIds(getActivity(), ids)) {
            rows.add(team.name);
        }
        return inflateList(inflater, container, getString(R.string.menu_item_myfm), rows);
    }
}
