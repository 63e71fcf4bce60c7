/*
 * Shows a swipeable pager of the latest videos, opened at the video whose id comes in the
 * EXTRA_VIDEO_ID intent extra, and finishes at once when that id is empty. Before loading, it
 * counts visits in a ConsultationRecord while no playlist is stored. Each page shown is tracked by
 * two analytics tools and announced through a local broadcast carrying the video id. On every
 * resume the banner either stays hidden for that one resume, as an application flag asks, or loads
 * after a DTBAdRequest bid, and the banner's listener shows or hides its container. Back presses
 * go to a BackPressHandler kept as the decor view's tag when one is present.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.example.wysistat.Wysistat;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.VideoPagerAdapter;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.VideoStore;
import net.valsavik.mobile.data.VideoItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.customs.BackPressHandler;

/**
 * VideoDetailsActivity is the Activity that allow User to swipe between Videos
 * <p>
 * Activity is showing ViewPager that show a collection of {@link VideoItem}
 */
public class VideoDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    // VideoItem currently selected 
    private VideoItem currentVideo;
    /**
     * Pager index of the requested video in the loaded list. It stays 0 when the video is not in
     * the list, and when several entries share its id the last one wins because the scan does not
     * stop.
     */
    private int currentPosition;

    private ViewPager viewPager;
    private VideoPagerAdapter adapter;
    private Toolbar toolbar;
    /**
     * Obtained in onCreate; trackPageView checks it for null before sending.
     */
    public Tracker tracker;
    /**
     * Paused, resumed and destroyed in step with the activity's lifecycle.
     */
    PublisherAdView bannerAdView;
    /**
     * Hidden when no ad may show or loading fails, and shown only from onAdLoaded.
     */
    LinearLayout bannerContainer;

    /*
     * (non-Javadoc)
	 * 
	 * @see net.valsavik.mobile.ui.base.BaseActivity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        // Find Views
        viewPager = (ViewPager) findViewById(R.id.pager_videos);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        bannerAdView = (PublisherAdView) findViewById(R.id.banner_data_overlay);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Navigation Bar
        setSupportActionBar(toolbar);

        // Google Analytics tracker
        tracker = AppUtils.getTracker(this);

        // Configure the action bar
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppUtils.setupActionBar(this, null, getResources().getColor(android.R.color.transparent), false);

        // Setup runs on every creation. After recreation from saved state the pager then restores
        // the page that was shown.
        {
            String videoId = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_VIDEO_ID");
            currentVideo = VideoItem.findById(this, videoId);

            // An empty id ends the activity through finish, with no pager, adapter or tracking set
            // up.
            if (!videoId.equals("")) {
                // Count video details consultations while no playlist is stored
                if (VideoStore.findByType(this, PushType.PLAYLIST).size() == 0) {
                    // A single record, keyed by id 1 and this consultation type, holds the running
                    // count across visits.
                    ConsultationRecord record = ConsultationRecord.find(this, 1L, ConsultationType.CONSULTED_VIDEO_DETAILS);
                    if (record == null) {
                        // Create a record of the first video details consultation
                        record = new ConsultationRecord(1L, System.currentTimeMillis(), 1, ConsultationType.CONSULTED_VIDEO_DETAILS);
                        // The first visit stores a count of 1; later visits load the same record
                        // and add one.
                        record.insert(this);
                        Log.d("videodetail", record.count + "");
                    } else {
                        // Increment the video details consultation counter
                        record.count++;
                        record.update(this);
                        Log.d("videodetail", record.count + "");
                    }
                }

                // Get Videos
                int nbItems = PreferenceStore.getInt(this, "nb_items_video", 30) * PreferenceStore.getInt(this, "nb_pages_video", 1);
                // Loads one page size times the page count of videos. With the defaults that is 30
                // × 1 = 30, and preferences of 20 and 3 give 60.
                ArrayList<VideoItem> videos = VideoItem.getLatest(this, nbItems);
                for (int x = 0; x < videos.size(); x++) {
                    if (videos.get(x).videoId.equals(currentVideo.videoId)) {
                        currentPosition = x;
                    }
                }

                adapter = new VideoPagerAdapter(videos, getSupportFragmentManager());
                // The listener is registered before setCurrentItem so that moving to a nonzero
                // position fires onPageSelected, which tracks and broadcasts that page.
                viewPager.addOnPageChangeListener(this);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(currentPosition);

                // The ViewPager have to be loaded with the videos before we can interact with them
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the pager has laid out its pages, so the starting video is
                        // broadcast even at position 0, where setCurrentItem selects nothing new.
                        broadcastVideoPageChanged(currentPosition);
                    }
                });
                // Only a first page view at position 0 is tracked here. Moving the pager to another
                // position calls onPageSelected, which tracks it, as it tracks later views.
                if (currentPosition == 0) {
                    trackPageView();
                }
            } else
                finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused together with the activity, and resumed with it in onResume.
        bannerAdView.pause();
    }

    /**
     * The ad view is released before the base class tears down the activity.
     */
    @Override
    public void onDestroy() {
        bannerAdView.destroy();
        super.onDestroy();
    }

    /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onResume()
    */
    @Override
    public void onResume() {
        super.onResume();
        bannerAdView.resume();
        // The flag lives on the application object and is used once. It hides the banner for this
        // resume and is reset to false, and the early return skips any ad request, so the next
        // resume loads an ad again.
        boolean hasToHideBanner = ((ValsaVik) getApplication()).hasToHideBanner;
        Log.d("FM-MOBILE", "checkWhichAdToCall - hasToHideBanner:" + hasToHideBanner);
        if (hasToHideBanner) {
            bannerContainer.setVisibility(View.GONE);
            ((ValsaVik) getApplication()).hasToHideBanner = false;
            return;
        }

        // Ads are requested only when AppUtils.canDisplayAds allows; otherwise the container is
        // hidden.
        if (AppUtils.canDisplayAds(this, "FM-MOBILE")) {
            // A new listener replaces the previous one on every resume and sets the container's
            // visibility once the request completes.
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("FM-MOBILE", "onAdLoaded");
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppUtils.logAdError(
                            "FM-MOBILE",
                            getString(R.string.dfp_hp_overlay),
                            errorCode);
                    bannerContainer.setVisibility(View.GONE);
                }
            });
            // A DTBAdRequest bid is fetched first, and the banner request is built only in its
            // callback, so the container keeps its earlier visibility until then.
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize(0, 0, "YOUR_AMAZON_SLOT_UUID"));
            DTBAdCallback callback = new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("FM-MOBILE", "amz error : " + adError.getMessage());
                    // A failed bid still loads the banner, using a plain request with no bid data.
                    bannerAdView.loadAd(new PublisherAdRequest.Builder().build());
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // A successful bid is turned into a request builder that carries the bid
                    // response.
                    bannerAdView.loadAd(DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build());
                }
            };
            loader.loadAd(callback);
        }
        else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only delegates to BaseActivity; because it is final, subclasses cannot change it.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    /*
     * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // region Analytics

    /**
     * Fire Google Analytics and WysiStat for Details
     */
    private void trackPageView() {
        // Google Analytics Screen
        if (tracker != null) {
            // "&cd" is the screen name field. Once set on the tracker, it stays for later hits
            // until it is set again.
            tracker.set("&cd", "Détails vidéo");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // WysiStat
        Wysistat wysistatTracker = new Wysistat(this, getString(R.string.wysistat_id));
        // A new tracker object is built on each call from the wysistat_id string and reports the
        // same page name.
        wysistatTracker.setPage("Détails vidéo");
        wysistatTracker.send();
    }

    // endregion

    // region Broadcast

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires on every selection, so each swipe counts as one more page view, and the selected item
     * becomes currentVideo.
     */
    @Override
    public final void onPageSelected(int position) {
        // Track video details displayed
        trackPageView();

        currentVideo = adapter.getItem(position);
        broadcastVideoPageChanged(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Sends the VIDEO_PAGE_CHANGED action, with the package name as category and the page's video
     * id as extra, through LocalBroadcastManager so it stays inside the app's process. It does
     * nothing until the adapter exists.
     */
    private void broadcastVideoPageChanged(int position) {
        if (adapter == null)
            return;

        currentVideo = adapter.getItem(position);

        Intent broadcastIntent = new Intent("net.valsavik.mobile.VIDEO_PAGE_CHANGED");
        broadcastIntent.addCategory(getPackageName());
        broadcastIntent.putExtra("net.valsavik.mobile.EXTRA_VIDEO_ID", currentVideo.videoId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    // endregion

    @Override
    public void onBackPressed() {
        // A view may register a BackPressHandler as the decor view's tag. When one is present it
        // takes the back press, and super.onBackPressed is not called.
        Object tag = getWindow().getDecorView().getTag();
        if (tag instanceof BackPressHandler) {
            ((BackPressHandler) tag).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
