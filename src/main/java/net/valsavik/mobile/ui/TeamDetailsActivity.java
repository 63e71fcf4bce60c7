/*
 * Shows one team's detail screen and keeps it in step with fresh data, ads, analytics and app
 * indexing. onCreate reads the team id from the intent, loads the stored team, may ask
 * AppConfigLoader to refresh it, and builds a five-tab pager whose fragments read championshipId
 * and resultIds and open other screens through the TeamListener methods. onReceive takes the
 * GET_SINGLE_TEAM result, replaces those shared fields and refreshes the pager. It also handles
 * the layout-complete broadcast sent from onCreate, which counts team visits and may launch
 * TipsActivity. Ads load in onResume, indexing runs between onStart and onStop, and the options
 * menu adds or removes the team as a favorite.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.example.wysistat.Wysistat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TeamPagerAdapter;
import net.valsavik.mobile.adapters.items.TeamPageItem;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.Analytics;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.dialogs.ExternalLinkDialog;
import net.valsavik.mobile.ui.listeners.TeamListener;
import net.valsavik.mobile.ui.customs.SlidingTabLayout;

public class TeamDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, TeamListener {

    private SlidingTabLayout tabLayout;
    private Team team;
    /**
     * Set in onCreate and again on every menu build from the favorite store, so it follows changes
     * made through the menu.
     */
    private boolean isFollowed;
    private NetworkImageView logoView;
    private ViewPager viewPager;
    private TeamPagerAdapter pagerAdapter;
    private TextView websiteText;
    /**
     * Starts empty in onCreate and is replaced as a whole, not merged, by each successful
     * GET_SINGLE_TEAM broadcast; the pager fragments read it through getResultIds.
     */
    private HashMap<Long, ArrayList<Long>> resultIds;
    /**
     * Stays null until a successful GET_SINGLE_TEAM broadcast assigns it; openNewsDetails falls
     * back to it when the caller gives no list.
     */
    private ArrayList<Long> articleIds;
    /**
     * 0 until a successful broadcast sets it, and also 0 if that broadcast carries no championship
     * id extra.
     */
    private long championshipId;
    RelativeLayout bannerContainer;
    PublisherAdView adView;
    private GoogleApiClient apiClient;
    /**
     * Limits the consultation counting in onReceive to the first layout-complete broadcast of this
     * activity instance, since that broadcast is sent on every layout pass.
     */
    private boolean consultationDone = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_details);
        viewPager = (ViewPager) findViewById(R.id.pager_team_details);
        bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_team_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        logoView = (NetworkImageView) findViewById(R.id.team_logo);
        adView = (PublisherAdView) findViewById(R.id.banner_data_overlay);
        websiteText = (TextView) findViewById(R.id.team_website);
        // App Indexing
        apiClient = new GoogleApiClient.Builder(this)
            .addApi(AppIndex.API)
            .build();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        trackPage("Page club");

        // Setup runs on every creation: after a recreation from saved state the pager takes back
        // the tab pages that the fragment manager restored.
        {
            // A missing extra gives 0, and any id of 0 or below skips all setup and finishes the
            // activity.
            long teamId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 0);
            // Defaults to true; false skips the network request, so only data already stored for
            // the team is shown.
            boolean getContent = getIntent().getBooleanExtra("getContent", true);
            championshipId = 0L;
            resultIds = new HashMap<>();
            if (teamId > 0) {
                team = Team.findById(TeamDetailsActivity.this, teamId);
                if (getContent) {
                    // The stored team is used at once for the title, logo and website text;
                    // onReceive reloads it when a successful GET_SINGLE_TEAM broadcast arrives.
                    AppConfigLoader.requestTeam(this, team.id);
                }
                AppUtils.setupActionBar(this, team.name, getResources().getColor(R.color.main_primary), false);
                logoView.setImageUrl(team.logoUrl, AppUtils.getImageLoader(TeamDetailsActivity.this));
                // The last argument of each item equals its tab position. The page tracking in
                // onPageSelected relies on positions 0 to 4 keeping this order.
                ArrayList<TeamPageItem> teamPageItemArrayList = new ArrayList<>();
                teamPageItemArrayList.add(new TeamPageItem(0, getString(R.string.pager_team_item_news), 0));
                teamPageItemArrayList.add(new TeamPageItem(1, getString(R.string.pager_team_item_infos), 1));
                teamPageItemArrayList.add(new TeamPageItem(2, getString(R.string.pager_team_item_effectif), 2));
                teamPageItemArrayList.add(new TeamPageItem(3, getString(R.string.pager_team_item_classment), 3));
                teamPageItemArrayList.add(new TeamPageItem(4, getString(R.string.pager_team_item_results), 4));
                // articleIds is handed over as it stands when the adapter is built; later
                // broadcasts assign a new list to the field and call notifyDataSetChanged on the
                // adapter.
                pagerAdapter = new TeamPagerAdapter(teamPageItemArrayList, getSupportFragmentManager(),
                    this, team.id, articleIds);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(this);
                tabLayout.setDistributeEvenly(true);
                tabLayout.setViewPager(viewPager);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.main_primary));
                // Every tab gets the same accent indicator colour whatever its position.
                tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                    @Override
                    public final int getIndicatorColor(int position) {
                        return getResources().getColor(R.color.main_accent);
                    }
                });
                if (team.websiteUrl != null) {
                    websiteText.setText(team.websiteUrl);
                }
                websiteText.setOnClickListener(this);

                isFollowed = FavoriteEntry.find(TeamDetailsActivity.this, team.id) != null;

                // Broadcast once the layout has been drawn
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        Intent intent = new Intent("tree_observer_complete");
                        intent.addCategory(getPackageName());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
            } else {
                finish();
            }
        }

    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // One-shot flag on the application: when set, the banner is hidden for this resume and the
        // flag is cleared, so the next resume requests ads again.
        boolean hasToHideBanner = ((ValsaVik) getApplication()).hasToHideBanner;
        Log.d("FM-MOBILE", "checkWhichAdToCall - hasToHideBanner:" + hasToHideBanner);

        if (hasToHideBanner) {
            bannerContainer.setVisibility(View.GONE);
            ((ValsaVik)getApplication()).hasToHideBanner = false;
        } else {
            // Ads calls
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("FM-MOBILE", "onAdLoaded");
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AppUtils.logAdError("FM-MOBILE", getString(R.string.dfp_hp_overlay), errorCode);
                    bannerContainer.setVisibility(View.GONE);
                }
            });

            // Both sizes go into one DTB request; its callback then decides how the publisher ad
            // view is loaded.
            DTBAdSize bannerSize = new DTBAdSize (0, 0, "02faef10-cbf1-41fd-b815-b2fbc43c4134");
            DTBAdSize mRecSize = new DTBAdSize (0, 0, "7c1f4ca7-0c69-4134-b1d9-5b76d16544f0");

            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(bannerSize, mRecSize);

            // Both outcomes load the publisher ad view. A successful response is turned into the
            // request builder so its bid data travels with it; a failure falls back to a plain
            // request, so the banner can still fill.
            DTBAdCallback callback = new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("FM-MOBILE", "amz error : " + adError.getMessage());
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build();
                    adView.loadAd(adRequest);
                }
            };
            loader.loadAd(callback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        if (team != null) {
            // Example: a team named "Real Madrid" with id 42 gives urlTitle "real-madrid" and path
            // index_team_http + "42_real-madrid".
            String urlTitle = team.name.replace(" ", "-").toLowerCase();
            String path = getResources().getString(R.string.index_team_http) + team.id + "_" + urlTitle;
            String appUri = getResources().getString(R.string.index_team) + team.id + "_" + urlTitle;
            String urlAppUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s",
                getPackageName(), "http", appUri);
            Action action = Action.newAction("http://schema.org/ViewAction",
                team.name, Uri.parse(path), Uri.parse(urlAppUri));
            Log.d("path", path);
            Log.d("appUri", urlAppUri);
            AppIndex.AppIndexApi.start(apiClient, action);
        }
    }

    @Override
    public void onStop() {
        // Rebuilds the action exactly as onStart did, so end closes the same indexed view that
        // start opened; the client is disconnected only after that call.
        if (team != null) {
            String urlTitle = team.name.replace(" ", "-").toLowerCase();
            String path = getResources().getString(R.string.index_team_http) + team.id + "_" + urlTitle;
            String appUri = getResources().getString(R.string.index_team) + team.id + "_" + urlTitle;
            String urlAppUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s",
                getPackageName(), "http", appUri);
            Action action = Action.newAction("http://schema.org/ViewAction",
                team.name, Uri.parse(path), Uri.parse(urlAppUri));
            AppIndex.AppIndexApi.end(apiClient, action);
        }
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team_details, menu);
        // Exactly one of the first two items is visible: index 1 when the team is a stored
        // favorite, otherwise index 0, which is also the choice when there is no team.
        if (team != null) {
            FavoriteEntry fav = FavoriteEntry.find(this, team.id);
            isFollowed = fav != null;
            if (isFollowed) {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            } else {
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
            }
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_add_to_myfm) {
            if (team != null) {
                // After the insert, invalidateOptionsMenu makes onCreateOptionsMenu query the
                // store again, which swaps the visible item.
                new FavoriteEntry(team.id, true, true, ItemType.TEAM).insert(this);
                Analytics.updateFavorite(this, PushType.TEAM, String.valueOf(team.id),
                    ItemType.TEAM, true);
                Toast.makeText(this, getString(R.string.team_added_to_my_fm), Toast.LENGTH_SHORT).show();
                invalidateOptionsMenu();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        if (item.getItemId() == R.id.action_remove_from_myfm) {
            if (team != null) {
                // The entry is looked up again in the store; the menu showed this item because
                // that lookup found an entry when the menu was last built.
                FavoriteEntry.find(this, team.id).delete(this);
                Analytics.updateFavorite(this,PushType.TEAM,String.valueOf(team.id),
                    ItemType.TEAM, false);
                Toast.makeText(this, getString(R.string.team_removed_from_my_fm), Toast.LENGTH_SHORT).show();
                invalidateOptionsMenu();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions follow the item order built in onCreate; position 0 reuses the screen name
        // that onCreate tracks.
        if (position == 1) {
            trackPage("Page club - Infos");
        } else if (position == 2) {
            trackPage("Page club - Effectif");
        } else if (position == 3) {
            trackPage("Page club - Classement");
        } else if (position == 4) {
            trackPage("Page club - Résultats");
        } else if (position == 0) {
            trackPage("Page club");
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }


    @Override
    public final long getChampionshipId() {
        return championshipId;
    }

    @Override
    public final HashMap<Long, ArrayList<Long>> getResultIds() {
        return resultIds;
    }

    @Override
    public final void openNewsDetails(long newsId, ArrayList<Long> newsIds) {
        // The caller's id list is preferred for paging between articles; otherwise the article
        // list from the last team broadcast is sent, and environment type 2 goes with it.
        Intent intent = new Intent(this, NewsDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", newsId);
        if (newsIds != null) {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", newsIds);
        } else {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", articleIds);
        }
        intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 2);
        startActivity(intent);
    }

    @Override
    public final void openMatchDetails(long matchId) {
        Intent intent = new Intent(this, MatchDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
        startActivity(intent);
    }

    @Override
    public final void openPlayerDetails(long playerId) {
        Intent intent = new Intent(this, PlayerDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);
        startActivity(intent);
    }

    /**
     * Handles two broadcasts here and passes any other action up to BaseActivity.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(action)) {
            if (success) {
                // On success the result map, championship id and article list are replaced and the
                // team is reloaded from the store by the same id. The adapter is then told to
                // rebind its pages to the new values.
                resultIds = (HashMap<Long, ArrayList<Long>>) intent.getSerializableExtra(getResources().getString(R.string.results));
                championshipId = intent.getLongExtra(getResources().getString(R.string.championship_id), 0);
                team = Team.findById(this, team.id);
                articleIds = (ArrayList<Long>) intent.getSerializableExtra(getResources().getString(R.string.team_articles));
                websiteText.setText(team.websiteUrl);
                pagerAdapter.notifyDataSetChanged();
            } else {
                // On failure only an optional message toast is shown, and the data already on
                // screen is kept.
                if (message != null) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("tree_observer_complete".equals(action)) {

            // Show the "Add to FM" tip once a team has been consulted three times
            ConsultationRecord activityRecord = ConsultationRecord.find(TeamDetailsActivity.this, 1L, ConsultationType.CONSULTED_DETAILS_ACTIVITY);
            // Record 1L acts as a single global gate: while its count is 0, visits are counted per
            // team. Each team's first counted visit stores count 1 and later ones add 1, up to 10.
            // When a team reaches exactly 3, the gate count goes to 1 and the tip opens. Example:
            // visits give 1, 2, 3, and the third visit shows the tip; after that the gate count is
            // no longer 0, so no team is counted again.
            if (!consultationDone) {
                if (activityRecord == null) {
                    activityRecord = new ConsultationRecord(1L, System.currentTimeMillis(), 0, ConsultationType.CONSULTED_DETAILS_ACTIVITY);
                    activityRecord.insert(this);
                }
                if (activityRecord.count == 0) {
                    // Register item's consultation, accumulate (1 consultation)
                    ConsultationRecord item = ConsultationRecord.find(TeamDetailsActivity.this.getApplicationContext(), team.id, ConsultationType.CONSULTED_SINGLE_TEAM);
                    if (item == null) {
                        if (team != null) {
                            item = new ConsultationRecord(team.id, System.currentTimeMillis(), 1, ConsultationType.CONSULTED_SINGLE_TEAM);
                            item.insert(this.getApplicationContext());
                        }
                    } else {
                        // Counts stop at 10, and from then on the timestamp is no longer updated
                        // either.
                        if (item.count < 10) {
                            item.count++;
                            item.timestamp = System.currentTimeMillis();
                            item.update(this.getApplicationContext());
                        }
                    }
                    if (item.count == 3) {
                        // We have completed requirements for displaying the "Add to FM" tip
                        activityRecord.count++;
                        activityRecord.update(this);
                        Intent tips = new Intent(this, TipsActivity.class);
                        tips.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        tips.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_add_to_fm));
                        startActivity(tips);
                    }
                }
            }
            // Set whether or not counting ran, so later layout passes skip this whole branch.
            consultationDone = true;
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * Sends the same page name as a screen view to the analytics tracker, by setting the "&cd"
     * screen-name field, and as a page hit to a new Wysistat tracker made on each call.
     */
    private void trackPage(String path) {
        Tracker t = AppUtils.getTracker(getApplicationContext());
        t.set("&cd", path);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        t.send(builder.build());
        Wysistat wysistatTracker = new Wysistat(this, getString(R.string.wysistat_id));
        wysistatTracker.setPage(path);
        wysistatTracker.send();
        Log.d("analytics", path);
    }

    @Override
    public void onClick(View view) {
        // Reads the text on screen rather than team.websiteUrl, so it follows the latest
        // broadcast; an empty text, as when the team has no website, opens nothing.
        String url = websiteText.getText().toString();
        if (!url.isEmpty()) {
            ExternalLinkDialog dialogFragment = ExternalLinkDialog.newInstance(url);
            dialogFragment.show(getSupportFragmentManager(), "external_link");
        }
    }
}
