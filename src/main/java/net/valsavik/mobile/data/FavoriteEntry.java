/*
 * Persists followed players and teams as rows of favorite_entry keyed by id and type, with push
 * and enabled stored as booleans. Writes share the column mapping in values(); update and delete
 * target the id and type pair, while find looks up by id alone and findAll by type. read turns a
 * row back into an entry, converting the stored type name with ItemType.valueOf.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.data.types.ItemType;

import java.util.ArrayList;

/**
 * A team or player followed in Mon FM, with its push setting. Stored in "favorite_entry".
 */
public class FavoriteEntry {

    public static final String TABLE = "favorite_entry";

    public long id;
    /** Whether pushes about the item are wanted. */
    public boolean push;
    public boolean enabled;
    public ItemType type;

    public FavoriteEntry(long id, boolean push, boolean enabled, ItemType type) {
        this.id = id;
        this.push = push;
        this.enabled = enabled;
        this.type = type;
    }

    public static FavoriteEntry find(Context context, long id) {
        // Filters on id only, so if a player and a team share an id, either row may come back
        // first.
        return ArticleDatabase.first(ArticleDatabase.query(context, TABLE, FavoriteEntry::read, "id=?",
                new String[] {String.valueOf(id)}, null, null));
    }

    public static ArrayList<FavoriteEntry> findAll(Context context, ItemType type) {
        return ArticleDatabase.query(context, TABLE, FavoriteEntry::read, "type=?", new String[] {type.name()},
                null, null);
    }

    public void insert(Context context) {
        ArticleDatabase.save(context, TABLE, values());
    }

    public void update(Context context) {
        ArticleDatabase.update(context, TABLE, values(), "id=? AND type=?", String.valueOf(id), type.name());
    }

    public void delete(Context context) {
        // Deletes by id and type, so removing a followed team leaves a player with the same id in
        // place.
        ArticleDatabase.delete(context, TABLE, "id=? AND type=?", String.valueOf(id), type.name());
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("type", type.name());
        values.put("push", push);
        values.put("enabled", enabled);
        return values;
    }

    private static FavoriteEntry read(Cursor cursor) {
        return new FavoriteEntry(ArticleDatabase.readLong(cursor, "id"), ArticleDatabase.readBoolean(cursor, "push"),
                ArticleDatabase.readBoolean(cursor, "enabled"),
                ItemType.valueOf(ArticleDatabase.readString(cursor, "type")));
    }
}
