/*
 * Robolectric tests that walk the app's start path: SplashActivity on first and later launches,
 * offline and with deep links, then the hand-off to TutorialActivity or MainActivity with the push
 * type and id extras. They also cover the tutorial and tips screens, push broadcasts that post
 * notifications, ContentManagerService's config reloads, and the process lifecycle sending the
 * user back to the splash. Each test sets its preferences before launching, because the splash
 * reads them during setup(). Every screen goes through launch(), which records its controller so
 * tearDown can destroy it. Tests that need the backend keep it in server so tearDown can stop it.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.valsavik.mobile.AppRun;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.server.BackendServer;
import net.valsavik.mobile.services.ContentManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start path: application, splash with its links, tutorial, tips, push and config refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Extra key for the kind of content a push or link points to, such as "match", "news" or
     * "url".
     */
    private static final String PUSH = "net.valsavik.mobile.EXTRA_NEWS_PUSH";
    /**
     * Extra key for the id paired with PUSH. For the url kind it holds a whole URL.
     */
    private static final String ID = "net.valsavik.mobile.EXTRA_NEWS_ID";

    private Application app;
    /**
     * Stays null in tests that run without the backend, so tearDown stops it only when it is set.
     */
    private BackendServer server;
    /**
     * Every controller built by launch(), in launch order, so tearDown can take each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        AppRun.setUpHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // the local broadcast manager outlives the test: stopped screens leave it
        for (ActivityController<?> screen : screens) {
            // setup() leaves each screen resumed, so it is wound back through pause and stop
            // before destroy.
            screen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstLaunchStoresConfigAndHomeContentThenShowsTheTutorial() throws Exception {
        server = AppRun.startBackend(app);
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.follow(splash, TutorialActivity.class);
        // The default is true, so the flag must have been written as false to pass.
        assertFalse(PreferenceStore.getBoolean(app, "first_launch", true));
        // The stored config time must equal this value. The service test checks the same value
        // after its first reload, and the default 0 would mean nothing was stored.
        assertEquals(1765800000L, PreferenceStore.getLong(app, AppConfigLoader.LAST_UPDATE, 0L));
        assertFalse(MenuConfig.load(app).isEmpty());
        assertNotNull(Article.findById(app, 5001));
        // the day-old article of the home category (150) is purged; the paging values are stored
        assertNull(Article.findById(app, 5008));
        assertNotNull(Article.findById(app, 5007));
        // Paging counts stored per category during the first launch, read with a default of 0 so
        // that a missing key fails.
        assertEquals(2, PreferenceStore.getInt(app, "nb_pages_home", 0));
        assertEquals(5, PreferenceStore.getInt(app, "nb_items_myfm", 0));
    }

    @Test
    public void laterLaunchHandsTheLinkedMatchToMainActivityWhichStartsTheRefresh() throws Exception {
        server = AppRun.startBackend(app);
        // A false first-launch flag plus the current version name makes the splash take the
        // later-launch path.
        PreferenceStore.putBoolean(app, "first_launch", false);
        PreferenceStore.putString(app, "app_version", AppUtils.getAppVersionName(app));
        // A non-empty old project id that the launch must clear.
        PreferenceStore.putString(app, "push_project_id", "old-project");
        // The path "match/m1000_valsa-vik" is expected to yield the push kind "match" and the id
        // "1000".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.valsavik.example/match/m1000_valsa-vik"));
        SplashActivity splash = launch(SplashActivity.class, link);
        // Peeking does not use up the started intent, so getNextStartedActivity on the next line
        // still returns it.
        AppRun.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("match", main.getStringExtra(PUSH));
        assertEquals("1000", main.getStringExtra(ID));
        assertNotNull(Article.findById(app, 5001));
        // a stored version up to 2 moves the pushes off the old project
        AppRun.idleUntil(() -> PreferenceStore.getString(app, "push_project_id", "").isEmpty(), 5000);
        // The "?" default makes this fail if the key was removed instead of being set to the empty
        // string.
        assertEquals("", PreferenceStore.getString(app, "push_project_id", "?"));
        // The splash itself starts no service. The refresh service appears only once MainActivity
        // is launched with the splash's intent.
        assertNull(shadowOf(app).getNextStartedService());
        launch(MainActivity.class, main);
        assertEquals(ContentManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterLaunchAfterAMinuteAwayAsksForTheSplashAdOnce() throws Exception {
        server = AppRun.startBackend(app);
        PreferenceStore.putBoolean(app, "first_launch", false);
        PreferenceStore.putString(app, "app_version", AppUtils.getAppVersionName(app));
        PreferenceStore.putBoolean(app, "ads_enabled", true);
        // The user left 61 seconds ago, one second past the minute that counts as away.
        PreferenceStore.putLong(app, "last_time_user_left_timestamp", System.currentTimeMillis() / 1000 - 61);
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the interstitial's request went out, and the stand-in had no ad
        String failed = "ad " + app.getString(R.string.dfp_splashscreen) + " failed to load, error 3";
        assertTrue(ShadowLog.getLogsForTag("FM-Splash").stream().anyMatch(log -> failed.equals(log.msg)));
        // the 2 s wait, over already, leads nowhere again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineLaterLaunchGoesOnWithEachLinkKind() {
        // A null NetworkInfo leaves no active network. No backend is started in this test.
        setNetwork(null);
        PreferenceStore.putBoolean(app, "first_launch", false);
        String[][] links = {
                {"https://www.valsavik.example/joueur/j45_hugo-marchal", "player", "45"},
                {"http://valsavik.example/club/c7_olympique", "team", "7"},
                {"https://www.valsavik.example/actu/un-titre_456", "news", "456"},
                {"https://valsavik.example/flash/un-titre_789", "flash", "789"},
                {"valsavik://app/news/456", "news", "456"},
                {"valsavik://app/video/v1", "video", "v1"},
                {"valsavik://app/url/http://www.example.org/page", "url", "http://www.example.org/page"}};
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]));
            // No idling is needed here: offline, the splash starts MainActivity during setup().
            Intent main = shadowOf(launch(SplashActivity.class, view)).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The link serves as the assertion message, so a failure names the row that broke.
            assertEquals(link[0], link[1], main.getStringExtra(PUSH));
            assertEquals(link[0], link[2], main.getStringExtra(ID));
        }
    }

    @Test
    public void firstLaunchWithoutNetworkOrConfigQuitsWithItsToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default network info is kept so the second half can go online again.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        setNetwork(null);
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // With no first-launch flag stored, this counts as a first launch, and without a network
        // the splash finishes during setup().
        assertTrue(splash.isFinishing());
        assertEquals(app.getString(R.string.no_internet_first_access), ShadowToast.getTextOfLatestToast());
        // online, but the backend does not answer
        setNetwork(online);
        // Points the API at a local address where no backend answers, so the config request fails.
        PreferenceStore.putString(app, "api_url", "http://127.0.0.1:1/api/");
        SplashActivity failed = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppRun.idleUntil(failed::isFinishing, 20000);
        assertTrue(failed.isFinishing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        // A failed first launch finishes without opening any other screen.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void tutorialNextAndCloseLeadOn() {
        TutorialActivity welcome = tutorial("welcome_tutorial", false);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager_tutorial);
        assertNotNull(((ImageView) pager.findViewById(R.id.tutorial_image)).getDrawable());
        // Starting from page 0, three taps on "next" reach pages 1, 2 and 3. None of them leaves
        // the tutorial.
        for (int page = 1; page < 4; page++) {
            welcome.findViewById(R.id.action_next).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // A fourth tap on the last page (index 3) leaves for MainActivity, with the extra that
        // forces ads.
        welcome.findViewById(R.id.action_next).performClick();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("net.valsavik.mobile.EXTRA_FORCE_ADS", false));

        TutorialActivity myFm = tutorial("myfm_tutorial", false);
        myFm.findViewById(R.id.action_close).performClick();
        Intent config = shadowOf(myFm).getNextStartedActivity();
        assertEquals(MyFmConfigActivity.class.getName(), config.getComponent().getClassName());
        assertTrue(config.getBooleanExtra("first_time_my_fm", false));
        // The default is true, so the closing tap must have stored false.
        assertFalse(PreferenceStore.getBoolean(app, "first_time_my_fm", true));

        // When opened from help, closing only finishes the tutorial and starts no configuration
        // screen.
        TutorialActivity fromHelp = tutorial("myfm_tutorial", true);
        fromHelp.findViewById(R.id.action_close).performClick();
        assertTrue(fromHelp.isFinishing());
        assertNull(shadowOf(fromHelp).getNextStartedActivity());
    }

    @Test
    public void eachTipShowsItsTextAndCloses() {
        // Pairs of the tip type resource, whose string value is passed as the extra, and the text
        // that tip must show.
        int[][] tips = {
                {R.string.tips_add_to_fm, R.string.tip_text_add_to_fm},
                {R.string.tips_swipe, R.string.tip_text_swipe},
                {R.string.tips_use_my_fm, R.string.tip_text_use_my_fm},
                {R.string.tips_share_news, R.string.tip_text_share_news},
                {R.string.tips_use_push, R.string.tip_text_use_push},
                {R.string.tips_use_push_videos, R.string.tip_text_use_push_videos},
                {R.string.tips_use_push_match, R.string.tip_text_match_push},
                {R.string.tips_use_lives, R.string.tip_text_lives}};
        for (int[] tip : tips) {
            Intent intent = new Intent(app, TipsActivity.class).putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", app.getString(tip[0]));
            TipsActivity activity = launch(TipsActivity.class, intent);
            // The tip's dialog fragment is looked up by its tag "dialog" in the activity's
            // fragment manager.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals(app.getString(tip[1]), ((TextView) fragment.getView().findViewById(R.id.tip_text)).getText().toString());
            fragment.getView().findViewById(R.id.tip_close).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void pushPostsANotificationThatOpensTheSplash() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A global broadcast with the push action, carrying the message, the kind and the id.
        app.sendBroadcast(new Intent("net.valsavik.mobile.PUSH").putExtra("message", "But de Marchal")
                .putExtra("type", "match").putExtra("id", "1000"));
        // Waits until the single notification is posted.
        AppRun.idleUntil(() -> shadowOf(notifications).size() == 1, 5000);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("But de Marchal", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must reopen the splash with the same kind and id as
        // extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("match", open.getStringExtra(PUSH));
        assertEquals("1000", open.getStringExtra(ID));
        // a push of another type opens the splash plainly
        app.sendBroadcast(new Intent("net.valsavik.mobile.PUSH").putExtra("message", "Transfert").putExtra("type", "team").putExtra("id", "10"));
        AppRun.idleUntil(() -> shadowOf(notifications).size() == 2, 5000);
        for (Notification each : shadowOf(notifications).getAllNotifications()) {
            // Compares by identity to skip the first notification, leaving only the "team" one,
            // whose intent has no push kind.
            if (each != notification) {
                assertNull(shadowOf(each.contentIntent).getSavedIntent().getStringExtra(PUSH));
            }
        }
    }

    @Test
    public void serviceReloadsTheConfigEveryQuarterHourWhileAllowed() throws Exception {
        server = AppRun.startBackend(app);
        PreferenceStore.putBoolean(app, "first_launch", false);
        PreferenceStore.putInt(app, "appver", 3);
        // A one-element array, so the anonymous receiver can increment a count that the test
        // reads.
        int[] loads = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loads[0]++;
            }
        }, new IntentFilter("net.valsavik.mobile.GET_APP_CONFIG"));
        // Creating the service triggers the first config load, counted by the local receiver.
        ServiceController<ContentManagerService> service = Robolectric.buildService(ContentManagerService.class).create();
        AppRun.idleUntil(() -> loads[0] == 1, 5000);
        assertEquals(1765800000L, PreferenceStore.getLong(app, AppConfigLoader.LAST_UPDATE, 0L));
        // Moving the main looper 15 minutes ahead must bring exactly one more load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        AppRun.idleUntil(() -> loads[0] == 2, 5000);
        assertEquals(2, loads[0]);
        service.destroy();
        // during a first launch it loads once and stops
        PreferenceStore.putBoolean(app, "first_launch", true);
        Robolectric.buildService(ContentManagerService.class).create();
        AppRun.idleUntil(() -> loads[0] == 3, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // The short wait for a fourth load is expected to run out: during a first launch the
        // service loads once, so the count stays at 3.
        AppRun.idleUntil(() -> loads[0] == 4, 500);
        assertEquals(3, loads[0]);
    }

    @Test
    public void processLifecycleRunsTheAppHandlers() {
        // The process lifecycle is driven by hand through its registry.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        long left = PreferenceStore.getLong(app, "last_time_user_left_timestamp", -1L);
        // Seconds are compared with a tolerance of 1, in case the clock crossed a second boundary.
        assertEquals(System.currentTimeMillis() / 1000, left, 1);
        // back within a minute: the app stays where it was
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Coming back right after leaving restarts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // The ON_STOP just before this stored a fresh time, so it is overwritten with one 61
        // seconds earlier. The next start then counts as a return after more than a minute.
        PreferenceStore.putLong(app, "last_time_user_left_timestamp", left - 61);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Retargets the given intent at the type (the intent is changed in place), then builds the
     * activity and runs setup(), which brings it to resumed. The controller is recorded for
     * tearDown.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        screens.add(screen);
        return screen.get();
    }

    private void setNetwork(NetworkInfo info) {
        // null clears the active network, and a NetworkInfo makes that one the active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private TutorialActivity tutorial(String type, boolean fromHelp) {
        // The type picks the tutorial, for example "welcome_tutorial" or "myfm_tutorial".
        // from_help decides whether closing just finishes.
        Intent intent = new Intent(app, TutorialActivity.class)
                .putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", type).putExtra("from_help", fromHelp);
        return launch(TutorialActivity.class, intent);
    }
}
