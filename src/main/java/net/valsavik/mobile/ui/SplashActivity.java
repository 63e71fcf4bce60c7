/*
 * Startup screen that sets up analytics, saved preferences and a push-data migration, then loads
 * remote app config and home content and may show an interstitial ad before moving on. Two flags
 * decide when the next screen opens: broadcastFinished is set once the loader broadcasts are done,
 * and interstitialShowing stays true while an ad is pending. onBroadcastFinished and
 * onInterstitialFinished each clear their own side and call displayNextScreen only when the other
 * side is already settled. displayNextScreen turns an incoming link into news-push extras and then
 * starts either the tutorial (first launch) or the main activity.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.commons.Analytics;
import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.network.tasks.PushProjectMigrationTask;
import net.valsavik.mobile.ui.base.BaseActivity;

public class SplashActivity extends BaseActivity {
    static String TAG = "FM-Splash";
    /**
     * Static, and read again in displayNextScreen to choose between the tutorial and the main
     * screen.
     */
    private static boolean isFirstLaunch;
    /**
     * awaitingAppConfig is true only when the config call is the first step of a first launch, so
     * that a successful config leads on to loading home content rather than ending the wait.
     */
    private boolean awaitingAppConfig, openedFromLink = false, interstitialShowing = false, broadcastFinished = false;
    PublisherInterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_splash);
        Log.d(TAG, "SplashScreen");

        // Only VIEW intents carry a link to parse; displayNextScreen looks at the URI only when
        // this flag is set.
        openedFromLink = "android.intent.action.VIEW".equals(getIntent().getAction());

        Analytics.init(this);

        int oldVersion = PreferenceStore.getInt(this, "appver", 0);
        // The migration runs only for a stored version of 2 or less that also has a push project
        // id; a stored 3, or the default 0 with no id, skips it.
        if (oldVersion <= 2 && !PreferenceStore.getString(this, "push_project_id", "").isEmpty()) {
            AppUtils.executeTask(new PushProjectMigrationTask(SplashActivity.this), new Void[0]);
        }

        // Save the current version code to the preferences.
        PreferenceStore.putInt(getApplicationContext(), "appver", 3);

        //RateDialog
        if (PreferenceStore.getLong(this, "timestapm_rate_dialog", 0L) == 0L) {
            // The rate-dialog timestamp is written only when none is stored (0), so it keeps the
            // time of the first launch that reached this code.
            PreferenceStore.putLong(this, "timestapm_rate_dialog", System.currentTimeMillis());
        }

        //check if first launch
        isFirstLaunch = PreferenceStore.getBoolean(getApplicationContext(), "first_launch", true);

        // Offline, a first launch cannot get its config, so it shows a toast and closes; a
        // returning user goes straight on, because broadcastFinished is set before
        // onInterstitialFinished is called.
        if (AppUtils.isNetworkAvailable(this)) {
            if (isFirstLaunch) {
                // First launch chains config then home content. Saving the version name now makes
                // the version comparison in the home-content handler match.
                awaitingAppConfig = true;
                AppConfigLoader.loadAppConfig(this, 0L);
                PreferenceStore.putString(this, "app_version", AppUtils.getAppVersionName(this));
            } else {
                // With the flag cleared, a later config broadcast ends the wait instead of loading
                // home content a second time.
                awaitingAppConfig = false;
                AppConfigLoader.loadHomeContent(this);
            }
            //Interstitial Ad
            if (!isFirstLaunch) {
                // Both times are in seconds. If the user left at 1000 and it is now 1061, the gap
                // of 61 is over 60 and an ad may be shown; a stored -1 means no leave time is
                // recorded, and then no ad is requested.
                long currentTimeStampInSeconds = System.currentTimeMillis() / 1000;
                long userLeaveTime = PreferenceStore.getLong(this, "last_time_user_left_timestamp", -1L);

                if (AppUtils.canDisplayAds(this, TAG) && userLeaveTime != -1 && (currentTimeStampInSeconds - userLeaveTime) > 60) {
                    // Set before any request, so a home-content broadcast that arrives first waits
                    // for the ad side.
                    interstitialShowing = true;

                    interstitialAd = new PublisherInterstitialAd(this);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.e(TAG, "onAdLoaded");
                            // The banner flag on the application is raised just before the ad is
                            // shown; if the ad is not ready, the wait ends at once.
                            if (interstitialAd.isLoaded()) {
                                ((ValsaVik) getApplication()).hasToHideBanner = true;
                                interstitialAd.show();
                            } else {
                                onInterstitialFinished();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            ((ValsaVik) getApplication()).hasToHideBanner = false;
                            // A failed load clears the banner flag and ends the wait, so
                            // navigation depends only on the broadcasts.
                            AppUtils.logAdError(TAG, getString(R.string.dfp_splashscreen), errorCode);
                            onInterstitialFinished();
                        }

                        @Override
                        public void onAdOpened() {
                            Log.e(TAG, "onAdOpened");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            Log.e(TAG, "onAdLeftApplication");
                        }

                        @Override
                        public void onAdClosed() {
                            // Closing the ad only logs, so the ad side ends through a failure
                            // callback or through the 2 s timer below.
                            Log.e(TAG, "onAdClosed");
                        }
                    });
                    DTBAdRequest loader = new DTBAdRequest(this);
                    // A bid is requested first; either answer leads to the interstitial request in
                    // the callback below.
                    DTBAdSize size = new DTBAdSize.DTBInterstitialAdSize("YOUR_AMAZON_SLOT_UUID");
                    loader.setSizes(size);
                    // The bid's answer, with or without a bid, sends the interstitial's ad request.
                    DTBAdCallback callback = new DTBAdCallback() {
                        @Override
                        public void onFailure(AdError adError) {
                            // With no bid, the ad is requested with plain parameters on the same
                            // ad unit.
                            interstitialAd.setAdUnitId(getString(R.string.dfp_splashscreen));
                            interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                        }

                        @Override
                        public void onSuccess(DTBAdResponse dtbAdResponse) {
                            interstitialAd.setAdUnitId(getString(R.string.dfp_splashscreen));
                            // The bid response is turned into the request builder, so the ad
                            // request carries the bid.
                            interstitialAd.loadAd(DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse).build());
                        }
                    };
                    loader.loadAd(callback);
                    // After 2 s the wait ends if the ad has not ended it, so the splash never
                    // depends on an ad callback arriving.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check keeps the timer from ending the wait a second time when an
                            // ad callback has already done so.
                            if (interstitialShowing) {
                                onInterstitialFinished();
                            }
                        }
                    }, 2000);
                } else {
                    // When no ad may be shown, the ad side is finished at once and only the
                    // broadcasts decide when to move on.
                    onInterstitialFinished();
                }
            }
        } else {
            if (isFirstLaunch) {
                Toast.makeText(this, getString(R.string.no_internet_first_access), Toast.LENGTH_LONG).show();
                finish();
            } else {
                broadcastFinished = true;
                onInterstitialFinished();
            }
        }
    }

    /**
     * Clears the ad side; if the broadcasts have not finished yet, onBroadcastFinished will open
     * the next screen later.
     */
    final void onInterstitialFinished() {
        Log.d(TAG, "interstitialIsFinished");
        interstitialShowing = false;
        //showHome if already returned
        if (broadcastFinished) {
            displayNextScreen();
        }
    }

    /**
     * Mirror of onInterstitialFinished: it marks the broadcasts as done and moves on only when no
     * ad is pending.
     */
    private void onBroadcastFinished() {
        Log.d(TAG, "broadcastIsFinished");
        broadcastFinished = true;
        //showHome if already returned
        if (!interstitialShowing) {
            displayNextScreen();
        }
    }

    private void displayNextScreen() {
        Log.d(TAG, "displayNextScreen");
        // Written into this activity's own intent so it is copied to the main activity through
        // putExtras(getIntent()).
        getIntent().putExtra("hide_overlay", true);

        if (openedFromLink) {
            // Each pattern is a resource prefix plus a type letter and must match the whole URL,
            // since matches() is used below.
            Pattern pattern = Pattern.compile(getResources().getString(R.string.pattern_match) + "m(.*)", Pattern.CASE_INSENSITIVE);
            Pattern patternArticle = Pattern.compile(getResources().getString(R.string.pattern_article) + "(.*)", Pattern.CASE_INSENSITIVE);
            Pattern patternTeam = Pattern.compile(getResources().getString(R.string.pattern_team) + "c(.*)", Pattern.CASE_INSENSITIVE);
            Pattern patternPlayer = Pattern.compile(getResources().getString(R.string.pattern_player) + "j(.*)", Pattern.CASE_INSENSITIVE);

            Uri uriData = getIntent().getData();
            if (uriData != null) {
                String webUrl = uriData.toString();
                // For push links, the type is the first PushType name found in the order NEWS,
                // FLASH, MATCH, PLAYER, VIDEO, URL, and the id is the last path segment. URL keeps
                // everything after the prefix, the type name and a slash. If no name is found,
                // both extras are empty strings.
                if (webUrl.contains(getResources().getString(R.string.webview_link_app))) { //  Look if link is from Wonderpush
                    String pushType = "";
                    String pushId = "";
                    String[] tokensWebUrl = webUrl.split("/");
                    if (webUrl.contains(PushType.NEWS.toString())) {
                        pushType = PushType.NEWS.toString();
                        pushId = tokensWebUrl[tokensWebUrl.length - 1];
                    } else if (webUrl.contains(PushType.FLASH.toString())) {
                        pushType = PushType.FLASH.toString();
                        pushId = tokensWebUrl[tokensWebUrl.length - 1];
                    } else if (webUrl.contains(PushType.MATCH.toString())) {
                        pushType = PushType.MATCH.toString();
                        pushId = tokensWebUrl[tokensWebUrl.length - 1];
                    } else if (webUrl.contains(PushType.PLAYER.toString())) {
                        pushType = PushType.PLAYER.toString();
                        pushId = tokensWebUrl[tokensWebUrl.length - 1];
                    } else if (webUrl.contains(PushType.VIDEO.toString())) {
                        pushType = PushType.VIDEO.toString();
                        pushId = tokensWebUrl[tokensWebUrl.length - 1];
                    } else if (webUrl.contains(PushType.URL.toString())) {
                        pushType = PushType.URL.toString();
                        pushId = webUrl.replace(getResources().getString(R.string.webview_link_app) + PushType.URL.toString() + "/", "");
                    }
                    Log.d(TAG, "wonderpush pushType: " + pushType + ", pushId: " + pushId);
                    getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", pushType);
                    getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", pushId);
                } else {
                    // substring throws when the last segment has no "_" or has it before the type
                    // letter; for example "m123" gives substring(1, -1). The exception is caught,
                    // so navigation goes on without link extras.
                    try {
                        String[] tokens = webUrl.split("/");
                        String token = tokens[tokens.length - 1];

                        Matcher matcher = pattern.matcher(webUrl);
                        Matcher matcherArticle = patternArticle.matcher(webUrl);
                        Matcher matcherTeam = patternTeam.matcher(webUrl);
                        Matcher matcherPlayer = patternPlayer.matcher(webUrl);
                        // Tried in the order match, player, team, article, and the first that
                        // matches wins. A last segment "m4567_lyon-paris" gives match id "4567",
                        // taken between the first "m" and the first "_".
                        if (matcher.matches()) {
                            String matchId = token.substring(token.indexOf("m") + 1, token.indexOf("_"));
                            if (!matchId.isEmpty()) {
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", PushType.MATCH.toString());
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", matchId);
                                Log.d(TAG + " matchid", matchId);
                            }
                        } else if (matcherPlayer.matches()) {
                            String playerId = token.substring(token.indexOf("j") + 1, token.indexOf("_"));
                            if (!playerId.isEmpty()) {
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", PushType.PLAYER.toString());
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", playerId);
                                Log.d(TAG + " playerid", playerId);
                            }
                        } else if (matcherTeam.matches()) {
                            String teamId = token.substring(token.indexOf("c") + 1, token.indexOf("_"));
                            if (!teamId.isEmpty()) {
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", PushType.TEAM.toString());
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", teamId);
                                Log.d(TAG + " teamId", teamId);
                            }
                        } else if (matcherArticle.matches()) {
                            // The article id is whatever follows the last "_"; "title_98765" gives
                            // "98765". It is marked FLASH when the segment before it equals the
                            // flash parameter, and NEWS otherwise.
                            String articleId = token.substring(token.lastIndexOf("_") + 1, token.length());
                            if (!articleId.isEmpty()) {
                                if (tokens[tokens.length - 2].equalsIgnoreCase(getString(R.string.flash_web_param))) {
                                    getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", PushType.FLASH.toString());
                                } else
                                    getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", PushType.NEWS.toString());
                                getIntent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", articleId);
                                Log.d(TAG + " articleId", articleId);
                            }
                        }
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (broadcastFinished) {
            if (isFirstLaunch) {
                // On first launch the tutorial opens with no link extras, and this activity is not
                // finished.
                Intent intent = new Intent(this, TutorialActivity.class);
                intent.putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "welcome_tutorial");
                intent.putExtra("from_help", false);
                startActivity(intent);
            } else {
                Log.e(TAG, "Show Home");
                // Records the launch time before handing over to the main screen.
                PreferenceStore.putLong(SplashActivity.this, "app_launch", System.currentTimeMillis());
                Intent activityIntent = new Intent(SplashActivity.this, MainActivity.class);
                // Copies every extra, including the link extras and hide_overlay. The flags make
                // the main activity the new root of a cleared task, and the push-received marker
                // is then dropped from the copy.
                activityIntent.putExtras(getIntent());
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityIntent.removeExtra("wonderpushReceivedPushNotification");
                startActivity(activityIntent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /* Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /* Called when leaving the activity */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final void onReceive(Context pContext, Intent pIntent) {
        // A missing success extra counts as failure, because the default is false.
        String oAction = pIntent.getAction();
        boolean oResult = pIntent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        if ("net.valsavik.mobile.GET_APP_CONFIG".equals(oAction)) {
            Log.i(TAG, "ACTION_GET_APP_CONFIG");
            // On success, a first launch goes on to home content; otherwise config was the last
            // step and the wait ends.
            if (oResult) {
                //call home ou mandatory appconfig recall
                if (awaitingAppConfig) {
                    AppConfigLoader.loadHomeContent(this);
                } else {
                    onBroadcastFinished();
                }
            } else {
                // A failed config closes the splash on any launch.
                Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(oAction)) {
            Log.i(TAG, "ACTION_GET_HOME_CONTENT");
            if (oResult) {
                //check news disponibles et suppression de celles qui sont trop anciennes pour pas bloater la database
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                long lastPublishedAt = cal.getTimeInMillis();
                for (Article article : Article.getNewsByCategory(this, 150)) {
                    if (article.getPublishedAt() < lastPublishedAt && ArticleDatabase.getInstance(this) != null) {
                        ArticleDatabase.deleteWhere("article", "`id`=" + article.id);
                    }
                }

                // Each paging value is saved only when it is non-zero, so a missing extra keeps
                // the value already stored.
                int nbPageMyFM = pIntent.getIntExtra("nb_pages_myfm", 0);
                if (nbPageMyFM != 0) {
                    PreferenceStore.putInt(this, "nb_pages_myfm", nbPageMyFM);
                }
                int nbMaxPageMyFM = pIntent.getIntExtra("max_pages_myfm", 0);
                if (nbMaxPageMyFM != 0) {
                    PreferenceStore.putInt(this, "max_pages_myfm", nbMaxPageMyFM);
                }
                int nbItemsMaxMyFM = pIntent.getIntExtra("nb_items_myfm", 0);
                if (nbItemsMaxMyFM != 0) {
                    PreferenceStore.putInt(this, "nb_items_myfm", nbItemsMaxMyFM);
                }
                int nbPageActus = pIntent.getIntExtra("nb_pages_home", 0);
                if (nbPageActus != 0) {
                    PreferenceStore.putInt(this, "nb_pages_home", nbPageActus);
                }
                int nbMaxPageActus = pIntent.getIntExtra("max_pages_home", 0);
                if (nbMaxPageActus != 0) {
                    PreferenceStore.putInt(this, "max_pages_home", nbMaxPageActus);
                }
                int nbItemsMaxActus = pIntent.getIntExtra("nb_items_home", 0);
                if (nbItemsMaxActus != 0) {
                    PreferenceStore.putInt(this, "nb_items_home", nbItemsMaxActus);
                }

            }
            //appel appconfig
            String previousAppVersion = PreferenceStore.getString(this, "app_version", "");
            String currentAppVersion = AppUtils.getAppVersionName(this);
            if (previousAppVersion.equals(currentAppVersion)) {
                if (pIntent.getBooleanExtra("net.valsavik.mobile.EXTRA_CALL_APPCONFIG", false)) {
                    awaitingAppConfig = false;
                    AppConfigLoader.loadAppConfig(this, pIntent.getLongExtra("net.valsavik.mobile.EXTRA_LAST_APPCONFIG_UPDATE", 0L));
                } else {
                    onBroadcastFinished();
                }
            } else { //s'il y a un changement de version, on force l'update des configs
                // A changed version forces a full config load from time 0; its broadcast ends the
                // wait because awaitingAppConfig is false on non-first launches.
                AppConfigLoader.loadAppConfig(this, 0L);
            }
            // Saved after the comparison, so the next launch compares against this version.
            PreferenceStore.putString(this, "app_version", AppUtils.getAppVersionName(this));
        } else {
            // Any other action goes to the base activity's handling.
            super.onReceive(pContext, pIntent);
        }
    }
}
