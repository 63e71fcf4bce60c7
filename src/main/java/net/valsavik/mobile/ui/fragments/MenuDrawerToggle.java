package net.valsavik.mobile.ui.fragments;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle that refreshes the host activity's options menu from both overridden drawer
 * callbacks.
 */
public final class MenuDrawerToggle extends ActionBarDrawerToggle {

    private final MenuFragment fragment;

    public MenuDrawerToggle(final MenuFragment fragment, final Activity activity, final DrawerLayout drawerLayout, final Toolbar toolBar) {
        super(activity, drawerLayout, toolBar);
        this.fragment = fragment;
    }

    @Override
    public final void b(final View drawerView) {
        super.b(drawerView);

        // Once the fragment is detached, getActivity() is null, so the menu refresh is skipped.
        if (!fragment.isAdded()) return;

        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public final void a(final View drawerView) {
        super.a(drawerView);

        if (!fragment.isAdded()) return;

        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
