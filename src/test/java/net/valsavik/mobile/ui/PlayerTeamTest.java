/*
 * Exercises the player and team detail screens opened from MainActivity, over a player 100 and a
 * team 10 stored in setUp, with a backend server started for each test. Opening with refresh, or
 * calling AppConfigLoader directly, brings backend data that rebuilds the tabs. Helpers then read
 * each tab's ListView by pager position. The tests cover header and tab contents, what rows and
 * links open, content kept across rotation and re-creation, the follow and unfollow menu items,
 * and the add-to-Mon FM tip. tab selects a pager position and idles so the page's fragment and
 * view exist; list and rows build on it, and tabStrip checks the tab titles in order.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.valsavik.mobile.AppRun;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The player and team screens, opened from MainActivity as the app opens them, over a player and a
 * team stored as a search leaves them, refreshed from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTeamTest {

    private Context context;
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.setUpHost();
        context = RuntimeEnvironment.getApplication();
        server = AppRun.startBackend(context);
        PreferenceStore.putBoolean(context, "first_launch", false);
        main = AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        // The stored name is short, so a title of "Hugo Marchal" later proves the refresh
        // overwrote it.
        Player player = new Player();
        player.id = 100;
        player.name = "H. Marchal";
        player.nationality = "France";
        player.teamName = "Olympique Valsa";
        player.insert(context);
        Team team = new Team();
        team.id = 10;
        team.name = "Olympique Valsa";
        team.insert(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playerScreenShowsHeaderAndTabsRefreshedFromTheBackend() throws Exception {
        // Opened without refresh, so only the stored player is shown at first.
        main.openPlayerDetails(100, false);
        PlayerDetailsActivity screen = AppRun.follow(main, PlayerDetailsActivity.class);
        assertEquals("France", ((TextView) screen.findViewById(R.id.player_nationality)).getText().toString());
        assertEquals("Olympique Valsa", ((TextView) screen.findViewById(R.id.player_team)).getText().toString());
        ViewGroup strip = tabStrip(screen, R.id.sliding_player_details, "Actus Infos Stats Transferts");
        assertEquals("H. Marchal", screen.getSupportActionBar().getTitle());
        // Before any refresh the news tab (position 0) has no rows.
        assertTrue(rows(screen, R.id.pager_player_details, 0).isEmpty());
        // the refresh broadcast brings the player's news ids, and the tabs are built again
        AppConfigLoader.requestPlayer(context, 100);
        AppRun.idleUntil(() -> !rows(screen, R.id.pager_player_details, 0).isEmpty(), 5000);
        assertEquals(Arrays.asList("Marchal porte l'Olympique Valsa"), rows(screen, R.id.pager_player_details, 0));
        assertEquals("Hugo Marchal", screen.getSupportActionBar().getTitle());
        assertTrue(rows(screen, R.id.pager_player_details, 1).contains("position : Attaquant"));
        // Position 3 is the transfers tab, and each transfer shows as one row of labelled fields.
        assertEquals(Arrays.asList("date : 2024-07-01, from : AS Collines, to : Olympique Valsa, fee : 4 M€"),
                rows(screen, R.id.pager_player_details, 3));
        // a click on a tab shows its page and selects it
        strip.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager_player_details)).getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        // A null view is passed; the row's position alone picks the article.
        list(screen, R.id.pager_player_details, 0).performItemClick(null, 0, 0);
        NewsDetailsActivity news = AppRun.follow(screen, NewsDetailsActivity.class);
        assertEquals(5001L, news.getIntent().getLongExtra("net.valsavik.mobile.EXTRA_NEWS_ID", 0));
        // A player's news screen gets an id array holding only that player's articles, here the
        // single 5001.
        assertEquals(new ArrayList<>(Arrays.asList(5001L)),
                news.getIntent().getSerializableExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY"));
    }

    @Test
    public void teamScreenShowsHeaderAndTabsAndOpensWhatTheyName() throws Exception {
        // Opened with refresh, so the results tab at position 4 fills in once the backend answers.
        main.openTeamDetails(10, true);
        TeamDetailsActivity screen = AppRun.follow(main, TeamDetailsActivity.class);
        assertEquals("Olympique Valsa", screen.getSupportActionBar().getTitle());
        tabStrip(screen, R.id.sliding_team_details, "Actus Infos Effectif Classement Résultats");
        // the refresh broadcast brings the results, the championship and the website
        AppRun.idleUntil(() -> !rows(screen, R.id.pager_team_details, 4).isEmpty(), 5000);
        List<String> results = rows(screen, R.id.pager_team_details, 4);
        assertEquals(4, results.size());
        assertTrue(results.contains("Olympique Valsa  3 - 1  Racing Vik"));
        assertEquals(Arrays.asList("Hugo Marchal", "Karim Benali", "Lucas Perrin"), rows(screen, R.id.pager_team_details, 2));
        assertTrue(rows(screen, R.id.pager_team_details, 1).contains("stadium : Stade du Port"));
        // The standings tab (position 3) gets the team's championship id 1 as a fragment argument.
        assertEquals(1L, tab(screen, R.id.pager_team_details, 3).getArguments().getLong("championshipId"));
        TextView website = screen.findViewById(R.id.team_website);
        assertEquals("http://www.example.org/ova", website.getText().toString());
        website.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A website tap adds an "external_link" fragment rather than leaving the app at once.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("external_link"));
        // follow the team
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar_action_bar)).getMenu();
        menu.performIdentifierAction(R.id.action_add_to_myfm, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ItemType.TEAM, FavoriteEntry.find(context, 10).type);
        // After following, only the remove item is visible.
        assertMenu(menu, true);

        list(screen, R.id.pager_team_details, 4).performItemClick(null, 0, 0);
        long matchId = AppRun.follow(screen, MatchDetailsActivity.class).getIntent()
                .getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0);
        // matchName builds the home team name, two spaces and the home score, e.g. "Olympique
        // Valsa  3", which must begin the first results row.
        assertTrue(results.get(0).startsWith(matchName(matchId)));
        // The second squad row opens player 101.
        list(screen, R.id.pager_team_details, 2).performItemClick(null, 1, 0);
        PlayerDetailsActivity player = AppRun.follow(screen, PlayerDetailsActivity.class);
        assertEquals(101L, player.getIntent().getLongExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", 0));
        list(screen, R.id.pager_team_details, 0).performItemClick(null, 0, 0);
        ArrayList<Long> newsIds = (ArrayList<Long>) AppRun.follow(screen, NewsDetailsActivity.class).getIntent()
                .getSerializableExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY");
        // The team's news screen gets all five of its article ids.
        assertEquals(5, newsIds.size());
    }

    @Test
    public void playerAndTeamScreensKeepTheirContentOnARotationOrARecreation() throws Exception {
        for (boolean player : new boolean[] {true, false}) {
            ShadowLog.clear();
            if (player) {
                main.openPlayerDetails(100, false);
            } else {
                // its refresh is still on its way when it is re-created
                main.openTeamDetails(10, true);
            }
            Class<? extends AppCompatActivity> type = player ? PlayerDetailsActivity.class : TeamDetailsActivity.class;
            ActivityController<? extends AppCompatActivity> controller = AppRun.followed(main, type);
            AppCompatActivity screen = controller.get();
            Configuration landscape = new Configuration(screen.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // handled by the screen itself: the same activity, with what it showed
            assertSame(screen, controller.configurationChange(landscape).get());
            // re-created from saved state: set up again
            for (AppCompatActivity shown : Arrays.asList(screen, controller.recreate().get())) {
                assertEquals(player ? "H. Marchal" : "Olympique Valsa", shown.getSupportActionBar().getTitle());
                tabStrip(shown, player ? R.id.sliding_player_details : R.id.sliding_team_details,
                        player ? "Actus Infos Stats Transferts" : "Actus Infos Effectif Classement Résultats");
            }
            if (!player) {
                // Read from the current instance, which is the re-created one.
                TextView website = controller.get().findViewById(R.id.team_website);
                AppRun.idleUntil(() -> website.getText().length() > 0, 5000);
                assertEquals("http://www.example.org/ova", website.getText().toString());
            }
            // the banner's request reached its ad view (the stand-in has no ad)
            String failed = "ad " + context.getString(R.string.dfp_hp_overlay) + " failed to load, error 3";
            // A fixed 100 ms wait so the banner's load and its failure log happen before the logs
            // are searched.
            AppRun.idleUntil(() -> false, 100);
            assertTrue(ShadowLog.getLogsForTag("FM-MOBILE").stream().anyMatch(log -> failed.equals(log.msg)));
        }
        // no player named: the screen closes at once
        ActivityController<PlayerDetailsActivity> unnamed = Robolectric.buildActivity(PlayerDetailsActivity.class).create();
        assertTrue(unnamed.get().isFinishing());
        // Destroys the unnamed screen after the check.
        unnamed.destroy();
    }

    @Test
    public void favouriteIsAddedThenRemovedFromTheMenu() throws Exception {
        main.openPlayerDetails(100, false);
        PlayerDetailsActivity screen = AppRun.follow(main, PlayerDetailsActivity.class);
        Toolbar toolbar = screen.findViewById(R.id.toolbar_action_bar);
        assertMenu(toolbar.getMenu(), false);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_to_myfm, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Following from a player screen stores a favourite of type PLAYER under id 100.
        assertEquals(ItemType.PLAYER, FavoriteEntry.find(context, 100).type);
        assertMenu(toolbar.getMenu(), true);
        toolbar.getMenu().performIdentifierAction(R.id.action_remove_from_myfm, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Removal deletes the entry outright, so find returns null.
        assertNull(FavoriteEntry.find(context, 100));
        assertMenu(toolbar.getMenu(), false);
    }

    @Test
    public void addToFmTipShowsOnTheThirdVisitOfOneItemOnly() throws Exception {
        // Player visits 1 and 2 and team visits 1 and 2 start nothing; team visit 3 starts the
        // tip, so visits are counted per item.
        assertNull(shadowOf(visit(true)).getNextStartedActivity());
        assertNull(shadowOf(visit(true)).getNextStartedActivity());
        assertNull(shadowOf(visit(false)).getNextStartedActivity());
        assertNull(shadowOf(visit(false)).getNextStartedActivity());
        TipsActivity tip = AppRun.follow(visit(false), TipsActivity.class);
        assertEquals("tips_add_to_fm", tip.getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE"));
        // once shown, no visit counts any more: the player's third visit shows nothing
        assertNull(shadowOf(visit(true)).getNextStartedActivity());
    }

    /** Opens the stored player or team from MainActivity, without refresh, and lets its layout pass. */
    private Activity visit(boolean player) throws Exception {
        Activity screen;
        if (player) {
            main.openPlayerDetails(100, false);
            screen = AppRun.follow(main, PlayerDetailsActivity.class);
        } else {
            main.openTeamDetails(10, false);
            screen = AppRun.follow(main, TeamDetailsActivity.class);
        }
        // A fixed 300 ms wait for layout, so any tip has been started before the caller checks.
        AppRun.idleUntil(() -> false, 300);
        return screen;
    }

    private String matchName(long matchId) {
        MatchStore match = MatchStore.findById(context, matchId);
        return match.homeTeamName + "  " + match.homeScore;
    }

    /**
     * Exactly one of the add and remove items is visible, depending on whether the item is a
     * favourite.
     */
    private static void assertMenu(Menu menu, boolean favourite) {
        assertEquals(!favourite, menu.findItem(R.id.action_add_to_myfm).isVisible());
        assertEquals(favourite, menu.findItem(R.id.action_remove_from_myfm).isVisible());
    }

    /** The tab strip, checked to hold one tab a title. */
    private static ViewGroup tabStrip(Activity screen, int tabsId, String titles) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(tabsId)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            shown.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(titles, String.join(" ", shown));
        return strip;
    }

    private static Fragment tab(Activity screen, int pagerId, int position) {
        ViewPager pager = screen.findViewById(pagerId);
        // Selects the page without animation, then idles so the pager creates that page.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the adapter for the fragment at this position after it has been created.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static ListView list(Activity screen, int pagerId, int position) {
        // getView is only non-null once the page's view exists, which the idle in tab provides.
        return tab(screen, pagerId, position).getView().findViewById(R.id.list);
    }

    private static List<String> rows(Activity screen, int pagerId, int position) {
        return AppRun.rows(list(screen, pagerId, position));
    }
}
