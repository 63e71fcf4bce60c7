package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A match: teams, score and events.
 */
public class MatchDetailsFragment extends BaseFragment {

    public static MatchDetailsFragment newInstance(long matchId) {
        MatchDetailsFragment fragment = new MatchDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
