package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * The line-ups of a match.
 */
public class LineupFragment extends BaseFragment {

    public static LineupFragment newInstance(long matchId) {
        LineupFragment fragment = new LineupFragment();
        Bundle args = new Bundle();
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateList(inflater, container, getString(R.string.compositions), Collections.<String>emptyList());
    }
}
