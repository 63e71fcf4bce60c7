/*
 * Builds each screen of the app with Robolectric from an intent carrying the extras the app sends,
 * and checks that none finishes at once. setUp stores one row of each kind, with ids that fit
 * together: section 1, article 10 in category 1, championship 5, team 7 in it, player 45 in team
 * 7, match 123 in championship 5 with team 7 at home, and video "v1". The intents in the tests
 * point at these ids. build() takes each screen through setup, drains the main looper and tears
 * the screen down. The broadcast test shows that a screen's receiver updates it only while it is
 * started.
 */
package net.valsavik.mobile.ui;

import net.valsavik.mobile.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.VideoItem;
import net.valsavik.mobile.data.menu.MenuConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each screen built from an intent like the one the app sends it, over stored data.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesBuildTest {

    private Context context;

    @Before
    public void setUp() {
        AppRun.setUpHost();
        context = RuntimeEnvironment.getApplication();
        // no backend here: requests fail fast on a closed local port
        PreferenceStore.putString(context, "api_url", "http://127.0.0.1:1/api/");
        // A later launch rather than the first, so the splash goes on with what is stored instead
        // of the first-run path.
        PreferenceStore.putBoolean(context, "first_launch", false);
        // Section id 1 matches the article's category and the news filter of 1 passed to the
        // article screen.
        MenuConfig section = new MenuConfig();
        section.id = 1;
        section.key = context.getString(R.string.menu_item_home);
        section.title = "Actus";
        section.insert(context);
        // the home tabs' badges need the Mon FM and live sections
        for (int key : new int[] {R.string.menu_item_myfm, R.string.menu_item_live}) {
            MenuConfig badged = new MenuConfig();
            // The string resource id serves as the section id, so each badged section gets its own
            // id, apart from section 1.
            badged.id = key;
            badged.key = badged.title = context.getString(key);
            badged.insert(context);
        }
        Article article = new Article();
        article.id = 10;
        article.title = "Une victoire";
        article.body = "Le match";
        article.category = 1;
        // Dated now, so the article is among the recent ones.
        article.publishedAt = System.currentTimeMillis();
        article.insert(context);
        Championship championship = new Championship();
        championship.id = 5;
        championship.name = "Ligue";
        championship.insert(context);
        Team team = new Team();
        team.id = 7;
        team.name = "Club";
        team.websiteUrl = "http://club.example/";
        team.championshipId = 5;
        team.insert(context);
        Player player = new Player();
        player.id = 45;
        player.name = "A. Joueur";
        player.teamId = 7;
        player.insert(context);
        // Match 123 ties the stored rows together: championship 5, home team 7. The home screen's
        // "match" push and the match extra views use this id.
        MatchStore match = new MatchStore();
        match.id = 123;
        match.championshipId = 5;
        match.homeTeamId = 7;
        match.homeTeamName = "Club";
        match.awayTeamName = "Autre";
        match.homeTeamCode = "CLU";
        match.awayTeamCode = "AUT";
        match.insert(context);
        VideoItem video = new VideoItem();
        video.videoId = "v1";
        video.title = "But";
        video.url = "http://video.example/v1";
        video.insert(context);
    }

    @Test
    public void eachActivityBuildsFromItsIntent() {
        // offline, a later launch goes on with the stored content
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the device reads as offline for every screen built below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        build(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Push extras come as strings ("match", "123"), not as the long that the match screen
        // itself takes.
        build(MainActivity.class, new Intent().putExtra("hide_overlay", true)
                .putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH", "match").putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", "123"));
        build(NewsDetailsActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", 10L)
                .putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 0)
                .putExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", 1));
        build(PlayerDetailsActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", 45L));
        build(VideoDetailsActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_VIDEO_ID", "v1"));
        build(MatchDetailsActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 123L));
        // The match extra screen is built once for each value 0, 1 and 2 of EXTRA_VIEW, all over
        // match 123 in championship 5.
        for (int view = 0; view <= 2; view++) {
            build(MatchExtraDetailsActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_VIEW", view)
                    .putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 123L)
                    .putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 5L));
        }
        // Two forms of the championship screen: one with an id of 0 and the success flag set, the
        // other with stored championship 5.
        build(ChampionshipInfosActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0)
                .putExtra("net.valsavik.mobile.EXTRA_SUCCESS", true));
        build(ChampionshipInfosActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 5L));
        build(MyFmConfigActivity.class, new Intent());
        // The config screen is built both bare and as opened from a home pager position on a first
        // visit.
        build(MyFmConfigActivity.class, new Intent().putExtra("pager_home_position", 1)
                .putExtra("first_time_my_fm", true));
        build(SearchActivity.class, new Intent());
        build(TipsActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE",
                context.getString(R.string.tips_swipe)));
        build(TutorialActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "welcome_tutorial"));
        build(TutorialActivity.class, new Intent().putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "myfm_tutorial"));
    }

    @Test
    public void broadcastReachesTheShownScreen() {
        // setup() brings the team screen to resumed, so its receiver is registered before the
        // broadcast is sent.
        ActivityController<TeamDetailsActivity> controller = Robolectric.buildActivity(TeamDetailsActivity.class,
                new Intent(context, TeamDetailsActivity.class).putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 7L)
                        .putExtra("getContent", false)).setup();
        // The row is changed in the store before the broadcast. The screen can only show the new
        // address by reading the store again when the broadcast arrives.
        Team team = Team.findById(context, 7);
        team.websiteUrl = "http://new.example/";
        team.insert(context);
        Intent result = new Intent("net.valsavik.mobile.GET_SINGLE_TEAM")
                .putExtra("net.valsavik.mobile.EXTRA_SUCCESS", true)
                .putExtra(context.getString(R.string.results), new HashMap<Long, ArrayList<Long>>());
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        // LocalBroadcastManager hands the broadcast over through the main looper, so the looper
        // must be drained before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView website = (TextView) controller.get().findViewById(R.id.team_website);
        assertEquals("http://new.example/", website.getText().toString());
        // once the screen is stopped, its receiver is gone
        controller.pause().stop();
        // Clearing the text first means any receiver still registered would write the address back
        // and fail the check below.
        website.setText("");
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", website.getText().toString());
    }

    /**
     * Starts the given screen from the intent with its class set, fails with the screen's simple
     * name if it finishes during setup, runs the work it posted, then pauses, stops and destroys
     * it so screens don't pile up across calls.
     */
    private <T extends Activity> void build(Class<T> type, Intent intent) {
        intent.setClass(context, type);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        assertFalse(type.getSimpleName(), controller.get().isFinishing());
        // Posted work runs while the screen is still alive, so any failure in it surfaces here,
        // under this screen.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
