/*
 * Builds the team screen's tabs from the items in order, each titled by its item. An item of type
 * 3 gets a LiveRankingFragment for the championship the listener reports. Any other type gets a
 * TeamTabFragment for this team with the article id list.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.TeamPageItem;
import net.valsavik.mobile.ui.listeners.TeamListener;
import net.valsavik.mobile.ui.fragments.LiveRankingFragment;
import net.valsavik.mobile.ui.fragments.TeamTabFragment;

/**
 * The team's tabs, in the order of the items.
 */
public class TeamPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<TeamPageItem> items;
    private final TeamListener listener;
    private final long teamId;
    private final ArrayList<Long> articleIds;

    public TeamPagerAdapter(ArrayList<TeamPageItem> items, FragmentManager fm, TeamListener listener,
            long teamId, ArrayList<Long> articleIds) {
        super(fm);
        this.items = items;
        this.listener = listener;
        this.teamId = teamId;
        this.articleIds = articleIds;
    }

    @Override
    public Fragment getItem(int position) {
        // Type 3 is checked first. The listener is asked for the championship id each time this
        // page is made, so it must be able to answer whenever the pager builds pages.
        if (items.get(position).type == 3) {
            return LiveRankingFragment.newInstance(listener.getChampionshipId(), "team_ranking", 0L);
        }
        return TeamTabFragment.newInstance(items.get(position).type, teamId, articleIds);
    }

    /** Every tab is built again after notifyDataSetChanged, from the refreshed team. */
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
