/*
 * Builds a ViewPager of HomePageFragment pages, one per MenuConfig section loaded at view
 * creation, links it to the sliding tab strip, and opens on the section named by the section
 * argument. Each page change tells the host (a HomeNavigator) which menu title to highlight. A
 * visit to the Mon FM section may open its tutorial and stamps the time of the visit in a
 * ConsultationRecord. The adapter and onPageSelected share the sections list, so a position means
 * the same entry in both.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.HomeNavigator;
import net.valsavik.mobile.ui.customs.SlidingTabWithPastillesLayout;

/**
 * Home: a pager of the config's sections under tabs with the Mon FM and live badges; it opens on
 * the section it is given (its key or id), and selectPage shows another.
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ArrayList<MenuConfig> sections;

    public static HomeFragment newInstance(String section) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Loaded before the adapter is set, since getCount and getItem read this field.
        sections = MenuConfig.load(getActivity());
        pager = (ViewPager) view.findViewById(R.id.pager_home);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only for pages it has not yet created; each page
                // gets its section's key and id as arguments.
                return HomePageFragment.newInstance(sections.get(position).key, sections.get(position).id);
            }

            @Override
            public int getCount() {
                return sections.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // the tabs show a badge when the title is the section title in upper case
                return sections.get(position).title.toUpperCase();
            }
        });
        String section = getArguments().getString("section");
        // The argument may be a key (matched ignoring case) or an id written as text. The loop
        // does not stop at a match, so the last matching section wins, and with no match the pager
        // opens on the first section. Example: "12" matches the section whose id is 12.
        int position = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).key.equalsIgnoreCase(section) || String.valueOf(sections.get(i).id).equals(section)) {
                position = i;
            }
        }
        pager.setCurrentItem(position);
        SlidingTabWithPastillesLayout tabs = (SlidingTabWithPastillesLayout) view.findViewById(R.id.home_tabs);
        tabs.tabViewLayoutId = R.layout.item_home_tab;
        tabs.tabTitleId = R.id.home_tab_title;
        tabs.tabCountId = R.id.home_tab_count;
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(this);
        // The listener is attached only after setCurrentItem, so the starting page is handled by
        // this direct call.
        onPageSelected(position);
        return view;
    }

    /** Shows the section at this position. */
    public void selectPage(int position) {
        // pager is set only in onCreateView, so this must not be called before the view exists.
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        HomeNavigator navigator = (HomeNavigator) getActivity();
        navigator.selectMenuItem(sections.get(position).title);
        if (sections.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
            // The flag defaults to true, so the tutorial opens until first_time_my_fm is stored as
            // false; nothing here stores it.
            if (PreferenceStore.getBoolean(getActivity(), "first_time_my_fm", true)) {
                navigator.openMyFmTutorial(false);
            }
            // the badge counts the favourites' news published since this visit (in seconds)
            long now = System.currentTimeMillis();
            // Record id 1 holds the single Mon FM visit record. The first visit inserts it, and
            // later visits overwrite both fields. Example: now = 5,000,123 ms gives count 5,000.
            ConsultationRecord record = ConsultationRecord.find(getActivity(), 1L, ConsultationType.LAST_TIME_CONSULTED_MYFM);
            if (record == null) {
                new ConsultationRecord(1L, now, (int) (now / 1000), ConsultationType.LAST_TIME_CONSULTED_MYFM).insert(getActivity());
            } else {
                record.timestamp = now;
                record.count = (int) (now / 1000);
                record.update(getActivity());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
