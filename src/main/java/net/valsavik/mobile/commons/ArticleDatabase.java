/*
 * Owns the single SQLite file that every stored entity goes through, and offers static helpers so
 * entity classes never touch the helper directly. save, update and delete write rows; query walks
 * a cursor through a RowReader into a list; the read methods pull typed values and JSON id arrays
 * out of the current row. The tables come from the TABLES strings: they are created on first open,
 * and all are dropped and recreated when the schema version changes. The helpers take a Context
 * only to reach the shared instance.
 */
package net.valsavik.mobile.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's one SQLite database, with a table per entity of {@code net.valsavik.mobile.data}.
 * Lists of ids are kept as JSON arrays, nested content that is only shown (events, lineups,
 * stats, rounds, ranking...) as the JSON text the backend sends.
 */
public class ArticleDatabase extends SQLiteOpenHelper {

    /** Reads one entity from the current row of a cursor. */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    /**
     * Each string is the text that follows CREATE TABLE, so it must start with the table's name
     * followed by a space. onUpgrade cuts the name out at that first space.
     */
    private static final String[] TABLES = {
            "article (id INTEGER PRIMARY KEY, article_id INTEGER, title TEXT, summary TEXT, author TEXT, body TEXT,"
                    + " image_url TEXT, published_at INTEGER, type TEXT, category INTEGER, team_ids TEXT, player_ids TEXT,"
                    + " url TEXT, is_read INTEGER)",
            "consultation_record (id INTEGER, type TEXT, timestamp INTEGER, count INTEGER, PRIMARY KEY (id, type))",
            "favorite_entry (id INTEGER, type TEXT, push INTEGER, enabled INTEGER, PRIMARY KEY (id, type))",
            "match_store (id INTEGER PRIMARY KEY, championship_id INTEGER, round_id INTEGER, home_team_id INTEGER,"
                    + " away_team_id INTEGER, home_team_name TEXT, away_team_name TEXT, home_team_code TEXT,"
                    + " away_team_code TEXT, home_team_logo TEXT, away_team_logo TEXT, home_score INTEGER,"
                    + " away_score INTEGER, status TEXT, minute INTEGER, is_live INTEGER, date INTEGER,"
                    + " events TEXT, lineups TEXT, stats TEXT)",
            "player (id INTEGER PRIMARY KEY, name TEXT, nationality TEXT, team_id INTEGER, team_name TEXT,"
                    + " team_logo_url TEXT, photo_url TEXT, infos TEXT, stats TEXT, transfers TEXT,"
                    + " result_ids TEXT, article_ids TEXT)",
            "team (id INTEGER PRIMARY KEY, name TEXT, logo_url TEXT, website_url TEXT, championship_id INTEGER, infos TEXT,"
                    + " player_ids TEXT, result_ids TEXT, article_ids TEXT)",
            "championship (id INTEGER PRIMARY KEY, name TEXT, logo_url TEXT, rounds TEXT, ranking TEXT, team_ids TEXT)",
            "video_item (video_id TEXT PRIMARY KEY, title TEXT, url TEXT, image_url TEXT, published_at INTEGER,"
                    + " type TEXT)",
            "video_store (id TEXT, type TEXT, title TEXT, image_url TEXT, video_ids TEXT, PRIMARY KEY (id, type))",
            "menu_config (id INTEGER PRIMARY KEY, key TEXT, title TEXT, position INTEGER)"
    };

    private static ArticleDatabase instance;

    private final Context context;

    private ArticleDatabase(Context context) {
        // This is version 1. Raising it makes onUpgrade drop and recreate every table, which loses
        // all stored rows.
        super(context, "valsavik.db", null, 1);
        this.context = context;
    }

    /** The helper of the running application; with a null context, the one already made. */
    public static synchronized ArticleDatabase getInstance(Context context) {
        // A new helper is made on first use, or when the caller's application context is a
        // different object from the stored one. A null context skips this check and returns
        // whatever instance exists, which is null if none was ever made.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new ArticleDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // For example, "article (id INTEGER ..." is cut at the first space to give "article",
            // the table to drop.
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        onCreate(db);
    }

    /** Deletes the rows of {@code table} that match {@code where} (all rows for null). */
    public static void deleteWhere(String table, String where) {
        // This passes a null context, so it needs an instance made earlier by a call with a
        // context. A null where deletes every row.
        getInstance(null).getWritableDatabase().delete(table, where, null);
    }

    public static void delete(Context context, String table, String where, String... args) {
        getInstance(context).getWritableDatabase().delete(table, where, args);
    }

    /** Inserts the row, replacing the one stored under the same key. */
    public static void save(Context context, String table, ContentValues values) {
        // CONFLICT_REPLACE removes any row with the same primary key, single or composite such as
        // (id, type), before inserting. Saving again therefore overwrites the row rather than
        // failing.
        getInstance(context).getWritableDatabase()
                .insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void update(Context context, String table, ContentValues values, String where, String... args) {
        getInstance(context).getWritableDatabase().update(table, values, where, args);
    }

    public static <T> ArrayList<T> query(Context context, String table, RowReader<T> reader, String where,
            String[] args, String orderBy, String limit) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = getInstance(context).getReadableDatabase()
                .query(table, null, where, args, null, null, orderBy, limit);
        // The cursor is closed in finally, even when the reader throws. orderBy and limit go to
        // SQLite as written, with limit being a number in text such as "10".
        try {
            while (cursor.moveToNext()) {
                rows.add(reader.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static <T> T first(ArrayList<T> rows) {
        // Returns null for an empty list, which is what the single-row lookups give when nothing
        // matches.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** "{@code column} IN (?,?...)", one placeholder per value; {@link #toArgs} gives the values. */
    public static String inList(String column, List<?> values) {
        // For example, three values give "id IN (?,?,?)". toArgs must be passed the same list so
        // that the placeholders and arguments line up.
        return column + " IN (" + TextUtils.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }

    public static String[] toArgs(List<?> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            // The list's order is kept and each value becomes its text form, so 42L becomes "42".
            args[i] = String.valueOf(values.get(i));
        }
        return args;
    }

    public static String toJson(List<?> values) {
        // A null list is stored as NULL, which readStrings treats as an empty array.
        return values == null ? null : new JSONArray(values).toString();
    }

    public static String readString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long readLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static int readInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static boolean readBoolean(Cursor cursor, String column) {
        return readInt(cursor, column) != 0;
    }

    /** The JSON array of ids in {@code column}, empty when there is none. */
    public static ArrayList<Long> readIds(Cursor cursor, String column) {
        ArrayList<Long> ids = new ArrayList<>();
        for (String id : readStrings(cursor, column)) {
            // Each element must be numeric text; a non-numeric one throws NumberFormatException.
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    public static ArrayList<String> readStrings(Cursor cursor, String column) {
        ArrayList<String> values = new ArrayList<>();
        String json = readString(cursor, column);
        try {
            // A NULL column reads as an empty array. On a parse failure the trace is printed and
            // the values read before it are returned.
            JSONArray array = new JSONArray(json == null ? "[]" : json);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }
}
