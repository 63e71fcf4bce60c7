/*
 * Fills one home page's list from local storage each time it resumes, choosing the source by the
 * key argument. Mon FM shows favourite-team news, the live page live matches, the videos page the
 * latest videos, the home page its news, and any other key the articles of the category whose id
 * is the id argument. The items list keeps the Article, VideoItem or MatchStore objects behind the
 * text rows in the same order, so onItemClick can route a tapped position to news, video or match
 * details through the host HomeNavigator. environment and filter are set while loading and travel
 * with an opened article.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.VideoItem;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.HomeNavigator;

/**
 * One page of the home pager: Mon FM lists the favourite teams' news (and opens the Mon FM
 * settings), live the live matches, videos the videos, the other sections their articles. An
 * article opens in NewsDetailsActivity over the same list (environment and filter).
 */
public class HomePageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final ArrayList<Object> items = new ArrayList<>();
    private int environment;
    private int filter;

    public static HomePageFragment newInstance(String key, long id) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    /** The list shows what is stored each time the page comes back into view. */
    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        String key = getArguments().getString("key");
        long id = getArguments().getLong("id");
        // Cleared first so a return to the page replaces the rows instead of appending to them.
        items.clear();
        if (key.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
            view.findViewById(R.id.home_myfm_config).setVisibility(View.VISIBLE);
            view.findViewById(R.id.home_myfm_config).setOnClickListener(this);
            items.addAll(AppUtils.getFavoriteTeamsNews(getActivity()));
            // environment and filter keep their values across resumes; on the live and videos
            // pages no branch sets them, so they stay at 0.
            filter = 4;
        } else if (key.equalsIgnoreCase(getString(R.string.menu_item_live))) {
            for (MatchStore match : MatchStore.findAll(getActivity())) {
                if (match.isLive) {
                    items.add(match);
                }
            }
        } else if (key.equalsIgnoreCase(getString(R.string.menu_item_videos))) {
            // The count is items per page times pages, both from preferences; with neither stored
            // it is 30 × 1 = 30.
            items.addAll(VideoItem.getLatest(getActivity(), PreferenceStore.getInt(getActivity(), "nb_items_video", 30)
                    * PreferenceStore.getInt(getActivity(), "nb_pages_video", 1)));
        } else if (key.equalsIgnoreCase(getString(R.string.menu_item_home))) {
            items.addAll(AppUtils.getNewsList(getActivity(), id));
            filter = 2;
        } else {
            items.addAll(Article.getNewsByCategory(getActivity(), id));
            environment = 1;
            // On a category page the category id itself is the filter, e.g. id 7 gives filter 7
            // with environment 1.
            filter = (int) id;
        }
        ArrayList<String> rows = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Article) {
                rows.add(((Article) item).title);
            } else if (item instanceof VideoItem) {
                rows.add(((VideoItem) item).title);
            } else {
                // Anything that is neither an Article nor a VideoItem is cast to MatchStore, so
                // every source must yield only these three types.
                MatchStore match = (MatchStore) item;
                rows.add(match.homeTeamName + " " + match.homeScore + " - " + match.awayScore + " "
                        + match.awayTeamName + " (" + match.minute + "')");
            }
        }
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        // The listener is set again on each resume; onItemClick reads items, which was refilled
        // just above, so positions line up with the new adapter.
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HomeNavigator navigator = (HomeNavigator) getActivity();
        Object item = items.get(position);
        if (item instanceof Article) {
            navigator.openNewsDetails(((Article) item).id, environment, filter, 0);
        } else if (item instanceof VideoItem) {
            navigator.openVideoDetails(((VideoItem) item).videoId);
        } else {
            navigator.openMatchDetails(((MatchStore) item).id);
        }
    }

    @Override
    public void onClick(View v) {
        ((HomeNavigator) getActivity()).openMyFmConfig();
    }
}
