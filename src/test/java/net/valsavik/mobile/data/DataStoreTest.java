/*
 * Checks the app's stored records in SQLite through their own insert, find, update and delete
 * calls on Robolectric's application context. The records covered are consultation counters keyed
 * by id and type, favourites, articles with their query order and a one-day purge, live match and
 * favourite-news counts, and menu sections ordered by position. Small helpers build articles and
 * menu sections and reduce article lists to their ids for comparison.
 */
package net.valsavik.mobile.data;

import android.app.Application;
import android.content.Context;

import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.data.db.CounterHelper;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.NewsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stored data the jobs rest on, in the app's real SQLite database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreTest {

    private static final long HOUR = 3600 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One clock reading per test instance, so offsets such as now - HOUR keep their order relative
     * to each other.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void consultationCountersAreKeptPerIdAndType() {
        // Count 1 stored under id 1 and the live type. The two lookups after it differ only in
        // type or only in id, and must find nothing.
        new ConsultationRecord(1L, now, 1, ConsultationType.CONSULTED_LIVES).insert(context);
        ConsultationRecord record = ConsultationRecord.find(context, 1L, ConsultationType.CONSULTED_LIVES);
        assertEquals(1, record.count);
        assertNull(ConsultationRecord.find(context, 1L, ConsultationType.USER_KNOWS_HOW_TO_SWIPE));
        assertNull(ConsultationRecord.find(context, 2L, ConsultationType.CONSULTED_LIVES));

        // The count is changed on the instance find returned; update writes it back, and a fresh
        // find reads 2.
        record.count++;
        record.update(context);
        assertEquals(2, ConsultationRecord.find(context, 1L, ConsultationType.CONSULTED_LIVES).count);

        // one row per id and type: inserting the same key again replaces it
        for (long newsId : new long[] {5L, 6L, 6L}) {
            new ConsultationRecord(newsId, now, 1, ConsultationType.CONSULTED_SINGLE_NEWS).insert(context);
        }
        assertEquals(2, ConsultationRecord.findAll(context, ConsultationType.CONSULTED_SINGLE_NEWS).size());
        // Inserts under another type leave the earlier live record as it was.
        assertEquals(1, ConsultationRecord.findAll(context, ConsultationType.CONSULTED_LIVES).size());
    }

    @Test
    public void favouritesAreAddedFoundAndRemoved() {
        // Found by id alone, with its type kept; id 8 was never inserted.
        new FavoriteEntry(7L, true, true, ItemType.TEAM).insert(context);
        FavoriteEntry entry = FavoriteEntry.find(context, 7L);
        assertNotNull(entry);
        assertEquals(ItemType.TEAM, entry.type);
        assertNull(FavoriteEntry.find(context, 8L));

        entry.delete(context);
        assertNull(FavoriteEntry.find(context, 7L));
    }

    @Test
    public void articleQueriesAndThePurgeOfDayOldArticles() {
        // Articles 1 and 2 are in category 150, published an hour and two days ago; article 3 is
        // in category 4, published now.
        article(1L, 150L, now - HOUR, 0L);
        article(2L, 150L, now - 48 * HOUR, 0L);
        article(3L, 4L, now, 0L);

        // Results come newest first, not in the order of the ids asked for: [1, 3] gives [3, 1].
        assertEquals(Arrays.asList(3L, 1L), ids(Article.findByIds(context, new ArrayList<>(Arrays.asList(1L, 3L)))));
        assertEquals(Arrays.asList(1L, 2L), ids(Article.getNewsByCategory(context, 150)));
        // A limit of 2 over all three articles, newest first, leaves out article 2.
        assertEquals(Arrays.asList(3L, 1L), ids(Article.getLatestNews(context, 2)));
        assertEquals(3, Article.getAllNews(context).size());

        // Reading the article again shows the read flag was stored, not only set on the instance.
        Article.findById(context, 1L).markAsRead();
        assertTrue(Article.findById(context, 1L).read);

        // SplashActivity's rule on GET_HOME_CONTENT: articles older than a day are deleted
        Calendar cal = Calendar.getInstance();
        // The cutoff is one calendar day before now: article 2, two days old, is deleted and
        // article 1, an hour old, stays.
        cal.add(Calendar.DATE, -1);
        long lastPublishedAt = cal.getTimeInMillis();
        for (Article article : Article.getNewsByCategory(context, 150)) {
            // Deletion is a raw where clause on the id, done only while ArticleDatabase has an
            // instance.
            if (article.getPublishedAt() < lastPublishedAt && ArticleDatabase.getInstance(context) != null) {
                ArticleDatabase.deleteWhere("article", "`id`=" + article.id);
            }
        }
        assertEquals(Arrays.asList(3L, 1L), ids(Article.getAllNews(context)));
    }

    @Test
    public void liveCountAndMonFmBadgeCount() {
        for (long id = 1; id <= 3; id++) {
            MatchStore match = new MatchStore();
            match.id = id;
            // Match 2 is not live, so 2 of the 3 are counted.
            match.isLive = id != 2;
            match.insert(context);
        }
        assertEquals(2, MatchStore.getLiveCount(context));

        new FavoriteEntry(7L, true, true, ItemType.TEAM).insert(context);
        new FavoriteEntry(9L, true, true, ItemType.PLAYER).insert(context);
        article(1L, 1L, now - HOUR, 0L, 8L, 7L);   // another team and a favourite team, new
        article(2L, 1L, now - HOUR, 9L);           // favourite player, new
        article(3L, 1L, now - HOUR, 0L, 8L);       // another team
        article(4L, 1L, now - 5 * HOUR, 0L, 7L);   // favourite team, before the last visit
        // getCount takes seconds: with now = 10 000 000 ms, (10 000 000 - 7 200 000) / 1000 gives
        // 2800. Articles 1 and 2 pass, so the count is 2.
        int lastVisitSeconds = (int) ((now - 2 * HOUR) / 1000);
        assertEquals(2, CounterHelper.getCount(context, lastVisitSeconds));
    }

    @Test
    public void menuSectionsComeInOrderAndAreFoundByKeyIgnoringCase() {
        // Inserted out of position order; load still returns position 0, "home", first.
        menu(2L, "live", 1);
        menu(1L, "home", 0);
        assertEquals("home", MenuConfig.load(context).get(0).key);
        // "LIVE" finds the "live" section, id 2; a key never inserted gives null.
        assertEquals(2L, MenuConfig.findByName(context, "LIVE").id);
        assertNull(MenuConfig.findByName(context, "videos"));
    }

    /**
     * Builds a news article whose articleId equals its id; playerId 0 adds no player, and teamIds
     * may be empty.
     */
    private void article(long id, long category, long publishedAt, long playerId, Long... teamIds) {
        Article article = new Article();
        article.id = id;
        article.articleId = id;
        article.category = category;
        article.publishedAt = publishedAt;
        article.type = NewsType.NEWS;
        article.teamIds.addAll(Arrays.asList(teamIds));
        if (playerId > 0) {
            article.playerIds.add(playerId);
        }
        article.insert(context);
    }

    private void menu(long id, String key, int position) {
        MenuConfig config = new MenuConfig();
        config.id = id;
        config.key = key;
        config.title = key;
        config.position = position;
        config.insert(context);
    }

    /**
     * Keeps the query's order, which the list assertions compare.
     */
    private static ArrayList<Long> ids(ArrayList<Article> articles) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Article article : articles) {
            ids.add(article.id);
        }
        return ids;
    }
}
