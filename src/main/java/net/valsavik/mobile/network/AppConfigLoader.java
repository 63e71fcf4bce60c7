/*
 * Builds backend URLs, sends GET requests through Volley and turns each JSON answer into stored
 * rows. Every request method pairs an action name with a Store lambda; get wraps them in a
 * Handler, which runs the lambda on success, marks EXTRA_SUCCESS and broadcasts the action
 * locally, or broadcasts a failure with a message on a network error. The store helpers write one
 * entity each and read the stored row first, so fields the answer lacks, such as id lists, are
 * written back with it. Nested requests reuse these helpers, so a team answer also writes its
 * players, matches and articles.
 */
package net.valsavik.mobile.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.HomeContentRequest;
import net.valsavik.mobile.api.listeners.HomeContentListener;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.ArticleDatabase;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.VideoItem;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.data.types.NewsType;

/**
 * Requests to the backend. Each one is a GET on {@code {api_url}{Endpoint}}; what arrives is
 * stored through the data classes, then a local broadcast tells the screens waiting for it, with
 * EXTRA_SUCCESS, EXTRA_MESSAGE on failure, and the extras they read.
 */
public final class AppConfigLoader {
    public static final String EXTRA_SUCCESS = "net.valsavik.mobile.EXTRA_SUCCESS";
    public static final String EXTRA_MESSAGE = "net.valsavik.mobile.EXTRA_MESSAGE";
    /** The stored config's last update, sent back to the backend to learn whether it changed. */
    public static final String LAST_UPDATE = "last_appconfig_update";

    /** Stores an answer and puts the extras its receivers read. */
    public interface Store {
        /**
         * Runs on the response listener; a JSONException or RuntimeException thrown here turns the
         * broadcast into a failure.
         */
        void store(JSONObject json, Intent result) throws JSONException;
    }

    /** Stores a backend answer, then broadcasts the action its receivers wait for. */
    public static class Handler implements Response.Listener<JSONObject>, Response.ErrorListener {
        protected final Context context;
        private final String action;
        private final Store store;

        public Handler(Context context, String action, Store store) {
            // Keeps the application context, so a request still queued holds no screen alive.
            this.context = context.getApplicationContext();
            this.action = action;
            this.store = store;
        }

        @Override
        public void onResponse(JSONObject json) {
            Intent result = new Intent(action);
            try {
                // Success is added only after store returns; on failure the extras put so far stay
                // in the intent, and rows written before the throw are not undone here.
                store.store(json, result);
                result.putExtra(EXTRA_SUCCESS, true);
            } catch (JSONException | RuntimeException e) {
                Log.e("FM-API", action, e);
                result.putExtra(EXTRA_SUCCESS, false);
                result.putExtra(EXTRA_MESSAGE, context.getString(R.string.error));
            }
            // Sent in both outcomes, so a waiting receiver always hears back for this action.
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("FM-API", action + " failed: " + error);
            Intent result = new Intent(action);
            result.putExtra(EXTRA_SUCCESS, false);
            // No networkResponse means no HTTP answer arrived, such as a timeout or no connection,
            // so the network message is used; a server's error status gives the general one.
            result.putExtra(EXTRA_MESSAGE, context.getString(error.networkResponse == null ? R.string.network_error : R.string.error));
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        }
    }

    private AppConfigLoader() {
    }

    /** {@code {api_url}{endpoint}} with the app's auth, os, appid and appver, then {@code params} as name, value. */
    public static String url(Context context, String endpoint, String... params) {
        // A stored api_url preference, when present, replaces the resource value; endpoint is
        // appended to it as is.
        Uri.Builder builder = Uri.parse(PreferenceStore.getString(context, "api_url",
                context.getString(R.string.api_url)) + endpoint).buildUpon();
        builder.appendQueryParameter("auth", context.getString(R.string.app_auth));
        builder.appendQueryParameter("os", context.getString(R.string.app_os));
        builder.appendQueryParameter("appid", context.getString(R.string.app_id));
        builder.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
        // params are read as name, value pairs: ("id", "7") adds id=7. An odd count makes params[i
        // + 1] run past the end and throw.
        for (int i = 0; i < params.length; i += 2) {
            builder.appendQueryParameter(params[i], params[i + 1]);
        }
        return builder.build().toString();
    }

    private static void get(Context context, String url, String action, Store store) {
        Handler handler = new Handler(context, action, store);
        // The same handler serves as success and error listener, so each request ends in exactly
        // one broadcast of its action.
        AppUtils.getRequestQueue(context).add(new JsonObjectRequest(Request.Method.GET, url, null, handler, handler));
    }

    /**
     * The menu sections, championships with their teams, the ads flag and the update prompt's
     * values, unless the config is unchanged since {@code lastUpdate}: then the stored one stays.
     */
    public static void loadAppConfig(final Context context, long lastUpdate) {
        get(context, url(context, "AppConfig", "lastupdate", String.valueOf(lastUpdate)),
                "net.valsavik.mobile.GET_APP_CONFIG", (json, result) -> {
                    // Only a changed config carries "menu"; the championships, ads flag and prompt
                    // values are read in the same branch, so an unchanged answer leaves all of
                    // them as stored.
                    if (json.has("menu")) {
                        // The old sections are removed before the new ones go in, so sections
                        // dropped from the config disappear; a failure later in the loop leaves
                        // the menu partly rebuilt.
                        ArticleDatabase.delete(context, MenuConfig.TABLE, null);
                        JSONArray menu = json.getJSONArray("menu");
                        for (int i = 0; i < menu.length(); i++) {
                            JSONObject item = menu.getJSONObject(i);
                            MenuConfig section = new MenuConfig();
                            section.id = item.getLong("id");
                            section.key = item.getString("key");
                            // A missing title falls back to the key, a missing position to the
                            // array index; e.g. the third item with no position gets 2.
                            section.title = item.optString("title", section.key);
                            section.position = item.optInt("position", i);
                            section.insert(context);
                        }
                        // Required whenever menu is present; getJSONArray throws if it is missing,
                        // failing the whole answer.
                        JSONArray championships = json.getJSONArray("championships");
                        for (int i = 0; i < championships.length(); i++) {
                            storeChampionship(context, championships.getJSONObject(i));
                        }
                        PreferenceStore.putBoolean(context, "ads_enabled", json.optBoolean("ads_enabled"));
                        // the store's version and the ms between two update prompts, read by MainActivity
                        PreferenceStore.putString(context, "current_appversion_store", json.optString("current_appversion_store"));
                        // -1 when the backend sends no interval.
                        PreferenceStore.putLong(context, "current_popup_interval", json.optLong("current_popup_interval", -1L));
                    }
                    // Stored last and outside the branch, so an unchanged config still records the
                    // time; a missing last_update throws and the previous value stays.
                    PreferenceStore.putLong(context, LAST_UPDATE, json.getLong("last_update"));
                });
    }

    /** Home content: articles, matches, videos and the paging values. */
    public static void loadHomeContent(Context context) {
        AppUtils.getRequestQueue(context).add(new HomeContentRequest(url(context, "HomeContent"),
                new HomeContentListener(context, 0)));
    }

    /** Stores a home content answer; the paging values and whether to reload the config become extras. */
    public static void storeHomeContent(Context context, JSONObject json, Intent result) throws JSONException {
        JSONArray articles = json.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            storeArticle(context, articles.getJSONObject(i));
        }
        storeMatches(context, json);
        JSONArray videos = json.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            storeVideo(context, videos.getJSONObject(i));
        }
        JSONObject paging = json.getJSONObject("paging");
        for (Iterator<String> keys = paging.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each paging key becomes an int extra under its own name; a non-numeric value throws.
            result.putExtra(key, paging.getInt(key));
        }
        long lastUpdate = PreferenceStore.getLong(context, LAST_UPDATE, 0L);
        // True when the backend asks for a reload or its config is newer than the stored one:
        // stored 1000 and an answer of 1200 gives true, 900 gives false unless call_appconfig is
        // set. With nothing stored, lastUpdate is 0 and any positive value asks for a reload.
        result.putExtra("net.valsavik.mobile.EXTRA_CALL_APPCONFIG",
                json.optBoolean("call_appconfig") || json.optLong("last_appconfig_update") > lastUpdate);
        // The stored time goes along, the value loadAppConfig takes as lastUpdate.
        result.putExtra("net.valsavik.mobile.EXTRA_LAST_APPCONFIG_UPDATE", lastUpdate);
    }

    /** An article; the push type that asked for it is not needed, the answer carries it. */
    public static void requestArticle(final Context context, long id, String pushType) {
        get(context, url(context, "Article", "id", String.valueOf(id)), "net.valsavik.mobile.GET_SINGLE_ARTICLE",
                (json, result) -> storeArticle(context, json));
    }

    public static void requestVideo(final Context context, String id) {
        get(context, url(context, "Video", "id", id), "net.valsavik.mobile.GET_SINGLE_VIDEO",
                (json, result) -> storeVideo(context, json));
    }

    /** A match with its events, lineups and stats. */
    public static void requestMatch(final Context context, long id) {
        get(context, url(context, "Match", "id", String.valueOf(id)), "net.valsavik.mobile.ACTION_GET_MATCH",
                (json, result) -> storeMatch(context, json));
    }

    /** A player with his team's results (match ids by championship id) and his articles. */
    public static void requestPlayer(final Context context, long id) {
        get(context, url(context, "Player", "id", String.valueOf(id)), "net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER",
                (json, result) -> {
                    // storePlayer first writes the profile with the ids stored before; the fresh
                    // result and article ids below replace them and the second insert writes the
                    // final row.
                    Player player = storePlayer(context, json);
                    // Storing the articles can store named players again, possibly this one, so
                    // the final insert must come after it to keep the fresh ids.
                    player.resultIds = putResultsAndArticles(context, json, result);
                    player.articleIds = ids(json.getJSONArray("articles"));
                    player.insert(context);
                });
    }

    /** A team with its squad, results (match ids by championship id), championship and articles. */
    public static void requestTeam(final Context context, long id) {
        get(context, url(context, "Team", "id", String.valueOf(id)), "net.valsavik.mobile.GET_SINGLE_TEAM",
                (json, result) -> {
                    Team team = storeTeam(context, json);
                    // Squad players are stored before the team, each keeping its own stored result
                    // and article ids.
                    JSONArray squad = json.getJSONArray("squad");
                    for (int i = 0; i < squad.length(); i++) {
                        storePlayer(context, squad.getJSONObject(i));
                    }
                    // The squad's order in the answer becomes the team's player order.
                    team.playerIds = ids(squad);
                    team.resultIds = putResultsAndArticles(context, json, result);
                    team.articleIds = ids(json.getJSONArray("articles"));
                    team.insert(context);
                    // The extra's key is a string resource, so receivers must read it with the
                    // same resource.
                    result.putExtra(context.getString(R.string.championship_id), team.championshipId);
                });
    }

    /** A championship with its rounds, ranking, teams and matches; the current round becomes EXTRA_ROUND_ID. */
    public static void requestChampionship(final Context context, long id) {
        get(context, url(context, "Championship", "id", String.valueOf(id)),
                "net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT", (json, result) -> {
                    // storeChampionship also stores the championship's teams; the matches come
                    // separately from the "matches" array.
                    storeChampionship(context, json);
                    storeMatches(context, json);
                    // Required: a missing current_round_id throws after the rows are stored, so
                    // the broadcast reports failure.
                    result.putExtra("net.valsavik.mobile.EXTRA_ROUND_ID", json.getLong("current_round_id"));
                });
    }

    /**
     * Players, teams and championships whose name holds {@code query}; their ids become the
     * "player_ids", "team_ids" and "championship_ids" extras of GET_SEARCH.
     */
    public static void requestSearch(final Context context, String query) {
        get(context, url(context, "Search", "q", query), "net.valsavik.mobile.GET_SEARCH", (json, result) -> {
            JSONArray players = json.getJSONArray("players");
            JSONArray teams = json.getJSONArray("teams");
            JSONArray championships = json.getJSONArray("championships");
            for (int i = 0; i < players.length(); i++) {
                storePlayer(context, players.getJSONObject(i));
            }
            for (int i = 0; i < teams.length(); i++) {
                storeTeam(context, teams.getJSONObject(i));
            }
            for (int i = 0; i < championships.length(); i++) {
                storeChampionship(context, championships.getJSONObject(i));
            }
            // Each list keeps the backend's order, not the name order the tables return.
            result.putExtra("player_ids", ids(players));
            result.putExtra("team_ids", ids(teams));
            result.putExtra("championship_ids", ids(championships));
        });
    }

    /** Stores the answer's "matches" and returns their ids. */
    private static ArrayList<Long> storeMatches(Context context, JSONObject json) throws JSONException {
        JSONArray matches = json.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            storeMatch(context, matches.getJSONObject(i));
        }
        // Ids come back in the array's order; stored rows are read elsewhere in date order.
        return ids(matches);
    }

    /** Stores the answer's matches and articles, puts the results and article ids as extras, returns the match ids. */
    private static ArrayList<Long> putResultsAndArticles(Context context, JSONObject json, Intent result)
            throws JSONException {
        ArrayList<Long> matchIds = storeMatches(context, json);
        JSONArray articles = json.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            storeArticle(context, articles.getJSONObject(i));
        }
        HashMap<Long, ArrayList<Long>> results = new HashMap<>();
        JSONObject byChampionship = json.getJSONObject("results");
        for (Iterator<String> keys = byChampionship.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys are championship ids as text; Long.valueOf turns "7" into 7 and throws
            // NumberFormatException on anything else, which Handler treats as a failure. e.g.
            // {"7": [101, 102]} gives 7 -> [101, 102].
            results.put(Long.valueOf(key), ids(byChampionship.getJSONArray(key)));
        }
        // HashMap is Serializable, so the whole map travels as one extra.
        result.putExtra(context.getString(R.string.results), results);
        result.putExtra(context.getString(R.string.team_articles), ids(articles));
        return matchIds;
    }

    /** The ids of an array of ids or of objects with an "id". */
    private static ArrayList<Long> ids(JSONArray array) throws JSONException {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Plain numbers are used as is, objects give their "id": [3, {"id": 5}] gives [3, 5].
            // An object without "id" throws.
            ids.add(item == null ? array.getLong(i) : item.getLong("id"));
        }
        return ids;
    }

    private static String text(JSONObject json, String key) {
        Object value = json.opt(key);
        // Objects and arrays come back as their JSON text, so nested data is stored without
        // parsing; a missing key gives null, and a JSON null gives the text "null".
        return value == null ? null : value.toString();
    }

    public static Article storeArticle(Context context, JSONObject json) throws JSONException {
        Article article = new Article();
        article.id = json.getLong("id");
        article.articleId = article.id;
        article.title = json.optString("title");
        article.summary = json.optString("summary");
        article.author = json.optString("author");
        article.body = json.optString("body");
        article.imageUrl = json.optString("image_url");
        article.publishedAt = json.optLong("published_at");
        // A missing type defaults to NEWS; an unknown one makes valueOf throw
        // IllegalArgumentException, which Handler reports as failure.
        article.type = NewsType.valueOf(json.optString("type", NewsType.NEWS.name()));
        article.category = json.optLong("category_id");
        // Both arrays are required; getJSONArray throws when either is missing.
        article.teamIds = ids(json.getJSONArray("team_ids"));
        article.playerIds = ids(json.getJSONArray("player_ids"));
        // the players it names, so that its page links them by name
        JSONArray players = json.getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            storePlayer(context, players.getJSONObject(i));
        }
        article.url = json.optString("url");
        // The read flag is the only thing taken from the stored row; an article not stored before
        // starts unread.
        Article stored = Article.findById(context, article.id);
        article.read = stored != null && stored.read;
        article.insert(context);
        return article;
    }

    public static MatchStore storeMatch(Context context, JSONObject json) throws JSONException {
        MatchStore match = new MatchStore();
        match.id = json.getLong("id");
        match.championshipId = json.optLong("championship_id");
        match.roundId = json.optLong("round_id");
        match.homeTeamId = json.optLong("home_team_id");
        match.awayTeamId = json.optLong("away_team_id");
        match.homeTeamName = json.optString("home_team_name");
        match.awayTeamName = json.optString("away_team_name");
        match.homeTeamCode = json.optString("home_team_code");
        match.awayTeamCode = json.optString("away_team_code");
        match.homeTeamLogo = json.optString("home_team_logo");
        match.awayTeamLogo = json.optString("away_team_logo");
        match.homeScore = json.optInt("home_score");
        match.awayScore = json.optInt("away_score");
        match.status = json.optString("status");
        match.minute = json.optInt("minute");
        // Exact, case-sensitive match: only a status of "LIVE" sets the flag that getLiveCount
        // counts.
        match.isLive = "LIVE".equals(match.status);
        match.date = json.optLong("date");
        // Kept as JSON text; getTimelineEvents parses events later.
        match.events = text(json, "events");
        match.lineups = text(json, "lineups");
        match.stats = text(json, "stats");
        match.insert(context);
        return match;
    }

    public static VideoItem storeVideo(Context context, JSONObject json) throws JSONException {
        VideoItem video = new VideoItem();
        // The id is kept as a string, so non-numeric video ids work; a missing id throws.
        video.videoId = json.getString("id");
        video.title = json.optString("title");
        video.url = json.optString("url");
        video.imageUrl = json.optString("image_url");
        video.publishedAt = json.optLong("published_at");
        video.type = json.optString("type");
        video.insert(context);
        return video;
    }

    /** Stores a player; the result and article ids stored before stay. */
    private static Player storePlayer(Context context, JSONObject json) throws JSONException {
        Player player = new Player();
        player.id = json.getLong("id");
        player.name = json.optString("name");
        player.nationality = json.optString("nationality");
        player.teamId = json.optLong("team_id");
        player.teamName = json.optString("team_name");
        player.teamLogoUrl = json.optString("team_logo_url");
        player.photoUrl = json.optString("photo_url");
        player.infos = text(json, "infos");
        player.stats = text(json, "stats");
        player.transfers = text(json, "transfers");
        // Reads the stored row first so the new row carries its result and article ids; without
        // this, a search or squad entry would write empty lists.
        Player stored = Player.findById(context, player.id);
        if (stored != null) {
            player.resultIds = stored.resultIds;
            player.articleIds = stored.articleIds;
        }
        player.insert(context);
        return player;
    }

    /** Stores a team; the squad, result and article ids stored before stay. */
    private static Team storeTeam(Context context, JSONObject json) throws JSONException {
        Team team = new Team();
        team.id = json.getLong("id");
        team.name = json.optString("name");
        team.logoUrl = json.optString("logo_url");
        team.websiteUrl = json.optString("website_url");
        team.championshipId = json.optLong("championship_id");
        team.infos = text(json, "infos");
        // The same merge as storePlayer, covering squad, result and article ids, which only
        // requestTeam fills.
        Team stored = Team.findById(context, team.id);
        if (stored != null) {
            team.playerIds = stored.playerIds;
            team.resultIds = stored.resultIds;
            team.articleIds = stored.articleIds;
        }
        team.insert(context);
        return team;
    }

    /** Stores a championship and its teams; rounds and ranking stored before stay when the answer has none. */
    private static void storeChampionship(Context context, JSONObject json) throws JSONException {
        Championship championship = new Championship();
        championship.id = json.getLong("id");
        championship.name = json.optString("name");
        championship.logoUrl = json.optString("logo_url");
        championship.rounds = text(json, "rounds");
        championship.ranking = text(json, "ranking");
        Championship stored = Championship.load(context, championship.id);
        if (stored != null && championship.rounds == null) {
            championship.rounds = stored.rounds;
            championship.ranking = stored.ranking;
        }
        // optJSONArray gives null when teams is absent; then the stored team list is kept, and
        // with no stored row the list stays empty.
        JSONArray teams = json.optJSONArray("teams");
        if (teams != null) {
            for (int i = 0; i < teams.length(); i++) {
                storeTeam(context, teams.getJSONObject(i));
            }
            // The teams are stored before the championship row, each through storeTeam's merge.
            championship.teamIds = ids(teams);
        } else if (stored != null) {
            championship.teamIds = stored.teamIds;
        }
        championship.insert(context);
    }
}
