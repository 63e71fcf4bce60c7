/*
 * Maps a team to and from the team table, keeping its squad, results and articles as id lists that
 * insert writes as JSON text and read parses back with readIds. Lookups by id, by a list of ids or
 * by championship all share the private query, so every list comes back sorted by name; findById
 * keeps the first row only.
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
 * A team, stored in the "team" table, with the ids of its squad, results and articles.
 */
public class Team {

    public static final String TABLE = "team";

    public long id;
    public String name;
    public String logoUrl;
    public String websiteUrl;
    public long championshipId;
    /** The infos tab's content, the backend's JSON text. */
    public String infos;
    /**
     * The three id lists start empty so a team built from a partial answer can be inserted; read
     * overwrites them with what the row holds.
     */
    public ArrayList<Long> playerIds = new ArrayList<>();
    public ArrayList<Long> resultIds = new ArrayList<>();
    public ArrayList<Long> articleIds = new ArrayList<>();

    public static Team findById(Context context, long id) {
        return ArticleDatabase.first(query(context, "id=?", new String[] {String.valueOf(id)}));
    }

    public static ArrayList<Team> findByIds(Context context, List<?> ids) {
        // Ids with no stored team are left out, so the list can be shorter than ids.
        return query(context, ArticleDatabase.inList("id", ids), ArticleDatabase.toArgs(ids));
    }

    public static ArrayList<Team> findByChampionship(Context context, long championshipId) {
        // Matches the team's single championship_id column, so a team shows up under the
        // championship last stored for it only.
        return query(context, "championship_id=?", new String[] {String.valueOf(championshipId)});
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("logo_url", logoUrl);
        values.put("website_url", websiteUrl);
        values.put("championship_id", championshipId);
        values.put("infos", infos);
        values.put("player_ids", ArticleDatabase.toJson(playerIds));
        values.put("result_ids", ArticleDatabase.toJson(resultIds));
        values.put("article_ids", ArticleDatabase.toJson(articleIds));
        ArticleDatabase.save(context, TABLE, values);
    }

    private static ArrayList<Team> query(Context context, String where, String[] args) {
        // Orders by name; the last argument, the limit, stays null.
        return ArticleDatabase.query(context, TABLE, Team::read, where, args, "name", null);
    }

    private static Team read(Cursor cursor) {
        Team team = new Team();
        team.id = readLong(cursor, "id");
        team.name = readString(cursor, "name");
        team.logoUrl = readString(cursor, "logo_url");
        team.websiteUrl = readString(cursor, "website_url");
        team.championshipId = readLong(cursor, "championship_id");
        team.infos = readString(cursor, "infos");
        team.playerIds = readIds(cursor, "player_ids");
        team.resultIds = readIds(cursor, "result_ids");
        team.articleIds = readIds(cursor, "article_ids");
        return team;
    }
}
