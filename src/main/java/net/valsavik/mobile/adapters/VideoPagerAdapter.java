/*
 * Shows videos as plain view pages rather than fragments. instantiateItem inflates a page, sets
 * its title, loads the video URL in its WebView and adds the page to the container. The page view
 * itself serves as the pager's key, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.VideoItem;

/**
 * One page a video: its title and its player in a WebView. getItem gives the page's video.
 */
public class VideoPagerAdapter extends PagerAdapter {

    private final ArrayList<VideoItem> videos;

    public VideoPagerAdapter(ArrayList<VideoItem> videos, FragmentManager fm) {
        this.videos = videos;
    }

    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_video_page, container, false);
        VideoItem video = videos.get(position);
        ((TextView) page.findViewById(R.id.video_title)).setText(video.title);
        WebView player = (WebView) page.findViewById(R.id.video_player);
        // JavaScript is turned on so the player page can run its scripts. A bare WebViewClient is
        // set so links load inside this WebView instead of being handed to another app.
        player.getSettings().setJavaScriptEnabled(true);
        player.setWebViewClient(new WebViewClient());
        player.loadUrl(video.url);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return videos.size();
    }
}
