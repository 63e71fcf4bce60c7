/*
 * Drives the Mon FM club and push settings and the search screen end to end under Robolectric,
 * with a backend server started for each test and stopped after it. setUp launches the splash
 * screen twice: the first launch ends on the tutorial, and the second reaches MainActivity, whose
 * controller is kept for later lifecycle calls. Each test opens screens through MainActivity's own
 * open methods and follows the started activity with AppRun. It then acts only through views, list
 * rows and menu items. The static helpers find a row by its text, lay out the ListView so its rows
 * exist, and run the main looper after each action so posted work completes before the next
 * assertion.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.AppRun;
import net.valsavik.mobile.R;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.server.BackendServer;
import net.valsavik.mobile.ui.fragments.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Mon FM settings and search, opened from the home screen as the app opens them, over stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFmSearchTest {

    /**
     * Reassigned in the search test when a new server is started, so tearDown stops whichever
     * server the field holds last.
     */
    private BackendServer server;
    /**
     * Kept as a controller, not just the activity, so myFmPage can pause and resume MainActivity.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.setUpHost();
        Context context = RuntimeEnvironment.getApplication();
        server = AppRun.startBackend(context);
        // first launch stores the config (championships, teams), a later one reaches home
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The first splash is paused and stopped before the second is built, so only the second
        // splash's path drives what reaches MainActivity.
        AppRun.follow(first.get(), TutorialActivity.class);
        first.pause().stop();
        // followed returns the controller of the started activity, whereas follow returns the
        // activity itself.
        home = AppRun.followed(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        main = home.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clubsChosenByCompetitionBecomeFavouritesWithPushSettings() throws Exception {
        // first time: the Mon FM tutorial leads to the club add screen as the root
        main.openMyFmTutorial(false);
        TutorialActivity tutorial = AppRun.follow(main, TutorialActivity.class);
        tutorial.findViewById(R.id.action_close).performClick();
        // The closed tutorial hands over to MyFmConfigActivity, which shows the selected-clubs
        // title even before any club is chosen.
        MyFmConfigActivity first = AppRun.follow(tutorial, MyFmConfigActivity.class);
        assertEquals(first.getString(R.string.myfm_selected_clubs), title(first));
        first.findViewById(R.id.myfm_action).performClick();
        // Lets the competition list load before rows are looked up by text.
        idle();
        click(first, "Ligue Valsa");
        click(first, "Racing Vik");
        click(first, "Stade Brumois");
        click(first, "AS Collines");
        // A second tap on the same club unselects it, so four club taps on three clubs leave two
        // favourites.
        click(first, "AS Collines");
        ArrayList<FavoriteEntry> favourites = FavoriteEntry.findAll(first, ItemType.TEAM);
        assertEquals(2, favourites.size());
        // Clubs added here start with push enabled.
        assertTrue(favourites.get(0).push && favourites.get(1).push);
        // The unselected club stays in selectedClubs under key 13 with FALSE, rather than being
        // removed.
        assertEquals(Boolean.FALSE, first.selectedClubs.get(13L));
        // Each home press steps back one level; after two the chosen clubs are listed, and a third
        // closes this root screen.
        home(first);
        home(first);
        assertEquals(names("Racing Vik", "Stade Brumois"), rows(first));
        home(first);
        assertTrue(first.isFinishing());

        // later: the push settings list the favourites, ticked while pushes are wanted
        main.openMyFmConfig();
        // A controller is needed here so the screen can be re-created further down.
        ActivityController<MyFmConfigActivity> configScreen = AppRun.followed(main, MyFmConfigActivity.class);
        MyFmConfigActivity config = configScreen.get();
        assertEquals(names("Racing Vik", "Stade Brumois"), rows(config));
        ListView pushes = list(config);
        // Rows are checked exactly while their favourite's push flag is set.
        assertTrue(pushes.isItemChecked(0) && pushes.isItemChecked(1));
        // Tapping a row toggles push for that club only, here team 11, while team 12 keeps it.
        click(config, "Racing Vik");
        assertFalse(FavoriteEntry.find(config, 11).push);
        assertTrue(FavoriteEntry.find(config, 12).push);
        config.findViewById(R.id.myfm_action).performClick();
        idle();
        assertEquals(config.getString(R.string.myfm_selected_clubs), title(config));
        // re-created, as on a rotation: the same screen, and home still leads back
        config = configScreen.recreate().get();
        assertEquals(config.getString(R.string.myfm_selected_clubs), title(config));
        home(config);
        assertFalse(list(config).isItemChecked(0));
        // The unticked push for Racing Vik survived the re-creation.
        assertTrue(list(config).isItemChecked(1));

        // back on the Mon FM page: the two clubs' news, and one club less once unfollowed on its page
        assertEquals(names("Santos prêté au Racing Vik", "Le Stade Brumois enchaîne"), myFmPage());
        main.openTeamDetails(11, false);
        TeamDetailsActivity team = AppRun.follow(main, TeamDetailsActivity.class);
        ((Toolbar) team.findViewById(R.id.toolbar_action_bar)).getMenu().performIdentifierAction(R.id.action_remove_from_myfm, 0);
        idle();
        // Removing team 11 through its page's menu drops its news from the Mon FM page.
        assertEquals(names("Le Stade Brumois enchaîne"), myFmPage());
    }

    @Test
    public void searchListsWhatTheBackendHoldsAndOpensIt() throws Exception {
        main.openSearch();
        SearchActivity search = AppRun.follow(main, SearchActivity.class);
        // The query "vik" matches one player and one club, counted in the list title.
        search(search, "vik");
        assertEquals(names("Tomas Vik", "Racing Vik"), rows(search));
        assertEquals("1 joueurs, 1 clubs, 0 compétitions", title(search));
        // the hit's page shows the player's team before any refresh of its own (none can arrive)
        server.stop();
        click(search, "Tomas Vik");
        PlayerDetailsActivity player = AppRun.follow(search, PlayerDetailsActivity.class);
        assertEquals(110, player.getIntent().getLongExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", 0));
        assertEquals("Racing Vik", ((TextView) player.findViewById(R.id.player_team)).getText().toString());
        // A fresh server is held in the field, so tearDown stops this one.
        server = AppRun.startBackend(search);
        // Clears earlier toasts, so the wait further down only ends on a toast raised after this
        // point.
        ShadowToast.reset();
        click(search, "Racing Vik");
        assertEquals(11, AppRun.follow(search, TeamDetailsActivity.class).getIntent()
                .getLongExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 0));

        // Back leaves the results and returns to the query form for the next search.
        search.onBackPressed();
        idle();
        search(search, "zorglub");
        assertEquals(0, rows(search).size());
        // An unmatched query leaves the team id list empty, not null.
        assertEquals(0, search.getTeamIds().size());

        // no backend: the error is told and nothing listed
        server.stop();
        search.onBackPressed();
        ((EditText) search.findViewById(R.id.search_query)).setText("vik");
        search.findViewById(R.id.search_button).performClick();
        // Waits up to 10 seconds for the failed request to raise its toast.
        AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(search.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(search).size());
    }

    /** MainActivity back in view on its Mon FM page: that page's rows. */
    private ArrayList<String> myFmPage() {
        ((ViewPager) main.findViewById(R.id.pager_home)).setCurrentItem(1, false);
        home.pause().resume();
        // This local variable is the fragment and hides the controller field of the same name
        // inside this method.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
        // how page 1 is found.
        View page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_home + ":1").getView();
        return AppRun.rows((ListView) page.findViewById(R.id.list));
    }

    private static void search(SearchActivity search, String query) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_query)).setText(query);
        search.findViewById(R.id.search_button).performClick();
        // the new results screen first clears the last search's ids
        idle();
        // Waits up to 10 seconds until the results screen has player ids again, then idles once
        // more so the rows are drawn.
        AppRun.idleUntil(() -> search.getPlayerIds() != null, 10000);
        idle();
    }

    private static void click(Activity activity, String row) {
        ListView list = list(activity);
        // The row text must be shown; otherwise indexOf gives -1 and no row is clicked.
        int position = rows(activity).indexOf(row);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private static void home(Activity activity) {
        // A menu item with android.R.id.home acts as a press on the toolbar's up button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.list_title)).getText().toString();
    }

    private static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Measuring and laying out at 480 by 800 makes the ListView create its row views, which
        // getChildAt and performItemClick need.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static ArrayList<String> rows(Activity activity) {
        return AppRun.rows(list(activity));
    }

    private static ArrayList<String> names(String... names) {
        return new ArrayList<>(java.util.Arrays.asList(names));
    }

    private static void idle() {
        // Runs every task due on the main looper, such as callbacks posted by clicks or finished
        // loads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
