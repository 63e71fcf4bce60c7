/*
 * Shows a one-row list under the app name whose only row is the version name returned by
 * AppUtils.getAppVersionName.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * Infos: the app's name and version.
 */
public class InfosFragment extends BaseFragment {

    public static InfosFragment newInstance() {
        InfosFragment fragment = new InfosFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is fixed at one element and cannot be added to later.
        return inflateList(inflater, container, getString(R.string.app_name),
                Collections.singletonList(AppUtils.getAppVersionName(getActivity())));
    }
}
