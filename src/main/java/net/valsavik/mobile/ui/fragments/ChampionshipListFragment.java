package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * All championships.
 */
public class ChampionshipListFragment extends BaseFragment {

    public static ChampionshipListFragment newInstance() {
        ChampionshipListFragment fragment = new ChampionshipListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> rows = new ArrayList<>();
        for (Championship championship : Championship.findAll(getActivity())) {
            rows.add(championship.name);
        }
        return inflateList(inflater, container, getString(R.string.menu_item_results), rows);
    }
}
