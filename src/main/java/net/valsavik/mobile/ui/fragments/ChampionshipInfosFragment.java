package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A championship: its rounds and matches.
 */
public class ChampionshipInfosFragment extends BaseFragment {

    public static ChampionshipInfosFragment newInstance(long championshipId) {
        ChampionshipInfosFragment fragment = new ChampionshipInfosFragment();
        Bundle args = new Bundle();
        args.putLong("championshipId", championshipId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
