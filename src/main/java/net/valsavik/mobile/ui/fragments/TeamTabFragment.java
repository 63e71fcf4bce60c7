package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A tab of the team screen.
 */
public class TeamTabFragment extends BaseFragment {

    public static TeamTabFragment newInstance(int type, long teamId, ArrayList<Long> articleIds) {
        TeamTabFragment fragment = new TeamTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("teamId", teamId);
        args.putSerializable("articleIds", articleIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
