package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Mon FM: the selected clubs and the way to add more.
 */
public class ClubAddHomeFragment extends BaseFragment {

    public static ClubAddHomeFragment newInstance() {
        ClubAddHomeFragment fragment = new ClubAddHomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
