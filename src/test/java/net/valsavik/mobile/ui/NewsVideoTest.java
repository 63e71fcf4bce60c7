/*
 * Checks the article and video detail screens that MainActivity opens, over content served by a
 * local backend started for each test. setUp marks the first launch as done, so one splash launch
 * reaches MainActivity. It also registers a local receiver that records every news and video
 * page-changed broadcast. openNews opens an article with a given environment, filter and limit,
 * keeps the screen's controller for re-creation, and returns the screen. ids and page read the
 * article list and the visible page from the pager's adapter. The tests cover the list each case
 * opens with, the pager position and broadcasts, the consultation records and swipe tip, the links
 * and comments on a page, and the video pager.
 */
package net.valsavik.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.valsavik.mobile.AppRun;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.NewsPagerAdapter;
import net.valsavik.mobile.adapters.VideoPagerAdapter;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.server.BackendServer;
import net.valsavik.mobile.ui.fragments.CommentsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Articles and videos opened from the home screen as the app opens them, over the backend stand-in's content. */
@RunWith(RobolectricTestRunner.class)
public class NewsVideoTest {

    private Context context;
    private BackendServer server;
    private MainActivity main;
    /**
     * Filled by the receiver for the whole test; tests clear it or read its last entry.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.setUpHost();
        context = RuntimeEnvironment.getApplication();
        server = AppRun.startBackend(context);
        // With first_launch false, the splash goes straight to MainActivity instead of through the
        // tutorial.
        PreferenceStore.putBoolean(context, "first_launch", false);
        main = AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED");
        filter.addAction("net.valsavik.mobile.VIDEO_PAGE_CHANGED");
        filter.addCategory(context.getPackageName());
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaced on each openNews call, so it always refers to the most recently opened article
     * screen.
     */
    private ActivityController<NewsDetailsActivity> newsScreen;

    private NewsDetailsActivity openNews(long id, int environment, int filter, int limit) throws Exception {
        main.openNewsDetails(id, environment, filter, limit);
        newsScreen = AppRun.followed(main, NewsDetailsActivity.class);
        // The condition never holds, so this idles the looper for the full 100 ms, letting the
        // pager build its pages.
        AppRun.idleUntil(() -> false, 100);
        return newsScreen.get();
    }

    private static ViewPager pager(Activity news) {
        return (ViewPager) news.findViewById(R.id.pager_news);
    }

    private static List<Long> ids(Activity news) {
        List<Long> ids = new ArrayList<>();
        for (Article article : ((NewsPagerAdapter) pager(news).getAdapter()).newsList) {
            ids.add(article.id);
        }
        return ids;
    }

    /** The visible page's view (the pager's child whose title is the current article's). */
    private static View page(Activity news) {
        ViewPager pager = pager(news);
        // The pager also keeps neighbouring pages as children, so the current one is found by
        // comparing titles with the adapter's entry at the current item.
        String title = ((NewsPagerAdapter) pager.getAdapter()).newsList.get(pager.getCurrentItem()).title;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.news_title)).getText().toString())) {
                return child;
            }
        }
        // Reached when no child has the current title, for example if the current page has not
        // been laid out yet.
        throw new AssertionError("no page for " + title);
    }

    @Test
    public void articleOpensAtItsPositionAndSwipesToTheNext() throws Exception {
        // the home section's list (key "Actus", category 150), newest first
        NewsDetailsActivity news = openNews(5004, 0, 2, 0);
        assertEquals(Arrays.asList(5001L, 5002L, 5004L, 5005L, 5006L), ids(news));
        assertEquals(2, pager(news).getCurrentItem());
        View page = page(news);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.news_body)).getLastLoadDataWithBaseURL().data
                .contains("Stade Brumois"));
        // Opening an article writes one single-news consultation record.
        assertEquals(1, ConsultationRecord.findAll(context, ConsultationType.CONSULTED_SINGLE_NEWS).size());

        broadcasts.clear();
        pager(news).setCurrentItem(3);
        AppRun.idleUntil(() -> !broadcasts.isEmpty(), 2000);
        // Swiping to index 3 broadcasts that page's id, 5005, and the last broadcast is read in
        // case several arrived.
        assertEquals(5005L, broadcasts.get(broadcasts.size() - 1).getLongExtra("net.valsavik.mobile.EXTRA_NEWS_ID", 0));
        assertEquals(2, ConsultationRecord.findAll(context, ConsultationType.CONSULTED_SINGLE_NEWS).size());
        // The swipe also stores a record under key 1 marking that the user knows how to swipe.
        assertNotNull(ConsultationRecord.find(context, 1L, ConsultationType.USER_KNOWS_HOW_TO_SWIPE));
        // re-created from saved state: the same list, on the article swiped to
        NewsDetailsActivity again = newsScreen.recreate().get();
        assertEquals(Arrays.asList(5001L, 5002L, 5004L, 5005L, 5006L), ids(again));
        // Saved state keeps both the list and the swiped-to position 3.
        assertEquals(3, pager(again).getCurrentItem());
    }

    @Test
    public void eachEnvironmentGivesItsList() throws Exception {
        // a push: only the article
        assertEquals(Arrays.asList(5003L), ids(openNews(5003, 0, 0, 0)));
        // the latest two
        assertEquals(Arrays.asList(5001L, 5002L), ids(openNews(5002, 0, 0, 2)));
        // every stored article (the home section's older than a day were purged at launch)
        assertEquals(Arrays.asList(5001L, 5002L, 5003L, 5004L, 5005L, 5006L, 5007L), ids(openNews(5007, 0, 1, 0)));
        // Mon FM: the favourite teams' news
        new FavoriteEntry(20, true, true, ItemType.TEAM).insert(context);
        assertEquals(Arrays.asList(5003L, 5006L), ids(openNews(5003, 0, 4, 0)));
        // a category section (Transferts, 5) and the latest news of any category
        assertEquals(Arrays.asList(5003L, 5007L), ids(openNews(5007, 1, 5, 0)));
        // A limit of 3 cuts the list to its three newest entries.
        assertEquals(Arrays.asList(5001L, 5002L, 5003L), ids(openNews(5003, 1, 0, 3)));
        // the newest articles of a category
        assertEquals(Arrays.asList(5001L, 5002L), ids(openNews(5001, 3, 150, 2)));
        // the ids a team or player page hands on
        Intent intent = new Intent(context, NewsDetailsActivity.class)
                .putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", 5006L)
                .putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", new ArrayList<>(Arrays.asList(5001L, 5006L)))
                .putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 2);
        NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        assertEquals(Arrays.asList(5001L, 5006L), ids(news));
        // 5006 is second in the given array, so the pager opens at index 1.
        assertEquals(1, pager(news).getCurrentItem());
    }

    @Test
    public void swipeTipAfterMoreThanThreeConsultations() throws Exception {
        // 5004 is opened twice, yet only three records result, so a repeated article is not
        // counted again.
        for (long id : new long[] {5002, 5003, 5004, 5004}) {
            assertNull(shadowOf(openNews(id, 0, 1, 0)).getNextStartedActivity());
        }
        assertEquals(3, ConsultationRecord.findAll(context, ConsultationType.CONSULTED_SINGLE_NEWS).size());
        // A fourth distinct article still starts nothing.
        assertNull(shadowOf(openNews(5005, 0, 1, 0)).getNextStartedActivity());
        Activity news = openNews(5006, 0, 1, 0);
        // The tip screen is started on the fifth distinct article, 5006.
        TipsActivity tip = AppRun.follow(news, TipsActivity.class);
        assertEquals(context.getString(R.string.tips_swipe), tip.getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE"));
        // once only
        assertNull(shadowOf(openNews(5003, 0, 1, 0)).getNextStartedActivity());
    }

    @Test
    public void linksToTheArticlesPlayersAndCommentsAtTheirAddresses() throws Exception {
        // Each case lists the article id, its team link, its player link and the address its
        // comments load.
        String[][] cases = {
                {"5003", "Racing Vik", "Diego Santos", "https://www.valsavik.example/actu/santos-prete-au-racing-vik_5003"},
                {"5002", "AS Collines", "Paul Garnier", "https://www.valsavik.example/flash/carton-rouge-pour-as-collines_5002"}};
        for (String[] c : cases) {
            NewsDetailsActivity news = openNews(Long.parseLong(c[0]), 0, 1, 0);
            View page = page(news);
            ViewGroup links = (ViewGroup) page.findViewById(R.id.news_links);
            // The team link is the first child of news_links, and the player link is the third.
            assertEquals(c[1], ((TextView) links.getChildAt(0)).getText().toString());
            links.getChildAt(0).performClick();
            // The started intent's team id is resolved through the stored Team and must name the
            // linked club.
            assertEquals(c[1], Team.findById(context, shadowOf(news).getNextStartedActivity()
                    .getLongExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 0)).name);
            // the player stored with the article: named on the link, his page opens at the first tap
            TextView playerLink = (TextView) links.getChildAt(2);
            assertEquals(c[2], playerLink.getText().toString());
            playerLink.performClick();
            PlayerDetailsActivity player = AppRun.follow(news, PlayerDetailsActivity.class);
            // The player opens directly from the data stored with the article, so the screen does
            // not close itself.
            assertFalse(player.isFinishing());
            assertEquals(c[2], player.getSupportActionBar().getTitle());
            assertEquals(c[1], ((TextView) player.findViewById(R.id.player_team)).getText().toString());

            page.findViewById(R.id.news_comments).performClick();
            AppRun.idleUntil(() -> false, 100);
            // Comments open as a fragment in R.id.container inside the article screen, not as a
            // new activity.
            CommentsFragment comments = (CommentsFragment) news.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(c[3], shadowOf((WebView) comments.getView()).getLastLoadedUrl());
            // While comments are shown, the decor view's tag holds the comments fragment.
            assertSame(comments, news.getWindow().getDecorView().getTag());
            // Back removes the fragment and clears the tag but leaves the article screen open.
            news.onBackPressed();
            AppRun.idleUntil(() -> false, 100);
            assertNull(news.getSupportFragmentManager().findFragmentById(R.id.container));
            assertNull(news.getWindow().getDecorView().getTag());
            assertFalse(news.isFinishing());
        }
    }

    @Test
    public void videoOpensAtItsPositionAndBroadcastsItsId() throws Exception {
        // Clears earlier logs, so the ad failure found below is logged by this screen.
        ShadowLog.clear();
        main.openVideoDetails("v2");
        ActivityController<VideoDetailsActivity> screen = AppRun.followed(main, VideoDetailsActivity.class);
        VideoDetailsActivity video = screen.get();
        AppRun.idleUntil(() -> !broadcasts.isEmpty(), 2000);
        ViewPager pager = (ViewPager) video.findViewById(R.id.pager_videos);
        // Three videos are paged, and v2 opens at index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("v2", ((VideoPagerAdapter) pager.getAdapter()).getItem(1).videoId);
        assertEquals("v2", broadcasts.get(broadcasts.size() - 1).getStringExtra("net.valsavik.mobile.EXTRA_VIDEO_ID"));
        // Opening the video writes one video-details consultation under key 1.
        assertEquals(1, ConsultationRecord.find(context, 1L, ConsultationType.CONSULTED_VIDEO_DETAILS).count);
        pager.setCurrentItem(2);
        // Earlier broadcasts stay in the list, so the wait checks that the last one names v3.
        AppRun.idleUntil(() -> "v3".equals(broadcasts.get(broadcasts.size() - 1).getStringExtra("net.valsavik.mobile.EXTRA_VIDEO_ID")), 2000);
        assertEquals("v3", broadcasts.get(broadcasts.size() - 1).getStringExtra("net.valsavik.mobile.EXTRA_VIDEO_ID"));
        // the banner's request reached its ad view, which has no ad here
        String failed = "ad " + context.getString(R.string.dfp_hp_overlay) + " failed to load, error 3";
        assertTrue(ShadowLog.getLogsForTag("FM-MOBILE").stream().anyMatch(log -> failed.equals(log.msg)));
        // The re-created screen keeps the position it was swiped to.
        assertEquals(2, ((ViewPager) screen.recreate().get().findViewById(R.id.pager_videos)).getCurrentItem());
    }
}
