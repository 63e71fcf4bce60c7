/*
 * A drawer toggle tied to a MenuFragment: each time the drawer opens or closes, it lets the base
 * toggle update its state first, then asks the fragment's activity to rebuild its options menu.
 */
package net.valsavik.mobile.ui.fragments;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.valsavik.mobile.R;

public final class MenuDrawerToggle extends ActionBarDrawerToggle {

    private final MenuFragment fragment;

    public MenuDrawerToggle(final MenuFragment fragment, final Activity activity, final DrawerLayout drawerLayout, final Toolbar toolBar) {
        super(activity, drawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close);
        this.fragment = fragment;
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {
        super.onDrawerClosed(drawerView);

        // getActivity() returns null once the fragment is detached, so the rebuild is skipped
        // then.
        if (!fragment.isAdded()) return;

        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);

        if (!fragment.isAdded()) return;

        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
