/*
 * Maps a video to and from the video_item table, keyed by its string videoId. insert writes each
 * field as a column and read restores them; findById and getLatest both go through the private
 * query, which sorts by publication time, newest first, and passes an optional row limit.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;

import java.util.ArrayList;

import static net.valsavik.mobile.commons.ArticleDatabase.readLong;
import static net.valsavik.mobile.commons.ArticleDatabase.readString;

/**
 * A video, stored in the "video_item" table. Lists come newest first.
 */
public class VideoItem {

    public static final String TABLE = "video_item";

    public String videoId;
    public String title;
    /** The page or embed URL that plays the video. */
    public String url;
    public String imageUrl;
    /** Publication time in ms. */
    public long publishedAt;
    public String type;

    public static VideoItem findById(Context context, String videoId) {
        // No limit is passed; first keeps the row found for this id.
        return ArticleDatabase.first(query(context, "video_id=?", new String[] {videoId}, null));
    }

    /** The {@code count} latest videos. */
    public static ArrayList<VideoItem> getLatest(Context context, int count) {
        // The count becomes SQL LIMIT text; with count 5 and twelve rows, the five with the
        // largest publishedAt come back.
        return query(context, null, null, String.valueOf(count));
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("title", title);
        values.put("url", url);
        values.put("image_url", imageUrl);
        values.put("published_at", publishedAt);
        values.put("type", type);
        ArticleDatabase.save(context, TABLE, values);
    }

    private static ArrayList<VideoItem> query(Context context, String where, String[] args, String limit) {
        // DESC puts the largest publishedAt first, which is what lets a limit keep the latest
        // rows.
        return ArticleDatabase.query(context, TABLE, VideoItem::read, where, args, "published_at DESC", limit);
    }

    private static VideoItem read(Cursor cursor) {
        VideoItem video = new VideoItem();
        video.videoId = readString(cursor, "video_id");
        video.title = readString(cursor, "title");
        video.url = readString(cursor, "url");
        video.imageUrl = readString(cursor, "image_url");
        video.publishedAt = readLong(cursor, "published_at");
        video.type = readString(cursor, "type");
        return video;
    }
}
