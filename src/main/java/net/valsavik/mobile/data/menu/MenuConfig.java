package net.valsavik.mobile.data.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;

import java.util.ArrayList;

/**
 * A section of the app config's menu (home, myfm, live, videos, a category...), stored in the
 * "menu_config" table. {@code key} names the section, {@code title} is what the app shows.
 */
public class MenuConfig {

    public static final String TABLE = "menu_config";

    public long id;
    public String key;
    public String title;
    public int position;

    /** The sections in menu order. */
    public static ArrayList<MenuConfig> load(Context context) {
        return ArticleDatabase.query(context, TABLE, MenuConfig::read, null, null, "position", null);
    }

    /** The section whose key is {@code name}, ignoring case; null if the config has none. */
    public static MenuConfig findByName(Context context, String name) {
        return ArticleDatabase.first(ArticleDatabase.query(context, TABLE, MenuConfig::read,
                "key=? COLLATE NOCASE", new String[] {name}, null, null));
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("key", key);
        values.put("title", title);
        values.put("position", position);
        ArticleDatabase.save(context, TABLE, values);
    }

    private static MenuConfig read(Cursor cursor) {
        MenuConfig config = new MenuConfig();
        config.id = ArticleDatabase.readLong(cursor, "id");
        config.key = ArticleDatabase.readString(cursor, "key");
        config.title = ArticleDatabase.readString(cursor, "title");
        config.position = ArticleDatabase.readInt(cursor, "position");
        return config;
    }
}
