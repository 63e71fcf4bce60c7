package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * The results of a search.
 */
public class SearchResultsFragment extends BaseFragment {

    public static SearchResultsFragment newInstance(String search) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString("search", search);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateList(inflater, container, getArguments().getString("search"), Collections.<String>emptyList());
    }
}
