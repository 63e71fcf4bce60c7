/*
 * Builds the player screen's tabs, in list order. Each position becomes a PlayerTabFragment chosen
 * by the item's type, and each page's title is the item's title.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.PlayerTabItem;
import net.valsavik.mobile.ui.callbacks.PlayerDetailsListener;
import net.valsavik.mobile.ui.fragments.PlayerTabFragment;

/**
 * The player's tabs, in the order of the items.
 */
public class PlayerPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<PlayerTabItem> items;
    private final PlayerDetailsListener listener;
    private final long playerId;
    private final ArrayList<Long> newsIds;

    public PlayerPagerAdapter(ArrayList<PlayerTabItem> items, FragmentManager fm, PlayerDetailsListener listener,
            long playerId, ArrayList<Long> newsIds) {
        super(fm);
        this.items = items;
        this.listener = listener;
        this.playerId = playerId;
        this.newsIds = newsIds;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made for each position asked for. All tabs share the player id and the
        // same news id list, and the item's type alone tells the fragment which content to show.
        return PlayerTabFragment.newInstance(items.get(position).type, playerId, newsIds);
    }

    /** Every tab is built again after notifyDataSetChanged, from the refreshed player. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
