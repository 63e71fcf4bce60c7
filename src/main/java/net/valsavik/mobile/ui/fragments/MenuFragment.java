/*
 * Builds and runs the navigation drawer list. Once the activity exists, it puts the entries in a
 * fixed order (search, one entry per loaded MenuConfig, results, a blank entry, help, infos),
 * binds them to menuList through MenuAdapter and checks a row. Each tap is sent by the entry's key
 * either to the hosting activity, which must implement HomeNavigator, or to a page of the home
 * fragment when that fragment is visible. The list index is shared state: it is saved with the
 * instance, restored later and shifted by one to address home pages.
 */
package net.valsavik.mobile.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.MenuAdapter;
import net.valsavik.mobile.adapter.model.MenuEntry;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.HomeNavigator;

public class MenuFragment extends BaseFragment implements ListView.OnItemClickListener {

    /**
     * Public and never assigned here; a matched tap calls closeDrawers on it 50 ms later, so it
     * must be set by then.
     */
    public DrawerLayout drawerLayout;

    /**
     * Also set from outside; configuration changes and option item presses reach it first and are
     * not null-checked.
     */
    public ActionBarDrawerToggle drawerToggle;

    public Tracker tracker;

    public ListView menuList;

    /**
     * Drawer entries in row order, filled only in onActivityCreated; onItemClick treats a tapped
     * position as an index into this list.
     */
    private ArrayList<MenuEntry> menuItems;

    /*
     * LIFECYCLE
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Kept so that onSaveInstanceState and onActivityCreated can use the list after the view
        // is gone from this method.
        menuList = (ListView)view.findViewById(R.id.list_menu);

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // getCheckedItemPosition gives ListView.INVALID_POSITION (-1) when no row is checked; that
        // value is saved as is and later dropped by the position > 0 test.
        outState.putInt("net.valsavik.mobile.EXTRA_MENU_SELECTION", menuList.getCheckedItemPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreateView, so menuList already exists. With no saved state, row 1 is checked:
     * the first config entry, or results if no config was loaded.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilt from scratch on every call, so repeated calls do not stack entries.
        menuItems = new ArrayList<>();

        tracker = AppUtils.getTracker(getActivity());

        // Search
        MenuEntry searchItem = new MenuEntry(
                2131493078L,
                getString(R.string.menu_item_search),
                R.drawable.ic_menu_search,
                getString(R.string.menu_item_search)
        );
        // Search always sits at index 0, which is why the home-page branches of onItemClick
        // subtract one from the position.
        menuItems.add(searchItem);

        // Drawer items
        for (MenuConfig config : MenuConfig.load(getActivity())) {
            // Keys are compared to the localized strings without regard to case. A known key only
            // chooses the icon, and the config's own key is kept.
            if (config.key.equalsIgnoreCase(getString(R.string.menu_item_home))) {
                menuItems.add(
                        new MenuEntry(
                                config.id,
                                config.title,
                                R.drawable.ic_menu_home,
                                config.key)
                );
            } else if (config.key.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
                menuItems.add(
                        new MenuEntry(
                                config.id,
                                config.title,
                                R.drawable.ic_menu_myfm,
                                config.key)
                );
            } else if (config.key.equalsIgnoreCase(getString(R.string.menu_item_live))) {
                menuItems.add(
                        new MenuEntry(
                                config.id,
                                config.title,
                                R.drawable.ic_menu_live,
                                config.key)
                );
            } else if (config.key.equalsIgnoreCase(getString(R.string.menu_item_videos))) {
                menuItems.add(
                        new MenuEntry(
                                config.id,
                                config.title,
                                R.drawable.ic_menu_videos,
                                config.key)
                );
            } else if (config.key.equalsIgnoreCase(getString(R.string.menu_item_transfer))) {
                // Transfer keeps its key but uses the generic custom icon.
                menuItems.add(
                        new MenuEntry(
                                config.id,
                                config.title,
                                R.drawable.ic_menu_custom,
                                config.key)
                );
            } else {
                // An unrecognized key is replaced by the config id as text; for example, id 42
                // gives key "42", which onItemClick later passes to setTitle and showHome.
                menuItems.add(
                        new MenuEntry(
                                config.id,
                                config.title,
                                R.drawable.ic_menu_custom,
                                String.valueOf(config.id))
                );
            }
        }

        // Results
        MenuEntry resultsItem = new MenuEntry(
                2131493076L,
                getString(R.string.menu_item_results),
                R.drawable.ic_menu_results,
                getString(R.string.menu_item_results)
        );
        // Results follows the last config entry; with three configs it lands at index 4.
        menuItems.add(resultsItem);

        // Empty entry
        menuItems.add(new MenuEntry());

        // Help
        MenuEntry helpItem = new MenuEntry(
                2131493070L,
                getString(R.string.menu_item_help),
                R.drawable.ic_menu_help,
                getString(R.string.menu_item_help)
        );
        // Help comes after the blank entry; with three configs the blank entry is at 5, help at 6
        // and infos at 7.
        menuItems.add(helpItem);

        // Informations
        MenuEntry infosItem = new MenuEntry(
                2131493072L,
                getString(R.string.menu_item_infos),
                R.drawable.ic_menu_infos,
                getString(R.string.menu_item_infos)
        );
        menuItems.add(infosItem);

        MenuAdapter adapter = new MenuAdapter(getLayoutInflater(null), menuItems, getActivity());
        menuList.setOnItemClickListener(this);
        menuList.setAdapter(adapter);

        // Restore state
        if (savedInstanceState != null) {
            // A missing key falls back to 1, the first row after search.
            int position = savedInstanceState.getInt("net.valsavik.mobile.EXTRA_MENU_SELECTION", 1);
            // Index 0 (search) and -1 (nothing checked) are not restored, so no row is left
            // checked.
            if (position > 0) {
                menuList.setItemChecked(position, true);
            }
        } else {
            // Default selection
            menuList.setItemChecked(1, true);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        // The toggle consumes the toolbar's home button press; any other item goes to the base
        // class.
        if (drawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, int position, final long id) {
        // Positions past the end of menuItems are ignored rather than used as indexes.
        if (position >= menuItems.size()) {
            return;
        }

        Log.d("analytics onMenuClick", String.valueOf(position));

        // Acts only when the adapter's row id equals the entry's id; on a mismatch nothing
        // navigates and the drawer stays open.
        if (id == menuItems.get(position).id) {
            // An entry with a null key navigates nowhere but still closes the drawer below.
            if (menuItems.get(position).key != null) {
                // Looked up on every tap. When it is null or hidden, the home-type branches call
                // showHome instead of switching pages.
                HomeFragment homeFragment = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
                if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_home))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        // Turns the list index into a page index by skipping the search row: list
                        // row 1 selects page 0, row 3 selects page 2.
                        position -= 1;
                        Log.d("position", "" + position);
                        homeFragment.selectPage(position);
                    } else {
                        ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_home));
                        ((HomeNavigator) getActivity()).showHome(getString(R.string.menu_item_home));
                    }
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        position -= 1;
                        Log.d("position", "" + position);
                        homeFragment.selectPage(position);
                    } else {
                        ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_myfm));
                        ((HomeNavigator) getActivity()).showHome(getString(R.string.menu_item_myfm));
                    }
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_live))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        position -= 1;
                        Log.d("position", "" + position);
                        homeFragment.selectPage(position);
                    } else {
                        ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_live));
                        ((HomeNavigator) getActivity()).showHome(getString(R.string.menu_item_live));
                    }
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_videos))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        position -= 1;
                        Log.d("position", "" + position);
                        homeFragment.selectPage(position);
                    } else {
                        ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_videos));
                        ((HomeNavigator) getActivity()).showHome(getString(R.string.menu_item_videos));
                    }
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_results))) {
                    ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_results));
                    ((HomeNavigator) getActivity()).showResultsAndRankings(false);
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_help))) {
                    ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_help));
                    ((HomeNavigator) getActivity()).showHelp();
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_infos))) {
                    ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_infos));
                    ((HomeNavigator) getActivity()).showInfos();
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_transfer))) {
                    // Unlike the other home-type keys, transfer sets the title after navigating,
                    // and it does so in both cases.
                    if (homeFragment != null && homeFragment.isVisible()) {
                        position -= 1;
                        Log.d("position", "" + position);
                        homeFragment.selectPage(position);
                    } else {
                        ((HomeNavigator) getActivity()).showHome(getString(R.string.menu_item_transfer));
                    }
                    ((HomeNavigator) getActivity()).setTitle(getString(R.string.menu_item_transfer));
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_search))) {
                    ((HomeNavigator) getActivity()).openSearch();
                } else {
                    // Entries whose key is the config id end up here and use that id as both the
                    // title and the showHome argument.
                    if (homeFragment != null && homeFragment.isVisible()) {
                        position -= 1;
                        Log.d("position", "" + position);
                        homeFragment.selectPage(position);
                    } else {
                        ((HomeNavigator) getActivity()).setTitle(String.valueOf(menuItems.get(position).id));
                        ((HomeNavigator) getActivity()).showHome(String.valueOf(menuItems.get(position).id));
                    }
                }
            }

            // Close menu with delay
            Handler closeHandler = new Handler();
            // new Handler() binds to the current thread's looper, so closeDrawers runs 50 ms after
            // this callback returns, on the same thread.
            closeHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.closeDrawers();
                        }
                    },
                    50
            );
        }
    }
}
