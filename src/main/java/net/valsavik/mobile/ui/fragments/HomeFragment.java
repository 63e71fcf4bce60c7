package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Home: the config's sections; selectPage shows one.
 */
public class HomeFragment extends BaseFragment {

    private ListView list;

    public static HomeFragment newInstance(String section) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> rows = new ArrayList<>();
        for (MenuConfig config : MenuConfig.load(getActivity())) {
            rows.add(config.title);
        }
        View view = inflateList(inflater, container, getArguments().getString("section"), rows);
        list = (ListView) view.findViewById(R.id.list);
        return view;
    }

    /** Shows the section at this position. */
    public void selectPage(int position) {
        list.setSelection(position);
    }
}
