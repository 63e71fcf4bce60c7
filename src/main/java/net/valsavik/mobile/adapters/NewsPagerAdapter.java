/*
 * Pages through a list of articles, making one NewsPageFragment per position from that article's
 * id. The list is public and is read on every getCount and getItem call, so a swapped or edited
 * list shows once the pager is told of the change.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.ui.fragments.NewsPageFragment;

/**
 * One page an article of the list; currentId is the article the reader opened.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    public ArrayList<Article> newsList;
    private final long currentId;

    public NewsPagerAdapter(ArrayList<Article> newsList, FragmentManager fm, long currentId) {
        super(fm);
        this.newsList = newsList;
        this.currentId = currentId;
    }

    @Override
    public Fragment getItem(int position) {
        return NewsPageFragment.newInstance(newsList.get(position).id);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }
}
