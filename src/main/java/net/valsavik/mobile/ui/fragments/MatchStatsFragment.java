package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * The statistics of a match.
 */
public class MatchStatsFragment extends BaseFragment {

    public static MatchStatsFragment newInstance(String homeTeamCode, String awayTeamCode) {
        MatchStatsFragment fragment = new MatchStatsFragment();
        Bundle args = new Bundle();
        args.putString("homeTeamCode", homeTeamCode);
        args.putString("awayTeamCode", awayTeamCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateList(inflater, container,
                getArguments().getString("homeTeamCode") + " - " + getArguments().getString("awayTeamCode"),
                Collections.<String>emptyList());
    }
}
