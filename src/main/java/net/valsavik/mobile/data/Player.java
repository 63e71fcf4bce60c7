/*
 * Maps a player to and from the player table. insert writes the scalar fields as columns and the
 * result and article id lists as JSON text; read parses them back through readIds. findById and
 * findByIds both go through the private query, which sorts by name, with findById keeping only the
 * first row.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;

import java.util.ArrayList;
import java.util.List;

import static net.valsavik.mobile.commons.ArticleDatabase.readIds;
import static net.valsavik.mobile.commons.ArticleDatabase.readLong;
import static net.valsavik.mobile.commons.ArticleDatabase.readString;

/**
 * A player, stored in the "player" table. Infos, stats and transfers are the backend's JSON text.
 */
public class Player {

    public static final String TABLE = "player";

    public long id;
    public String name;
    public String nationality;
    public long teamId;
    public String teamName;
    public String teamLogoUrl;
    public String photoUrl;
    public String infos;
    public String stats;
    public String transfers;
    /**
     * Both lists start empty so a new player has lists to write before any ids are set; read
     * replaces them with the stored ones.
     */
    public ArrayList<Long> resultIds = new ArrayList<>();
    public ArrayList<Long> articleIds = new ArrayList<>();

    public static Player findById(Context context, long id) {
        return ArticleDatabase.first(query(context, "id=?", new String[] {String.valueOf(id)}));
    }

    public static ArrayList<Player> findByIds(Context context, List<?> ids) {
        // Placeholders and arguments come from the same ids list, so they line up; the result is
        // sorted by name, so it need not follow the order of ids, and ids absent from the table
        // are simply missing.
        return query(context, ArticleDatabase.inList("id", ids), ArticleDatabase.toArgs(ids));
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("nationality", nationality);
        values.put("team_id", teamId);
        values.put("team_name", teamName);
        values.put("team_logo_url", teamLogoUrl);
        values.put("photo_url", photoUrl);
        values.put("infos", infos);
        values.put("stats", stats);
        values.put("transfers", transfers);
        values.put("result_ids", ArticleDatabase.toJson(resultIds));
        values.put("article_ids", ArticleDatabase.toJson(articleIds));
        ArticleDatabase.save(context, TABLE, values);
    }

    private static ArrayList<Player> query(Context context, String where, String[] args) {
        // Sorts on name, so two lookups of the same ids give the same order; the limit stays null.
        return ArticleDatabase.query(context, TABLE, Player::read, where, args, "name", null);
    }

    private static Player read(Cursor cursor) {
        Player player = new Player();
        player.id = readLong(cursor, "id");
        player.name = readString(cursor, "name");
        player.nationality = readString(cursor, "nationality");
        player.teamId = readLong(cursor, "team_id");
        player.teamName = readString(cursor, "team_name");
        player.teamLogoUrl = readString(cursor, "team_logo_url");
        player.photoUrl = readString(cursor, "photo_url");
        player.infos = readString(cursor, "infos");
        player.stats = readString(cursor, "stats");
        player.transfers = readString(cursor, "transfers");
        player.resultIds = readIds(cursor, "result_ids");
        player.articleIds = readIds(cursor, "article_ids");
        return player;
    }
}
