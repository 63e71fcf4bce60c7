/*
 * Runs the app from its first start against a backend started per test: setUp follows a first
 * splash into the tutorial, then a second splash into MainActivity, which every test starts from.
 * The tests open screens through MainActivity's own methods and follow the activity each one
 * starts. They read list rows through AppRun.rows after a short idle, and wait with idleUntil for
 * broadcast answers. They cover the match screen, its events, a stored update announced by
 * broadcast, the team link and the three extra views, the push tip on repeated visits, and the
 * path from the championship list to a match, including an unknown championship's error.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.valsavik.mobile.AppRun;
import net.valsavik.mobile.R;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * From the app's start over the backend stand-in: the match screen, its three extra views, the
 * push tip, and the championship screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /** Live in the stand-in's data (home content): AS Collines (13) 0 - 2 Olympique Valsa (10), 3 events. */
    private static final long MATCH_ID = 1002;

    private Context context;
    private BackendServer server;
    /**
     * Home from the second launch, shared by the helpers and every test. setUp sets it anew for
     * each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppRun.setUpHost();
        context = RuntimeEnvironment.getApplication();
        server = AppRun.startBackend(context);
        // the first launch's splash is stopped under the tutorial, as on a device
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.follow(first.get(), TutorialActivity.class);
        first.pause().stop();
        // With the first launch done, this splash goes on to MainActivity.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        main = AppRun.follow(splash.get(), MainActivity.class);
        splash.pause().stop();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> rows(Activity activity) throws InterruptedException {
        // The condition is never true, so this just idles for the full 300 to let pending work
        // settle before the rows are read.
        AppRun.idleUntil(() -> false, 300);
        return AppRun.rows((ListView) activity.findViewById(R.id.list));
    }

    private static void click(Activity activity, String row) throws InterruptedException {
        // Finds the row by its exact text. The assertion message lists all rows when it is
        // missing, and the click passes the position as the id.
        int position = rows(activity).indexOf(row);
        assertTrue(row + " in " + rows(activity), position >= 0);
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, position, position);
    }

    private MatchDetailsActivity openMatch() throws InterruptedException {
        main.openMatchDetails(MATCH_ID);
        return AppRun.follow(main, MatchDetailsActivity.class);
    }

    @Test
    public void matchShowsItsEventsAndEachButtonReachesItsScreen() throws Exception {
        MatchDetailsActivity details = openMatch();
        // The timeline's private events list is read once by reflection, and the waits below poll
        // this one reference.
        List<?> events = ReflectionHelpers.getField(details.findViewById(R.id.timeline), "events");
        // Waits up to 5000 for the three events of the match.
        AppRun.idleUntil(() -> events.size() == 3, 5000);
        assertEquals("[18' GOAL (Olympique Valsa), 44' RED_CARD (AS Collines), 60' GOAL (Olympique Valsa)]",
                rows(details).toString());
        assertEquals("0 - 2", ((TextView) details.findViewById(R.id.match_score)).getText().toString());
        assertEquals("AS Collines", ((TextView) details.findViewById(R.id.home_team)).getText().toString());
        assertEquals("LIVE 67'", ((TextView) details.findViewById(R.id.match_status)).getText().toString());

        // a newer answer stored (ACTION_GET_MATCH) is shown at once
        MatchStore stored = MatchStore.findById(context, MATCH_ID);
        stored.homeScore = 1;
        stored.events = "[]";
        stored.insert(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("net.valsavik.mobile.ACTION_GET_MATCH")
                .putExtra("net.valsavik.mobile.EXTRA_SUCCESS", true));
        AppRun.idleUntil(() -> events.isEmpty(), 2000);
        assertEquals("1 - 2", ((TextView) details.findViewById(R.id.match_score)).getText().toString());

        // The away team is club 10, so its screen gets team id 10.
        details.findViewById(R.id.away_team).performClick();
        TeamDetailsActivity team = AppRun.follow(details, TeamDetailsActivity.class);
        assertEquals(10L, team.getIntent().getLongExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 0));

        details.findViewById(R.id.button_ranking).performClick();
        MatchExtraDetailsActivity ranking = AppRun.follow(details, MatchExtraDetailsActivity.class);
        AppRun.idleUntil(() -> ((ListView) ranking.findViewById(R.id.list)).getAdapter().getCount() == 4, 5000);
        // "»" marks the two clubs of this match, ranked 1st and 4th.
        assertEquals("[» 1. Olympique Valsa 6 pts, 2. Stade Brumois 3 pts, 3. Racing Vik 1 pts, "
                + "» 4. AS Collines 1 pts]", rows(ranking).toString());

        details.findViewById(R.id.button_lineup).performClick();
        MatchExtraDetailsActivity lineup = AppRun.follow(details, MatchExtraDetailsActivity.class);
        assertEquals(context.getString(R.string.compositions),
                ((TextView) lineup.findViewById(R.id.title_fragment)).getText().toString());
        // Each club's name heads its lineup rows: one player for the home side, three for the away
        // side.
        assertEquals("[AS Collines, 7. Paul Garnier, Olympique Valsa, 1. Lucas Perrin, 8. Karim Benali, 9. Hugo Marchal]",
                rows(lineup).toString());

        details.findViewById(R.id.button_stats).performClick();
        MatchExtraDetailsActivity stats = AppRun.follow(details, MatchExtraDetailsActivity.class);
        assertEquals("AS Collines - Olympique Valsa",
                ((TextView) stats.findViewById(R.id.title_fragment)).getText().toString());
        assertEquals("[40 | Possession | 60, 3 | Tirs | 11]", rows(stats).toString());
        // The close action finishes the stats screen.
        stats.findViewById(R.id.action_close).performClick();
        assertTrue(stats.isFinishing());
    }

    @Test
    public void pushTipOnTheSecondVisitOfAMatchOnly() throws Exception {
        // The tip starts on the second visit of the match only: nothing on the first visit, and
        // nothing again on the third.
        assertNull(shadowOf(openMatch()).getNextStartedActivity());
        TipsActivity tip = AppRun.follow(openMatch(), TipsActivity.class);
        assertEquals(context.getString(R.string.tips_use_push_match),
                tip.getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE"));
        assertNull(shadowOf(openMatch()).getNextStartedActivity());
    }

    @Test
    public void championshipListToPageToMatch() throws Exception {
        // Opens the championship screen from home, then switches it to its list.
        main.showResultsAndRankings(true);
        ChampionshipInfosActivity championships = AppRun.follow(main, ChampionshipInfosActivity.class);
        championships.showChampionshipList(false);
        click(championships, "Ligue Valsa");
        // GET_CHAMPIONSHIP_CONTENT: the current round (12) comes from the broadcast
        AppRun.idleUntil(() -> championships.getRoundId() == 12, 5000);
        List<String> rows = rows(championships);
        assertEquals("Ligue Valsa", ((TextView) championships.findViewById(R.id.list_title)).getText().toString());
        assertTrue(rows.toString(), rows.contains("» Journée 2"));
        // The match row opens match 1002.
        click(championships, "AS Collines 0 - 2 Olympique Valsa");
        MatchDetailsActivity match = AppRun.follow(championships, MatchDetailsActivity.class);
        assertEquals(MATCH_ID, match.getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0));

        // an unknown championship: the failed answer's message is shown
        main.openChampionshipInfos(99);
        AppRun.follow(main, ChampionshipInfosActivity.class);
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
