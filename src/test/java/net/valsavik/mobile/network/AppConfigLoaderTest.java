/*
 * Drives AppConfigLoader's request methods against a local BackendServer whose URL is stored as
 * api_url. It checks the local broadcast each request ends with and the records it leaves in the
 * database. A receiver registered before each test collects broadcasts in arrival order, and await
 * polls until one arrives, then takes the oldest. Covered are the app config and home content with
 * their last-update exchange, and single articles, matches, players, teams, videos, championships
 * and search. Also covered are failure messages for an unknown id and an unreachable server, and
 * the push project migration.
 */
package net.valsavik.mobile.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.VideoItem;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.network.tasks.PushProjectMigrationTask;
import net.valsavik.mobile.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each backend request against stubs/server: what it stores and the broadcast it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BackendServer server = new BackendServer();
    /**
     * Filled by the receiver and emptied from the front by await, so each await consumes one
     * broadcast, oldest first.
     */
    private final ArrayList<Intent> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // start(0) returns the port it listens on, which goes into api_url before any request is
        // made.
        PreferenceStore.putString(context, "api_url", "http://127.0.0.1:" + server.start(0) + "/api/");
        IntentFilter filter = new IntentFilter();
        // The nine actions the tested requests end with, each under the "net.valsavik.mobile."
        // prefix; broadcasts with other actions are not collected.
        for (String action : new String[] {"GET_APP_CONFIG", "GET_HOME_CONTENT", "GET_SINGLE_ARTICLE",
                "GET_SINGLE_VIDEO", "ACTION_GET_MATCH", "ACTION_GET_SINGLE_PLAYER", "GET_SINGLE_TEAM",
                "GET_CHAMPIONSHIP_CONTENT", "GET_SEARCH"}) {
            filter.addAction("net.valsavik.mobile." + action);
        }
        // Local broadcasts are delivered on the main looper, which await keeps running.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void stopServer() {
        // Runs after every test, including the one that stops and restarts the server itself.
        server.stop();
    }

    /** Waits (bounded) for the next broadcast, checks its action and success flag. */
    private Intent await(String action, boolean success) throws InterruptedException {
        // At most 500 rounds of 10 ms of looper time plus a 10 ms real sleep, so responses
        // arriving on other threads can be handled.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // If nothing arrived, remove(0) throws and the test fails.
        Intent intent = received.remove(0);
        assertEquals("net.valsavik.mobile." + action, intent.getAction());
        // The default is the opposite of the expected flag, so a broadcast without the extra fails
        // either way.
        assertEquals(success, intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", !success));
        return intent;
    }

    @Test
    public void appConfigThenHomeContentAreStored() throws Exception {
        // Last update 0 fetches the whole config and stores it, along with the LAST_UPDATE
        // preference read below.
        AppConfigLoader.loadAppConfig(context, 0L);
        await("GET_APP_CONFIG", true);
        // Looked up by the localized menu name; its key is used for the later lookup.
        MenuConfig home = MenuConfig.findByName(context, context.getString(R.string.menu_item_home));
        assertEquals(5, MenuConfig.load(context).size());
        assertEquals(4, Championship.load(context, 1).teamIds.size());
        assertEquals(2, Team.findById(context, 20).championshipId);
        assertTrue(AppUtils.canDisplayAds(context, "test"));
        long lastUpdate = PreferenceStore.getLong(context, AppConfigLoader.LAST_UPDATE, 0L);

        // unchanged since the stored last update: the stored config stays as it is
        home.title = "kept";
        // A local change reinserted here shows whether the next load overwrites the stored config.
        home.insert(context);
        AppConfigLoader.loadAppConfig(context, lastUpdate);
        await("GET_APP_CONFIG", true);
        assertEquals("kept", MenuConfig.findByName(context, home.key).title);

        AppConfigLoader.loadHomeContent(context);
        Intent intent = await("GET_HOME_CONTENT", true);
        assertEquals(5, intent.getIntExtra("nb_items_home", 0));
        assertEquals(3, intent.getIntExtra("max_pages_home", 0));
        // Right after the config load, LAST_UPDATE matches the server's, so no reload is asked for
        // and the stored time comes back in the extra.
        assertFalse(intent.getBooleanExtra("net.valsavik.mobile.EXTRA_CALL_APPCONFIG", true));
        assertEquals(lastUpdate, intent.getLongExtra("net.valsavik.mobile.EXTRA_LAST_APPCONFIG_UPDATE", 0L));
        assertEquals(8, Article.getAllNews(context).size());
        assertEquals(2, MatchStore.getLiveCount(context));
        assertNotNull(VideoItem.findById(context, "v3"));

        // a stored config older than the server's asks for a reload from that point
        PreferenceStore.putLong(context, AppConfigLoader.LAST_UPDATE, 1L);
        AppConfigLoader.loadHomeContent(context);
        intent = await("GET_HOME_CONTENT", true);
        assertTrue(intent.getBooleanExtra("net.valsavik.mobile.EXTRA_CALL_APPCONFIG", false));
        assertEquals(1L, intent.getLongExtra("net.valsavik.mobile.EXTRA_LAST_APPCONFIG_UPDATE", 0L));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void singleItemsAreStoredWithTheExtrasTheirScreensRead() throws Exception {
        AppConfigLoader.requestArticle(context, 5002, "flash");
        await("GET_SINGLE_ARTICLE", true);
        // Team ids come back as a list in stored order, 13 before 10.
        assertEquals(Arrays.asList(13L, 10L), Article.findById(context, 5002).teamIds);

        AppConfigLoader.requestMatch(context, 1002);
        await("ACTION_GET_MATCH", true);
        MatchStore match = MatchStore.findById(context, 1002);
        assertTrue(match.isLive);
        assertEquals("AS Collines", match.homeTeamName);
        assertEquals(3, match.getTimelineEvents().size());

        AppConfigLoader.requestPlayer(context, 100);
        Intent intent = await("ACTION_GET_SINGLE_PLAYER", true);
        // The results travel as a Serializable extra under a resource-string key and are cast
        // unchecked to the same map type TeamListener.getResultIds returns.
        HashMap<Long, ArrayList<Long>> results = (HashMap<Long, ArrayList<Long>>)
                intent.getSerializableExtra(context.getString(R.string.results));
        // Keys 1 and 2 each hold match ids in list order; match 1005 from these results is also
        // stored.
        assertEquals(Arrays.asList(1000L, 1002L, 1004L), results.get(1L));
        assertEquals(Arrays.asList(1005L), results.get(2L));
        assertEquals(Arrays.asList(5001L), intent.getSerializableExtra(context.getString(R.string.team_articles)));
        assertEquals(Arrays.asList(5001L), Player.findById(context, 100).articleIds);
        assertNotNull(MatchStore.findById(context, 1005));

        AppConfigLoader.requestTeam(context, 11);
        intent = await("GET_SINGLE_TEAM", true);
        // A default of 0 makes a missing championship id fail the check.
        assertEquals(1L, intent.getLongExtra(context.getString(R.string.championship_id), 0));
        Team team = Team.findById(context, 11);
        assertEquals("http://www.example.org/rvk", team.websiteUrl);
        assertEquals(Arrays.asList(110L, 111L), team.playerIds);
        // The team's players are stored with the team's name, read back here on player 111.
        assertEquals("Racing Vik", Player.findById(context, 111).teamName);
        assertEquals(Arrays.asList(5003L), intent.getSerializableExtra(context.getString(R.string.team_articles)));

        AppConfigLoader.requestVideo(context, "v2");
        await("GET_SINGLE_VIDEO", true);
        assertEquals("summary", VideoItem.findById(context, "v2").type);

        AppConfigLoader.requestChampionship(context, 1);
        intent = await("GET_CHAMPIONSHIP_CONTENT", true);
        // A default of -1 makes a missing round id fail; 12 is also the round whose two matches
        // are stored.
        assertEquals(12L, intent.getLongExtra("net.valsavik.mobile.EXTRA_ROUND_ID", -1));
        assertTrue(Championship.load(context, 1).ranking.contains("Olympique Valsa"));
        assertEquals(2, MatchStore.findByRound(context, 12).size());

        AppConfigLoader.requestSearch(context, "vik");
        intent = await("GET_SEARCH", true);
        assertEquals(Arrays.asList(110L), intent.getSerializableExtra("player_ids"));
        assertEquals(Arrays.asList(11L), intent.getSerializableExtra("team_ids"));
        // No championship matches the search, so an empty list is sent rather than no extra.
        assertEquals(new ArrayList<Long>(), intent.getSerializableExtra("championship_ids"));
    }

    @Test
    public void unknownIdsAndAServerDownBroadcastFailure() throws Exception {
        // An id the server does not know gives a failure with R.string.error and leaves no player
        // row.
        AppConfigLoader.requestPlayer(context, 999);
        Intent intent = await("ACTION_GET_SINGLE_PLAYER", false);
        assertEquals(context.getString(R.string.error), intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE"));
        assertNull(Player.findById(context, 999));

        // With the server stopped the request fails on the network, and the message becomes
        // R.string.network_error.
        server.stop();
        AppConfigLoader.requestMatch(context, 1000);
        intent = await("ACTION_GET_MATCH", false);
        assertEquals(context.getString(R.string.network_error), intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE"));
        // Restarted on a free port before the @After stop runs.
        server.start(0);
    }

    @Test
    public void pushProjectMigrationMovesEachFavouriteAndClearsTheProjectId() throws Exception {
        // The team's second argument is true and the player's false; the log check expects
        // add_TEAM and remove_PLAYER for them.
        new FavoriteEntry(10, true, true, ItemType.TEAM).insert(context);
        new FavoriteEntry(100, false, true, ItemType.PLAYER).insert(context);
        PreferenceStore.putString(context, "push_project_id", "old-project");
        // Clears earlier log lines, so only this run's GAv4 hits are searched.
        ShadowLog.clear();

        AppUtils.executeTask(new PushProjectMigrationTask(context), new Void[0]);
        // The default "?" is not empty, so a missing key keeps the loop waiting instead of passing
        // as cleared.
        for (int i = 0; i < 500 && !PreferenceStore.getString(context, "push_project_id", "?").isEmpty(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals("", PreferenceStore.getString(context, "push_project_id", "?"));
        String hits = ShadowLog.getLogsForTag("GAv4").toString();
        // The joined logs are the assertion message, shown when an event is missing.
        assertTrue(hits, hits.contains("&ea=add_TEAM") && hits.contains("&ea=remove_PLAYER"));
    }
}
