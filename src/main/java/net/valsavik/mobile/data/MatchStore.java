/*
 * Holds one match and moves it between fields and the match_store table: insert writes every field
 * as a column, read restores them, and each finder goes through the private query, which sorts by
 * kick-off date. Events, lineups and stats stay raw JSON text here; only getTimelineEvents parses
 * events, turning each entry into a TimelineEvent whose side comes from comparing its team id with
 * homeTeamId. Live state is stored as a flag, so getLiveCount can filter on it in SQL.
 */
package net.valsavik.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.valsavik.mobile.commons.ArticleDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static net.valsavik.mobile.commons.ArticleDatabase.readBoolean;
import static net.valsavik.mobile.commons.ArticleDatabase.readInt;
import static net.valsavik.mobile.commons.ArticleDatabase.readLong;
import static net.valsavik.mobile.commons.ArticleDatabase.readString;

/**
 * A match, stored in the "match_store" table. Events, lineups and stats are the backend's JSON
 * text; events is an array of {"minute", "type", "team_id", "player_id"}.
 */
public class MatchStore {

    public static final String TABLE = "match_store";

    public long id;
    public long championshipId;
    public long roundId;
    public long homeTeamId;
    public long awayTeamId;
    public String homeTeamName;
    public String awayTeamName;
    public String homeTeamCode;
    public String awayTeamCode;
    public String homeTeamLogo;
    public String awayTeamLogo;
    public int homeScore;
    public int awayScore;
    public String status;
    public int minute;
    /**
     * getLiveCount filters on is_live=1, which relies on a true value being stored as 1.
     */
    public boolean isLive;
    /** Kick-off time in ms. */
    public long date;
    public String events;
    public String lineups;
    public String stats;

    public String getAwayTeamCode() {
        return awayTeamCode;
    }

    public static MatchStore findById(Context context, long id) {
        return ArticleDatabase.first(query(context, "id=?", new String[] {String.valueOf(id)}));
    }

    public static ArrayList<MatchStore> findByIds(Context context, List<?> ids) {
        // The IN clause and its arguments are both built from ids, so each placeholder gets one
        // id; rows come back in date order, not in the order of ids, and ids with no stored match
        // are left out.
        return query(context, ArticleDatabase.inList("id", ids), ArticleDatabase.toArgs(ids));
    }

    public static ArrayList<MatchStore> findByRound(Context context, long roundId) {
        return query(context, "round_id=?", new String[] {String.valueOf(roundId)});
    }

    public static ArrayList<MatchStore> findAll(Context context) {
        return query(context, null, null);
    }

    public static int getLiveCount(Context context) {
        // Counts by loading every live row and taking the list size.
        return query(context, "is_live=1", null).size();
    }

    /** The match's events as timeline points: home events above the line, away ones below. */
    public ArrayList<TimelineEvent> getTimelineEvents() {
        ArrayList<TimelineEvent> timeline = new ArrayList<>();
        try {
            // A null events column is read as an empty array, so a match with no events gives an
            // empty list rather than an error.
            JSONArray array = new JSONArray(events == null ? "[]" : events);
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.getJSONObject(i);
                // minute is required: a missing one throws and ends the loop, keeping the events
                // added so far. A missing team_id reads as 0, so the event counts as home only
                // when homeTeamId is 0 too; e.g. with homeTeamId 12, team_id 12 gives home and 40
                // gives away.
                timeline.add(new TimelineEvent(event.getInt("minute"), event.optString("type"),
                        event.optLong("player_id"), event.optLong("team_id") == homeTeamId));
            }
        } catch (JSONException e) {
            // Malformed text is logged and the partial timeline returned, so the caller never sees
            // the exception.
            e.printStackTrace();
        }
        return timeline;
    }

    public void insert(Context context) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("championship_id", championshipId);
        values.put("round_id", roundId);
        values.put("home_team_id", homeTeamId);
        values.put("away_team_id", awayTeamId);
        values.put("home_team_name", homeTeamName);
        values.put("away_team_name", awayTeamName);
        values.put("home_team_code", homeTeamCode);
        values.put("away_team_code", awayTeamCode);
        values.put("home_team_logo", homeTeamLogo);
        values.put("away_team_logo", awayTeamLogo);
        values.put("home_score", homeScore);
        values.put("away_score", awayScore);
        values.put("status", status);
        values.put("minute", minute);
        values.put("is_live", isLive);
        values.put("date", date);
        values.put("events", events);
        values.put("lineups", lineups);
        values.put("stats", stats);
        ArticleDatabase.save(context, TABLE, values);
    }

    private static ArrayList<MatchStore> query(Context context, String where, String[] args) {
        // Sorts by date, ascending by SQL default, so lists run from earliest to latest kick-off.
        return ArticleDatabase.query(context, TABLE, MatchStore::read, where, args, "date", null);
    }

    private static MatchStore read(Cursor cursor) {
        MatchStore match = new MatchStore();
        match.id = readLong(cursor, "id");
        match.championshipId = readLong(cursor, "championship_id");
        match.roundId = readLong(cursor, "round_id");
        match.homeTeamId = readLong(cursor, "home_team_id");
        match.awayTeamId = readLong(cursor, "away_team_id");
        match.homeTeamName = readString(cursor, "home_team_name");
        match.awayTeamName = readString(cursor, "away_team_name");
        match.homeTeamCode = readString(cursor, "home_team_code");
        match.awayTeamCode = readString(cursor, "away_team_code");
        match.homeTeamLogo = readString(cursor, "home_team_logo");
        match.awayTeamLogo = readString(cursor, "away_team_logo");
        match.homeScore = readInt(cursor, "home_score");
        match.awayScore = readInt(cursor, "away_score");
        match.status = readString(cursor, "status");
        match.minute = readInt(cursor, "minute");
        match.isLive = readBoolean(cursor, "is_live");
        match.date = readLong(cursor, "date");
        match.events = readString(cursor, "events");
        match.lineups = readString(cursor, "lineups");
        match.stats = readString(cursor, "stats");
        return match;
    }
}
