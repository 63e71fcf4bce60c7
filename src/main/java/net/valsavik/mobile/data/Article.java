/*
 * Maps articles to and from rows of the article table. insert writes every field, read rebuilds an
 * Article from a cursor row, and all the static finders go through one private query ordered by
 * publication time, newest first. Team and player id lists are kept as JSON arrays, and
 * getFavoritesNews matches them in memory against the favourite entries.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.NewsType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static net.valsavik.mobile.commons.ArticleDatabase.readBoolean;
import static net.valsavik.mobile.commons.ArticleDatabase.readLong;
import static net.valsavik.mobile.commons.ArticleDatabase.readString;

/**
 * A news or flash article, stored in the "article" table. Lists come newest first.
 */
public class Article {

    public static final String TABLE = "article";
    /**
     * This order is applied to every query here, so limits such as getLatestNews's count keep the
     * newest rows.
     */
    private static final String NEWEST_FIRST = "published_at DESC";

    public long id;
    public long articleId;
    public String title;
    public String summary;
    public String author;
    /** The article's HTML. */
    public String body;
    public String imageUrl;
    /** Publication time in ms. */
    public long publishedAt;
    public NewsType type;
    /** Id of the menu section (MenuConfig) the article is listed in. */
    public long category;
    public ArrayList<Long> teamIds = new ArrayList<>();
    public ArrayList<Long> playerIds = new ArrayList<>();
    public String url;
    public boolean read;

    public String getTitle() {
        return title;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public NewsType getType() {
        return type;
    }

    public static Article findById(Context context, long id) {
        // Returns null when no row has this id.
        return ArticleDatabase.first(query(context, "id=?", new String[] {String.valueOf(id)}, null));
    }

    public static ArrayList<Article> findByIds(Context context, List<?> ids) {
        // The ids may be of any type whose String.valueOf matches the stored id. Results come
        // newest first, not in the order of the ids.
        return query(context, ArticleDatabase.inList("id", ids), ArticleDatabase.toArgs(ids), null);
    }

    public static ArrayList<Article> getAllNews(Context context) {
        return query(context, null, null, null);
    }

    public static ArrayList<Article> getLatestNews(Context context, int count) {
        // The count becomes SQLite's LIMIT. With newest-first ordering, a count of 5 gives the
        // five most recently published articles.
        return query(context, null, null, String.valueOf(count));
    }

    public static ArrayList<Article> getNewsByCategory(Context context, long category) {
        return query(context, "category=?", new String[] {String.valueOf(category)}, null);
    }

    /** The articles of the favourite teams and players published after {@code since} (ms). */
    public static ArrayList<Article> getFavoritesNews(Context context, long since) {
        ArrayList<Long> teams = new ArrayList<>();
        ArrayList<Long> players = new ArrayList<>();
        for (FavoriteEntry favorite : FavoriteEntry.findAll(context, ItemType.TEAM)) {
            teams.add(favorite.id);
        }
        for (FavoriteEntry favorite : FavoriteEntry.findAll(context, ItemType.PLAYER)) {
            players.add(favorite.id);
        }
        ArrayList<Article> news = new ArrayList<>();
        // Only articles strictly newer than since are read. Each is kept when it shares at least
        // one team or one player with the favourites. For example, teamIds [3, 7] with favourite
        // teams [7] is kept, while teamIds [3] with no favourite player among its players is
        // dropped.
        for (Article article : query(context, "published_at>?", new String[] {String.valueOf(since)}, null)) {
            if (!Collections.disjoint(article.teamIds, teams) || !Collections.disjoint(article.playerIds, players)) {
                news.add(article);
            }
        }
        return news;
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("article_id", articleId);
        values.put("title", title);
        values.put("summary", summary);
        values.put("author", author);
        values.put("body", body);
        values.put("image_url", imageUrl);
        values.put("published_at", publishedAt);
        // The enum is stored by its name and read back with valueOf, so renaming a NewsType
        // constant breaks reading rows that are already stored.
        values.put("type", type == null ? null : type.name());
        values.put("category", category);
        values.put("team_ids", ArticleDatabase.toJson(teamIds));
        values.put("player_ids", ArticleDatabase.toJson(playerIds));
        values.put("url", url);
        values.put("is_read", read);
        // save replaces any row with the same id, so inserting an article again updates it.
        ArticleDatabase.save(context, TABLE, values);
    }

    public void markAsRead() {
        // The field changes first, then the row. The update passes a null context, so the database
        // instance must already exist.
        read = true;
        ContentValues values = new ContentValues();
        values.put("is_read", true);
        ArticleDatabase.update(null, TABLE, values, "id=?", String.valueOf(id));
    }

    private static ArrayList<Article> query(Context context, String where, String[] args, String limit) {
        return ArticleDatabase.query(context, TABLE, Article::read, where, args, NEWEST_FIRST, limit);
    }

    private static Article read(Cursor cursor) {
        Article article = new Article();
        article.id = readLong(cursor, "id");
        article.articleId = readLong(cursor, "article_id");
        article.title = readString(cursor, "title");
        article.summary = readString(cursor, "summary");
        article.author = readString(cursor, "author");
        article.body = readString(cursor, "body");
        article.imageUrl = readString(cursor, "image_url");
        article.publishedAt = readLong(cursor, "published_at");
        String type = readString(cursor, "type");
        // A stored name that NewsType lacks makes valueOf throw IllegalArgumentException. A NULL
        // type stays null.
        article.type = type == null ? null : NewsType.valueOf(type);
        article.category = readLong(cursor, "category");
        article.teamIds = ArticleDatabase.readIds(cursor, "team_ids");
        article.playerIds = ArticleDatabase.readIds(cursor, "player_ids");
        article.url = readString(cursor, "url");
        // is_read holds 1 or 0 because booleans are bound as integers; any non-zero value reads as
        // true.
        article.read = readBoolean(cursor, "is_read");
        return article;
    }
}
