/*
 * Shows the help layout and routes its two tutorial buttons to the host activity, which must
 * implement HomeNavigator.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.HomeNavigator;

/**
 * Help: opens the welcome and the Mon FM tutorials.
 */
public class HelpFragment extends BaseFragment implements View.OnClickListener {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        view.findViewById(R.id.help_welcome_tutorial).setOnClickListener(this);
        view.findViewById(R.id.help_myfm_tutorial).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the welcome button opens the Mon FM tutorial; true is passed here,
        // whereas HomeFragment passes false when it opens that tutorial on a first visit.
        if (v.getId() == R.id.help_welcome_tutorial) {
            ((HomeNavigator) getActivity()).openWelcomeTutorial();
        } else {
            ((HomeNavigator) getActivity()).openMyFmTutorial(true);
        }
    }
}
