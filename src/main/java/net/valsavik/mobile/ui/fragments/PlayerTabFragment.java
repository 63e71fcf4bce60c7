package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A tab of the player screen.
 */
public class PlayerTabFragment extends BaseFragment {

    public static PlayerTabFragment newInstance(int type, long playerId, ArrayList<Long> newsIds) {
        PlayerTabFragment fragment = new PlayerTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("playerId", playerId);
        args.putSerializable("newsIds", newsIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
