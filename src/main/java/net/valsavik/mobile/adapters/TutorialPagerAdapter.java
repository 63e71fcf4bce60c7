/*
 * Turns a list of tutorial items into pages in list order, one TutorialPageFragment per item,
 * built from the item's image resource. The item's type plays no part in building the pages.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.TutorialItem;
import net.valsavik.mobile.ui.fragments.TutorialPageFragment;

/**
 * One page a tutorial image.
 */
public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<TutorialItem> pages;

    public TutorialPagerAdapter(ArrayList<TutorialItem> pages, FragmentManager fm) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(pages.get(position).imageRes);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
