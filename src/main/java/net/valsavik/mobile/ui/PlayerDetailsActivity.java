/*
 * Shows a player screen: a header with nationality, team and logos, a four-tab pager, a favorite
 * toggle in the menu, a banner ad and an app indexing view action. onCreate loads the player from
 * local storage and asks the network for a refresh. The answer arrives in onReceive as
 * ACTION_GET_SINGLE_PLAYER, which reloads the player, keeps the related news ids and refreshes the
 * header and pager. A global layout listener broadcasts "tree_observer_complete", and onReceive
 * handles it once per instance to count consultations of this player and maybe show the
 * add-to-favorites tip. onStart and onStop start and end the indexing action with matching URLs,
 * and the resume, pause and destroy callbacks pass the lifecycle on to the ad view.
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
import android.view.MenuInflater;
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
import net.valsavik.mobile.adapters.PlayerPagerAdapter;
import net.valsavik.mobile.adapters.items.PlayerTabItem;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.commons.Analytics;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.callbacks.PlayerDetailsListener;
import net.valsavik.mobile.ui.customs.SlidingTabLayout;

/**
 * Fenêtre de détails d'un joueur.
 */
public class PlayerDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PlayerDetailsListener {
    /**
     * The layout listener fires on every layout pass. This flag makes the consultation counting in
     * onReceive run only once per activity instance.
     */
    private boolean                         consultationRecorded = false;
    private ViewPager                       pager;
    private SlidingTabLayout                tabLayout;
    private Player                          player;
    private Toolbar                         toolbar;
    private TextView                        nationalityView;
    private TextView                        teamView;
    private NetworkImageView                teamLogo;
    private NetworkImageView                playerLogo;
    private PlayerPagerAdapter              pagerAdapter;
    /**
     * Replaced by the map from the refresh result in onReceive.
     */
    private HashMap<Long, ArrayList<Long>>  relatedNewsIds;
    /**
     * Null until a refresh result arrives. openNewsList falls back to it when the caller gives no
     * list.
     */
    private ArrayList<Long>                 newsIds;
    /**
     * Recomputed from storage each time onCreateOptionsMenu builds the menu.
     */
    private boolean                         isFavorite;
    private GoogleApiClient                 apiClient;
    RelativeLayout                          bannerContainer;
    PublisherAdView adView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_details);
        pager = (ViewPager) findViewById(R.id.pager_player_details);
        bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_player_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        teamLogo = (NetworkImageView) findViewById(R.id.team_logo);
        playerLogo = (NetworkImageView) findViewById(R.id.player_logo);
        nationalityView = (TextView) findViewById(R.id.player_nationality);
        teamView = (TextView) findViewById(R.id.player_team);
        adView = (PublisherAdView) findViewById(R.id.banner_data_overlay);
        // App Indexing client. It is connected in onStart and disconnected in onStop, around the
        // view action.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API)
                .build();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Setup runs on every creation: after a recreation from saved state the pager takes back
        // the tab pages that the fragment manager restored.
        {
            long playerId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", 0L);
            // Indique s'il faut demander les infos actualisées du joueur.
            boolean getContent = getIntent().getBooleanExtra("getContent", true);
            relatedNewsIds = new HashMap<>();
            if (playerId > 0) {
                player = Player.findById(this, playerId);
                // The page is reported before the local lookup is checked, so an id unknown
                // locally is still reported before the activity closes.
                trackPage("Fiche joueur");
                if (getContent) {
                    // Asynchronous request. The result comes back as an ACTION_GET_SINGLE_PLAYER
                    // broadcast handled in onReceive.
                    AppConfigLoader.requestPlayer(this, playerId);
                }
                // With no stored player, the screen closes, even though the refresh request above
                // was already sent.
                if (player != null && player.id > 0) {
                    // On génère la liste d'onglets, et on affecte l'adapter au pager
                    ArrayList<PlayerTabItem> items = new ArrayList<>();
                    // The tab order 0 to 3 must match the page names reported in onPageSelected.
                    items.add(new PlayerTabItem(0, getString(R.string.pager_player_item_news), 0));
                    items.add(new PlayerTabItem(1, getString(R.string.pager_player_item_infos), 1));
                    items.add(new PlayerTabItem(2, getString(R.string.pager_player_item_stats), 2));
                    items.add(new PlayerTabItem(3, getString(R.string.pager_player_item_transferts), 3));
                    // newsIds is still null here on creation. The refreshed list reaches the pages
                    // only after onReceive and notifyDataSetChanged.
                    pagerAdapter = new PlayerPagerAdapter(items, getSupportFragmentManager(),
                            PlayerDetailsActivity.this, player.id, newsIds);
                    pager.setAdapter(pagerAdapter);
                    pager.addOnPageChangeListener(PlayerDetailsActivity.this);
                    tabLayout.setFillViewport(true);
                    tabLayout.setViewPager(pager);
                    tabLayout.setBackgroundColor(getResources().getColor(R.color.main_primary));
                    // Every tab uses the same accent color for its indicator, whatever its
                    // position.
                    tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                        @Override public final int getIndicatorColor(int position) {
                            return getResources().getColor(R.color.main_accent);
                        }
                    });
                    displayPlayer();
                    isFavorite = FavoriteEntry.find(PlayerDetailsActivity.this, player.id) !=  null;

                    // Each layout pass sends the broadcast again. onReceive ignores every one
                    // after the first by checking consultationRecorded.
                    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override public void onGlobalLayout() {
                            Intent active = new Intent("tree_observer_complete");
                            active.addCategory(PlayerDetailsActivity.this.getPackageName());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(active);
                        }
                    });
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        adView.resume();
        // This application-wide flag hides the banner for a single resume. Clearing it lets the
        // next resume load ads again.
        boolean hideBanner = ((ValsaVik) getApplication()).hasToHideBanner;
        Log.d("FM-MOBILE", "checkWhichAdToCall - hasToHideBanner:" + hideBanner);
        if(hideBanner) {
            bannerContainer.setVisibility(View.GONE);
            ((ValsaVik) getApplication()).hasToHideBanner = false;
        } else if (AppUtils.canDisplayAds(PlayerDetailsActivity.this, "FM-MOBILE")) {
            // The banner container becomes visible only once an ad has loaded, and it is hidden
            // again on failure.
            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    Log.i("FM-MOBILE", "onAdLoaded");
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                @Override public void onAdFailedToLoad(int errorCode) {
                    AppUtils.logAdError("FM-MOBILE", getString(R.string.dfp_hp_overlay), errorCode);
                    bannerContainer.setVisibility(View.GONE);
                }
            });

            // La réponse Amazon, avec ou sans enchère, lance la requête de la bannière.
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize(0, 0, "YOUR_AMAZON_SLOT_UUID"));
            DTBAdCallback callback = new DTBAdCallback() {
                @Override public void onFailure(AdError adError) {
                    Log.e("FM-MOBILE", "amz error : " + adError.getMessage());
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }

                @Override public void onSuccess(DTBAdResponse dtbAdResponse) {
                    // The Amazon bid data from the response is copied into the publisher request,
                    // so the banner request carries the bid.
                    PublisherAdRequest adRequest = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build();
                    adView.loadAd(adRequest);
                }
            };
            loader.loadAd(callback);
        } else {
            // When ads are not allowed, the container stays hidden and no request is made.
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override public void onPause() {
        // The ad view is paused before the base class pauses the activity, and destroyed before
        // the base class in onDestroy.
        adView.pause();
        super.onPause();
    }

    @Override public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override public void onStart() {
        super.onStart();
        apiClient.connect();
        if (player != null) {
            // Slug rule: spaces become hyphens, dots are removed, then the result is lowercased.
            // For example, id 42 and "A. Smith Jr." give "A.-Smith-Jr.", then "A-Smith-Jr", then
            // "a-smith-jr", so the web URL ends in "42_a-smith-jr".
            String playerNameSlug = player.name.replace(" ", "-").replace(".", "").toLowerCase();
            String webUrl = getResources().getString(R.string.index_player_http) + player.id + "_" + playerNameSlug;
            String pageUrl = getResources().getString(R.string.index_player) + player.id + "_" + playerNameSlug;
            String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s", getPackageName(), "http",
                    pageUrl);
            Action viewAction = Action.newAction(
                    "http://schema.org/ViewAction",
                    player.name,
                    Uri.parse(webUrl),
                    Uri.parse(appUri)
            );
            Log.d("path", webUrl);
            Log.d("appUri", appUri);
            // Starts the view action. onStop ends an action rebuilt from the same player fields.
            AppIndex.AppIndexApi.start(apiClient, viewAction);
        }
    }

    @Override public void onStop() {
        if (player != null) {
            // The action is rebuilt the same way as in onStart, so end matches the start for an
            // unchanged player.
            String playerNameSlug = player.name.replace(" ", "-").replace(".", "").toLowerCase();
            String webUrl = getResources().getString(R.string.index_player_http) + player.id + "_" + playerNameSlug;
            String pageUrl = getResources().getString(R.string.index_player) + player.id + "_" + playerNameSlug;
            String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s", getPackageName(), "http",
                    pageUrl);
            Action viewAction = Action.newAction(
                    "http://schema.org/ViewAction",
                    player.name,
                    Uri.parse(webUrl),
                    Uri.parse(appUri)
            );
            AppIndex.AppIndexApi.end(apiClient, viewAction);
        }
        // Disconnects only after the action has ended, reversing the order used in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        // A missing success flag counts as failure.
        final boolean result = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(action)) {
            if (result) {
                relatedNewsIds = (HashMap<Long, ArrayList<Long>>)
                        intent.getSerializableExtra(getResources().getString(R.string.results));
                // Reloads by the current id, picking up the data the refresh stored locally.
                player = Player.findById(this, player.id);
                newsIds = (ArrayList<Long>) intent.getSerializableExtra(getResources().getString(R.string.team_articles));
                displayPlayer();
                pagerAdapter.notifyDataSetChanged();
            } else if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } else if ("tree_observer_complete".equals(action)) {
            // A single record with key 1 tracks, for all players, whether the add-to-favorites tip
            // was already shown. Its count stays 0 until then.
            ConsultationRecord userTip = ConsultationRecord.find(this, 1L,  ConsultationType.CONSULTED_DETAILS_ACTIVITY);
            if (!consultationRecorded) {
                if (userTip == null) {
                    userTip = new ConsultationRecord(1L, System.currentTimeMillis(), 0,
                            ConsultationType.CONSULTED_DETAILS_ACTIVITY);
                    userTip.insert(this);
                }
                // While the count is 0, each opening of a player screen is counted. Once the tip
                // has raised it to 1, counting stops for every player.
                if (userTip.count == 0) {
                    ConsultationRecord playerRecord =
                            ConsultationRecord.find(getApplicationContext(),
                                    player.id, ConsultationType.CONSULTED_SINGLE_PLAYER);
                    // The per-player count starts at 1 and goes up on each visit, stopping at 10.
                    if (playerRecord == null) {
                        playerRecord = new ConsultationRecord(player.id, System.currentTimeMillis(), 1,
                                ConsultationType.CONSULTED_SINGLE_PLAYER);
                        playerRecord.insert(getApplicationContext());
                    } else if (playerRecord.count < 10) {
                        playerRecord.count++;
                        playerRecord.timestamp = System.currentTimeMillis();
                        playerRecord.update(getApplicationContext());
                    }
                    // On affiche tips_add_to_fm à la troisième consultation du joueur.
                    switch (playerRecord.count) {
                        // Counts go 1, 2, 3 over a player's first three visits, so the tip starts
                        // on the third. It also raises the global record to 1, which ends all
                        // later counting.
                        case 3:
                            userTip.count++;
                            userTip.update(PlayerDetailsActivity.this);
                            Intent intent1 = new Intent(PlayerDetailsActivity.this, TipsActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent1.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE",
                                    getResources().getString(R.string.tips_add_to_fm));
                            startActivity(intent1);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Set even when counting was skipped, so later layout broadcasts do nothing.
            consultationRecorded = true;
        } else {
            // Any other action goes to the base class handler.
            super.onReceive(context, intent);
        }
    }

    // ANALYTICS ----------------------------------------------------------------------------------------------------

    /**
     * Reporte la page à Google Analytics et à Wysistat.
     */
    private void trackPage(String pageName) {
        // Both trackers are fetched or created on each call. The same screen name goes to Google
        // Analytics and to Wysistat.
        Tracker tracker = AppUtils.getTracker(getApplicationContext());
        tracker.set("&cd", pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Wysistat wysistatTracker = new Wysistat(this, getString(R.string.wysistat_id));
        wysistatTracker.setPage(pageName);
        wysistatTracker.send();
        Log.d("analytics", pageName);
    }

    // GESTION UI ---------------------------------------------------------------------------------------------------

    /**
     * Affiche les infos du joueur dans l'en-tête.
     */
    private void displayPlayer() {
        // Called from onCreate and again after each successful refresh. It does nothing while no
        // player is loaded.
        if (player != null) {
            nationalityView.setText(player.nationality);
            teamView.setText(player.teamName);
            // The player's name becomes the action bar title, over the primary color.
            AppUtils.setupActionBar(PlayerDetailsActivity.this, player.name, getResources().getColor(R.color.main_primary), false);
            teamLogo.setImageUrl(player.teamLogoUrl, AppUtils.getImageLoader(this));
            playerLogo.setImageUrl(player.photoUrl, AppUtils.getImageLoader(this));
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_team_details, menu);
        // Rechecked on every menu build, so invalidateOptionsMenu after a toggle swaps the two
        // items. When the player is a favorite, the first item is hidden and the second shown, and
        // the reverse otherwise.
        isFavorite = FavoriteEntry.find(PlayerDetailsActivity.this, player.id) !=  null;
        if (isFavorite) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_add_to_myfm) {
            if (player != null) {
                FavoriteEntry favoriteEntry =
                        new FavoriteEntry(player.id, true, true, ItemType.PLAYER);
                // Saves the favorite locally, then reports the addition through
                // Analytics.updateFavorite with a true flag.
                favoriteEntry.insert(this);
                Analytics.updateFavorite(this, PushType.PLAYER, String.valueOf(player.id),
                        ItemType.PLAYER, true);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.player_added_to_my_fm),
                        Toast.LENGTH_SHORT).show();
                // Rebuilds the menu so onCreateOptionsMenu shows the remove item in place of the
                // add one.
                invalidateOptionsMenu();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else if (id == R.id.action_remove_from_myfm) {
            if (player != null) {
                // Looks up the stored favorite again and deletes it, then reports the removal with
                // a false flag.
                FavoriteEntry.find(PlayerDetailsActivity.this, player.id).delete(this);
                Analytics.updateFavorite(this, PushType.PLAYER, String.valueOf(player.id),
                        ItemType.PLAYER, false);
                Toast.makeText(PlayerDetailsActivity.this, getString(R.string.player_removed_from_my_fm),
                        Toast.LENGTH_SHORT).show();
                invalidateOptionsMenu();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Listener permettant d'envoyer les onglets à Google Analytics
     */
    @Override public final void onPageSelected(int position) {
        // Positions match the tab order built in onCreate: 0 news, 1 infos, 2 stats, 3 transfers.
        if (position == 1) {
            trackPage("Fiche joueur - Infos");
        } else if (position == 2) {
            trackPage("Fiche joueur - Stats");
        } else if (position == 3) {
            trackPage("Fiche joueur - transferts");
        } else if (position == 0) {
            trackPage("Fiche joueur");
        }
    }

    @Override public final void openNewsList(long newsId, ArrayList<Long> newsIds) {
        // Environment type 2 makes NewsDetailsActivity build its pager from the id array passed
        // here.
        Intent intent = new Intent(PlayerDetailsActivity.this, NewsDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", newsId);
        // The caller's list comes first. Otherwise the list from the last refresh is used, which
        // is null before any refresh result has arrived.
        if (newsIds != null) {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", newsIds);
        } else {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", this.newsIds);
        }
        intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 2);
        startActivity(intent);
    }

    /**
     * Ces deux fonctions ne sont pas nécessaires dans le cas présent mais doivent être implémentées pour
     * ViewPager.OnPageChangeListener.
     */
    @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override public final void onPageScrollStateChanged(int state) {

    }
}
