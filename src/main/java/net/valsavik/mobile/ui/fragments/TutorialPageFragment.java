/*
 * Shows one tutorial image. Its drawable resource id is passed in the arguments under "image", so
 * the same picture comes back after the fragment is recreated.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A tutorial page: its image.
 */
public class TutorialPageFragment extends BaseFragment {

    public static TutorialPageFragment newInstance(int imageRes) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("image", imageRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an ImageView, because the inflated view is cast to one
        // directly.
        ImageView view = (ImageView) inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        view.setImageResource(getArguments().getInt("image"));
        return view;
    }
}
