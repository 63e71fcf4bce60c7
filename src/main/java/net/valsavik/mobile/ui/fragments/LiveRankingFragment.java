package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A championship's ranking table.
 */
public class LiveRankingFragment extends BaseFragment {

    public static LiveRankingFragment newInstance(long championshipId, String tag, long matchId) {
        LiveRankingFragment fragment = new LiveRankingFragment();
        Bundle args = new Bundle();
        args.putLong("championshipId", championshipId);
        args.putString("tag", tag);
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateList(inflater, container, getString(R.string.direct_ranking), Collections.<String>emptyList());
    }
}
