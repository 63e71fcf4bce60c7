/*
 * Maps one championship to and from a row of the championship table: insert flattens the fields
 * into ContentValues, with the team id list turned into JSON text, and read rebuilds an object
 * from a cursor row, parsing that text back into ids. Both lookups go through the private query,
 * which sorts by id, and load keeps just the first row of an id match.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;

import java.util.ArrayList;

import static net.valsavik.mobile.commons.ArticleDatabase.readIds;
import static net.valsavik.mobile.commons.ArticleDatabase.readLong;
import static net.valsavik.mobile.commons.ArticleDatabase.readString;

/**
 * A championship, stored in the "championship" table. Rounds (each with its match ids) and the
 * ranking are the backend's JSON text.
 */
public class Championship {

    public static final String TABLE = "championship";

    public long id;
    public String name;
    public String logoUrl;
    public String rounds;
    public String ranking;
    /**
     * Starts empty rather than null, so a championship built in code has a list to write before
     * any team is set; read replaces it with the list the row holds.
     */
    public ArrayList<Long> teamIds = new ArrayList<>();

    public static Championship load(Context context, long id) {
        return ArticleDatabase.first(query(context, "id=?", new String[] {String.valueOf(id)}));
    }

    public static ArrayList<Championship> findAll(Context context) {
        return query(context, null, null);
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("logo_url", logoUrl);
        values.put("rounds", rounds);
        values.put("ranking", ranking);
        values.put("team_ids", ArticleDatabase.toJson(teamIds));
        ArticleDatabase.save(context, TABLE, values);
    }

    private static ArrayList<Championship> query(Context context, String where, String[] args) {
        // Null where and args select every row; "id" is the sort order and the last argument, the
        // limit, is left null.
        return ArticleDatabase.query(context, TABLE, Championship::read, where, args, "id", null);
    }

    private static Championship read(Cursor cursor) {
        Championship championship = new Championship();
        championship.id = readLong(cursor, "id");
        championship.name = readString(cursor, "name");
        championship.logoUrl = readString(cursor, "logo_url");
        championship.rounds = readString(cursor, "rounds");
        championship.ranking = readString(cursor, "ranking");
        championship.teamIds = readIds(cursor, "team_ids");
        return championship;
    }
}
