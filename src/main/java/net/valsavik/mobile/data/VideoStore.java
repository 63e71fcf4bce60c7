/*
 * Maps a video list to and from the video_store table: insert writes its type by name and its
 * video ids as JSON text, and read parses them back with PushType.valueOf and readStrings.
 * findByType selects every stored list of one kind.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.data.types.PushType;

import java.util.ArrayList;

/**
 * A list of videos of one kind (a playlist, ...), with the ids of its VideoItems. Stored in the
 * "video_store" table.
 */
public class VideoStore {

    public static final String TABLE = "video_store";

    public String id;
    public PushType type;
    public String title;
    public String imageUrl;
    /**
     * String ids, matching VideoItem.videoId, so they are read with readStrings rather than
     * readIds.
     */
    public ArrayList<String> videoIds = new ArrayList<>();

    /** The stored video lists of the given kind. */
    public static ArrayList<VideoStore> findByType(Context context, PushType type) {
        return ArticleDatabase.query(context, TABLE, VideoStore::read, "type=?", new String[] {type.name()},
                null, null);
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        // name() gives the upper-case constant, which valueOf in read expects; toString() would
        // give the lower-case word and fail to read back.
        values.put("type", type.name());
        values.put("title", title);
        values.put("image_url", imageUrl);
        values.put("video_ids", ArticleDatabase.toJson(videoIds));
        ArticleDatabase.save(context, TABLE, values);
    }

    private static VideoStore read(Cursor cursor) {
        VideoStore store = new VideoStore();
        store.id = ArticleDatabase.readString(cursor, "id");
        store.type = PushType.valueOf(ArticleDatabase.readString(cursor, "type"));
        store.title = ArticleDatabase.readString(cursor, "title");
        store.imageUrl = ArticleDatabase.readString(cursor, "image_url");
        store.videoIds = ArticleDatabase.readStrings(cursor, "video_ids");
        return store;
    }
}
