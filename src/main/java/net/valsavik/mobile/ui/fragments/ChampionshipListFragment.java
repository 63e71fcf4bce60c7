package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valsavik.mobile.R;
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
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
