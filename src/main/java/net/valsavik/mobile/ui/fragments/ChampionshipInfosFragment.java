package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Championship;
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
        Championship championship = Championship.load(getActivity(), getArguments().getLong("championshipId"));
        return inflateList(inflater, container, championship != null ? championship.name : "",
                Collections.<String>emptyList());
    }
}
