/*
 * Drives MainActivity as the splash starts it on a later launch, with a backend started for each
 * test and stopped after it. launch() builds the splash, waits for the MainActivity intent it
 * starts, then builds home from that exact intent, so push extras carry through. clickMenu, menu,
 * page and shown navigate the drawer list, the home pager and the container fragment. Through them
 * the tests check the drawer rows, the home tabs and their counts, and what each entry opens.
 * Further tests cover push targets opened after their fetch, the rate and update dialogs driven by
 * stored preferences and the config, and the lives tip.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.valsavik.mobile.AppRun;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.server.BackendServer;
import net.valsavik.mobile.ui.fragments.HelpFragment;
import net.valsavik.mobile.ui.fragments.HomeFragment;
import net.valsavik.mobile.ui.fragments.InfosFragment;
import net.valsavik.mobile.ui.fragments.MenuFragment;
import net.valsavik.mobile.ui.fragments.ResultsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MainActivity as a later launch of the splash starts it, against stubs/server: drawer, home
 * pages, push targets, rate and update prompts, lives tip.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Prefix shared by the app's extra and preference keys used here.
     */
    private static final String EXTRA = "net.valsavik.mobile.EXTRA_";

    private Context context;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.setUpHost();
        context = RuntimeEnvironment.getApplication();
        // A new backend for each test. tearDown stops it, so no test sees another's server config.
        server = AppRun.startBackend(context);
        // Marks the first launch as done, so the splash forwards to MainActivity, as launch()
        // asserts.
        PreferenceStore.putBoolean(context, "first_launch", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With a null pushType the launch is plain. Otherwise the type and its id, both strings,
     * travel together as the push extras.
     */
    private MainActivity launch(String pushType, String pushId) throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (pushType != null) {
            intent.putExtra(EXTRA + "NEWS_PUSH", pushType).putExtra(EXTRA + "NEWS_ID", pushId);
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // the location permission's request (no component) is passed over
        AppRun.idleUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null && next[0].getComponent() != null, 10000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // the new task (CLEAR_TASK) ends the splash before home starts
        splash.pause().stop().destroy();
        // Home is built from the very intent the splash started, so its push extras and flags are
        // the ones under test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Runs the work home posted during setup, such as the dialogs and tips the tests check
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks a drawer entry and checks that the drawer closes. */
    private void clickMenu(MainActivity main, int position) throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so the item click below lands on an open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = menu(main);
        // No view is passed. The position and the adapter's id for it are what the list's click
        // listener receives.
        menu.performItemClick(null, position, menu.getAdapter().getItemId(position));
        // the drawer slides closed as the frames (computeScroll) go by
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private ListView menu(MainActivity main) {
        return ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).menuList;
    }

    /**
     * Checks that the pager shows the given page and that the drawer marks row position + 1, since
     * row 0 is search: for page 2 (lives), row 3 is checked. The page fragment is found by the tag
     * FragmentPagerAdapter gives it ("android:switcher:" + pager id + ":" + position), and its
     * list is returned.
     */
    private ListView page(MainActivity main, int position) {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        assertEquals(position, ((ViewPager) home.getView().findViewById(R.id.pager_home)).getCurrentItem());
        assertEquals(position + 1, menu(main).getCheckedItemPosition());
        Fragment page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_home + ":" + position);
        return (ListView) page.getView().findViewById(R.id.list);
    }

    /**
     * The fragment shown in the main container, which drawer entries outside the home sections
     * replace.
     */
    private Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndHomePages() throws Exception {
        // Mon FM follows club 10 and was last visited a day ago
        new FavoriteEntry(10, true, true, ItemType.TEAM).insert(context);
        // dayAgo is in seconds. The record stores it times 1000 as a time, and as its count, which
        // the Mon FM visit must later raise.
        long dayAgo = System.currentTimeMillis() / 1000 - 24 * 3600;
        new ConsultationRecord(1L, dayAgo * 1000, (int) dayAgo, ConsultationType.LAST_TIME_CONSULTED_MYFM).insert(context);
        MainActivity main = launch(null, null);
        // search, the config's five sections, results, a blank row, help, infos
        assertEquals(10, menu(main).getCount());
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_tabs)).getChildAt(0);
        // One tab per configured section, five in all.
        assertEquals(5, tabStrip.getChildCount());
        TextView liveTab = (TextView) tabStrip.getChildAt(2).findViewById(R.id.home_tab_count);
        assertEquals("LIVE", ((TextView) tabStrip.getChildAt(2).findViewById(R.id.home_tab_title)).getText().toString());
        // The live tab's badge counts the two live matches that the lives page lists below.
        assertEquals("2", liveTab.getText().toString());
        // club 10's articles of the last day
        assertEquals("4", ((TextView) tabStrip.getChildAt(1).findViewById(R.id.home_tab_count)).getText().toString());

        // Menu row 3 is home page 2, the lives.
        clickMenu(main, 3);
        ListView lives = page(main, 2);
        assertEquals(2, lives.getCount());
        lives.performItemClick(null, 0, 0);
        // The clicked row opens the match screen, and the store confirms that the match it was
        // given is live.
        long matchId = AppRun.follow(main, MatchDetailsActivity.class).getIntent().getLongExtra(EXTRA + "MATCH_ID", 0);
        assertTrue(MatchStore.findById(context, matchId).isLive);

        // Row 2 is page 1 (Mon FM). The first visit starts the Mon FM tutorial, records the visit
        // with a count after dayAgo and clears the first-time flag.
        clickMenu(main, 2);
        ListView myFmNews = page(main, 1);
        assertEquals(5, myFmNews.getCount());
        assertEquals("myfm_tutorial", AppRun.follow(main, TutorialActivity.class).getIntent().getStringExtra(EXTRA + "TUTORIAL_TYPE"));
        assertTrue(ConsultationRecord.find(context, 1L, ConsultationType.LAST_TIME_CONSULTED_MYFM).count > dayAgo);
        assertFalse(PreferenceStore.getBoolean(context, "first_time_my_fm", true));
        ((View) myFmNews.getParent()).findViewById(R.id.home_myfm_config).performClick();
        AppRun.follow(main, MyFmConfigActivity.class);

        clickMenu(main, 4);
        page(main, 3).performItemClick(null, 0, 0);
        assertEquals("v1", AppRun.follow(main, VideoDetailsActivity.class).getIntent().getStringExtra(EXTRA + "VIDEO_ID"));

        // an article opens over the same list as its page: the home's, then a category's
        for (int position = 0; position <= 4; position += 4) {
            clickMenu(main, position + 1);
            ListView news = page(main, position);
            news.performItemClick(null, 1, 0);
            NewsDetailsActivity details = AppRun.follow(main, NewsDetailsActivity.class);
            ViewPager pager = (ViewPager) details.findViewById(R.id.pager_news);
            assertEquals(news.getCount(), pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
        }

        clickMenu(main, 0);
        AppRun.follow(main, SearchActivity.class);

        // Row 6 is results. Each championship row joins its name and a result with a newline, and
        // row 1 opens championship 2.
        clickMenu(main, 6);
        ResultsFragment results = (ResultsFragment) shown(main);
        ListView championships = (ListView) results.getView().findViewById(R.id.list);
        assertEquals("Coupe du Nord\nNordic United 2 - 0 Olympique Valsa", championships.getItemAtPosition(1));
        championships.performItemClick(null, 1, 0);
        assertEquals(2L, AppRun.follow(main, ChampionshipInfosActivity.class).getIntent().getLongExtra(EXTRA + "CHAMPIONSHIP_ID", 0));

        clickMenu(main, 8);
        // The tutorial starts over the help page, which stays in the container afterwards.
        shown(main).getView().findViewById(R.id.help_welcome_tutorial).performClick();
        assertEquals("welcome_tutorial", AppRun.follow(main, TutorialActivity.class).getIntent().getStringExtra(EXTRA + "TUTORIAL_TYPE"));
        assertTrue(shown(main) instanceof HelpFragment);

        clickMenu(main, 9);
        assertTrue(shown(main) instanceof InfosFragment);
        // The infos list's first row is the installed version.
        assertEquals("3.0.0", ((ListView) shown(main).getView().findViewById(R.id.list)).getItemAtPosition(0));

        // a section again: home comes back on it
        clickMenu(main, 5);
        page(main, 4);
        assertEquals("Transferts", main.getTitle().toString());
    }

    @Test
    public void pushTargetsOpenAfterTheirFetch() throws Exception {
        // A plain launch runs first, so its fetch is over before the store is checked and team 12
        // is removed. The targets below are then missing locally and must be fetched.
        launch(null, null);
        // items the server has and the device has not stored yet
        ArticleDatabase.delete(context, Team.TABLE, "id=?", "12");
        assertNull(MatchStore.findById(context, 1000));
        assertNull(Player.findById(context, 110));

        // Each push launch is followed to its screen, which gets the push id as a long, or as the
        // string for videos.
        NewsDetailsActivity news = AppRun.follow(launch("news", "5003"), NewsDetailsActivity.class);
        assertEquals(5003L, news.getIntent().getLongExtra(EXTRA + "NEWS_ID", 0));
        MatchDetailsActivity match = AppRun.follow(launch("match", "1000"), MatchDetailsActivity.class);
        assertEquals(1000L, match.getIntent().getLongExtra(EXTRA + "MATCH_ID", 0));
        PlayerDetailsActivity player = AppRun.follow(launch("player", "110"), PlayerDetailsActivity.class);
        assertEquals(110L, player.getIntent().getLongExtra(EXTRA + "PLAYER_ID", 0));
        // The player and team screens are started with getContent set false after their fetch.
        assertFalse(player.getIntent().getBooleanExtra("getContent", true));
        TeamDetailsActivity team = AppRun.follow(launch("team", "12"), TeamDetailsActivity.class);
        assertEquals(12L, team.getIntent().getLongExtra(EXTRA + "TEAM_ID", 0));
        assertFalse(team.getIntent().getBooleanExtra("getContent", true));
        // The sixth launch in this test: one plain launch, then five pushes.
        MainActivity sixth = launch("video", "v2");
        VideoDetailsActivity video = AppRun.follow(sixth, VideoDetailsActivity.class);
        assertEquals("v2", video.getIntent().getStringExtra(EXTRA + "VIDEO_ID"));

        // the sixth opening asked for the location
        assertTrue(PreferenceStore.getBoolean(context, EXTRA + "HAS_ASKED_LOCATION", false));
        // The permission request is read from the sixth launch's home.
        assertEquals(3000, shadowOf(sixth).getLastRequestedPermission().requestCode);
        // A "url" push shows a dialog first. Its positive button opens the address, and the loop
        // skips other started activities until the ACTION_VIEW one.
        MainActivity main = launch("url", "https://www.example.org/page");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view;
        do {
            view = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals("https://www.example.org/page", view.getDataString());
    }

    @Test
    public void rateDialogOnTheTwentiethOpening() throws Exception {
        // 19 stored openings make this launch the twentieth, the one that shows the rate dialog.
        PreferenceStore.putLong(context, "nb_app_opened", 19L);
        launch(null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.title_rater), shadowOf(dialog).getTitle().toString());
        // later: the count starts again
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 tells a reset count of 0 apart from a missing key.
        assertEquals(0L, PreferenceStore.getLong(context, "nb_app_opened", -1L));
    }

    @Test
    public void updatePromptFromTheConfigAgainAfterItsInterval() throws Exception {
        // the config offers 3.1 over the installed 3.0.0, again after a minute
        server.config().put("current_appversion_store", "3.1");
        server.config().put("current_popup_interval", 60000L);
        MainActivity main = launch(null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.title_update), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the app's store page.
        assertEquals("market://details?id=net.valsavik.mobile", shadowOf(main).getNextStartedActivity().getDataString());
        long shown = PreferenceStore.getLong(context, "last_popup_show", 0L);
        // A launch right away is inside the 60000 interval, so the last shown time stays the same.
        launch(null, null);
        assertEquals(shown, PreferenceStore.getLong(context, "last_popup_show", 0L));
        // Moving the last shown time back by 60001 puts it just past the interval: now minus
        // (shown − 60001) is more than 60000, so the next launch shows the prompt again and writes
        // a newer time.
        PreferenceStore.putLong(context, "last_popup_show", shown - 60001L);
        launch(null, null);
        assertTrue(PreferenceStore.getLong(context, "last_popup_show", 0L) >= shown);
    }

    @Test
    public void livesTipOnTheTenthOpeningWithLives() throws Exception {
        // Nine recorded lives visits make this launch the tenth, which starts the lives tip.
        new ConsultationRecord(1L, System.currentTimeMillis(), 9, ConsultationType.CONSULTED_LIVES).insert(context);
        TipsActivity tip = AppRun.follow(launch(null, null), TipsActivity.class);
        assertEquals(context.getString(R.string.tips_use_lives), tip.getIntent().getStringExtra(EXTRA + "TIPS_TYPE"));
    }
}
