/*
 * stubs/server: a small local replacement for the app's backend (the real one cannot be had).
 * A JDK HttpServer over the JSON data file it ships (backend-data.json, on the class path) that
 * answers the app's endpoints under /api/ by looking items up by id, filtering, searching names
 * and comparing the config's last update. Run it alone with `main(port)`, or from a test with
 * `new BackendServer().start(0)` on 127.0.0.1, then point the app's `api_url` setting at
 * http://127.0.0.1:<port>/api/.
 */
package net.valsavik.mobile.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {
    /**
     * The whole data file, parsed once when the object is built: "config" is an object, while
     * "articles", "matches", "players", "teams", "videos" and "championships" are lists of
     * objects. Every answer is built from these maps, so a change made to them shows in later
     * responses.
     */
    private final Map<String, Object> data;
    /**
     * Set by start; stop uses it, so start must come first.
     */
    private HttpServer server;

    @SuppressWarnings("unchecked")
    public BackendServer() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        // The first argument, when given, is the port, and 8080 is the default; the printed port
        // is the bound one.
        int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend on http://127.0.0.1:" + port + "/api/");
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        // A backlog of 0 lets the JDK choose its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        // Read back from the socket, so a request for port 0 returns the port the system actually
        // picked.
        return server.getAddress().getPort();
    }

    /** The config that AppConfig answers from; a test may change it to give data of its own. */
    public Map<String, Object> config() {
        // Returns the map held in data rather than a copy, so a test's edits reach later AppConfig
        // and HomeContent answers.
        return obj(data.get("config"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                // A pair with no "=" maps its name to "", so "?id" gives id = "". A repeated name
                // keeps its last value.
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = exchange.getRequestURI().getPath();
        Object body;
        try {
            // Only the last path segment picks the endpoint, so /api/Match and /api/x/Match both
            // reach "Match". A "lastupdate" that is not a number ends here as a 404.
            body = answer(path.substring(path.lastIndexOf('/') + 1), query);
        } catch (NumberFormatException e) {
            body = null;
        }
        // A null answer becomes {"error": "Not found"} with status 404. Anything else is written
        // as JSON with status 200.
        byte[] bytes = Json.write(body != null ? body : map("error", "Not found")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The byte count is known before the body is written, so the response is sent with a fixed
        // length.
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer of an endpoint, or null when it or its item is unknown. */
    private Object answer(String endpoint, Map<String, String> query) {
        // Ids are compared as strings by find, so "id=7" matches an item whose numeric id is 7.
        String id = query.getOrDefault("id", "");
        switch (endpoint) {
            case "AppConfig":
                // A missing lastupdate counts as 0, which asks for the full config whenever the
                // stored last_update is above 0.
                return appConfig(Long.parseLong(query.getOrDefault("lastupdate", "0")));
            case "HomeContent":
                return homeContent(query.get("cachekey"));
            case "Article":
                return article(find("articles", id));
            case "Match":
                return match(find("matches", id));
            case "Player":
                return player(find("players", id));
            case "Team":
                return team(find("teams", id));
            case "Video":
                return dated(find("videos", id));
            case "Championship":
                return championship(find("championships", id));
            case "Search":
                // The query is lowercased here, and named lowercases each name, so the search
                // ignores case.
                String q = query.getOrDefault("q", "").toLowerCase();
                return map("players", named("players", q), "teams", named("teams", q), "championships", named("championships", q));
            default:
                return null;
        }
    }

    private Map<String, Object> appConfig(long lastUpdate) {
        Map<String, Object> config = obj(data.get("config"));
        long current = num(config, "last_update");
        // With last_update 1500 in the data, a client sending 1500 or more gets only
        // {"last_update": 1500}, while a client sending 1400 gets the full config.
        if (lastUpdate >= current) {
            // unchanged since the client's copy: no content, the client keeps what it stored
            return map("last_update", current);
        }
        List<Object> championships = new ArrayList<>();
        for (Object c : list("championships")) {
            Map<String, Object> championship = copy(c);
            // Rounds and ranking are left to the Championship endpoint. Here each championship
            // carries only its own fields plus its teams.
            championship.remove("rounds");
            championship.remove("ranking");
            championship.put("teams", where("teams", "championship_id", num(championship, "id")));
            championships.add(championship);
        }
        Map<String, Object> answer = copy(config);
        // call_appconfig is left out of this answer and sent with HomeContent instead.
        answer.remove("call_appconfig");
        answer.put("championships", championships);
        return answer;
    }

    private Map<String, Object> homeContent(String cacheKey) {
        Map<String, Object> config = obj(data.get("config"));
        Map<String, Object> paging = obj(config.get("paging"));
        // With nb_items_home 10 and max_pages_home 3, the first 30 articles in file order are
        // kept.
        long maxArticles = num(paging, "nb_items_home") * num(paging, "max_pages_home");
        List<Object> articles = new ArrayList<>();
        for (Object a : list("articles")) {
            // the newest articles, and the one a push names in its cache key ("NEWS-4521")
            boolean pushed = cacheKey != null && cacheKey.endsWith("-" + obj(a).get("id"));
            // A pushed article is added even past the limit. Cache key "NEWS-4521" matches only id
            // 4521, because the test needs the dash before the id.
            if (articles.size() < maxArticles || pushed) articles.add(article(obj(a)));
        }
        List<Object> matches = new ArrayList<>();
        for (Object m : list("matches")) {
            long kickoff = num(obj(m), "kickoff_minutes");
            // Both bounds are exclusive: only matches kicking off within 2880 minutes (two days)
            // either side of now are kept.
            if (kickoff > -2 * 24 * 60 && kickoff < 2 * 24 * 60) matches.add(match(obj(m)));
        }
        List<Object> videos = new ArrayList<>();
        // Videos are not limited: every one is sent, each dated.
        for (Object v : list("videos")) videos.add(dated(obj(v)));
        return map("articles", articles, "matches", matches, "videos", videos, "paging", paging,
                "call_appconfig", config.get("call_appconfig"), "last_appconfig_update", config.get("last_update"));
    }

    /** An article with the players it names, as the Player answer gives them. */
    private Map<String, Object> article(Map<String, Object> article) {
        if (article == null) return null;
        Map<String, Object> out = dated(article);
        List<Object> players = new ArrayList<>();
        // Each id in player_ids is looked up as a string and returned with the team_name of that
        // player's team.
        for (Object id : (List<?>) article.get("player_ids")) players.add(withTeam(find("players", String.valueOf(id))));
        out.put("players", players);
        return out;
    }

    /** A copy of a player with his team's name. */
    private Map<String, Object> withTeam(Map<String, Object> player) {
        Map<String, Object> out = copy(player);
        out.put("team_name", find("teams", String.valueOf(player.get("team_id"))).get("name"));
        return out;
    }

    /** A copy whose "age_minutes" becomes "published_at", milliseconds before now. */
    private Map<String, Object> dated(Map<String, Object> item) {
        if (item == null) return null;
        Map<String, Object> out = copy(item);
        Object age = out.remove("age_minutes");
        // An age of 30 minutes gives published_at = now − 1,800,000 ms. An item without
        // age_minutes keeps no date field.
        if (age != null) out.put("published_at", System.currentTimeMillis() - ((Long) age) * 60000L);
        return out;
    }

    private Map<String, Object> match(Map<String, Object> match) {
        if (match == null) return null;
        Map<String, Object> out = copy(match);
        // kickoff_minutes is replaced by an absolute time: −90 gives a date 90 minutes ago, and 60
        // gives one an hour ahead.
        out.put("date", System.currentTimeMillis() + ((Long) out.remove("kickoff_minutes")) * 60000L);
        for (String side : new String[] {"home", "away"}) {
            Map<String, Object> team = find("teams", String.valueOf(out.get(side + "_team_id")));
            out.put(side + "_team_name", team.get("name"));
            out.put(side + "_team_code", team.get("code"));
        }
        List<Object> events = new ArrayList<>();
        // Events are copied before player_name is added, so the data file's own event maps stay
        // unchanged.
        for (Object e : (List<?>) match.get("events")) {
            Map<String, Object> event = copy(e);
            event.put("player_name", find("players", String.valueOf(event.get("player_id"))).get("name"));
            events.add(event);
        }
        out.put("events", events);
        Map<String, Object> lineups = new LinkedHashMap<>();
        // Lineups keep the side keys of the source map, iterated in its order. Each entry is
        // reduced to id, name and shirt number from the player's "infos".
        for (Map.Entry<String, Object> side : obj(match.get("lineups")).entrySet()) {
            List<Object> players = new ArrayList<>();
            for (Object id : (List<?>) side.getValue()) {
                Map<String, Object> player = find("players", String.valueOf(id));
                players.add(map("id", id, "name", player.get("name"), "number", obj(player.get("infos")).get("number")));
            }
            lineups.put(side.getKey(), players);
        }
        out.put("lineups", lineups);
        Map<String, Object> championship = find("championships", String.valueOf(out.get("championship_id")));
        out.put("championship_name", championship.get("name"));
        return out;
    }

    private Map<String, Object> player(Map<String, Object> player) {
        if (player == null) return null;
        Map<String, Object> out = withTeam(player);
        // A player gets his team's matches, plus the articles whose player_ids list holds his id.
        addResultsAndArticles(out, num(player, "team_id"), "player_ids", num(player, "id"));
        return out;
    }

    private Map<String, Object> team(Map<String, Object> team) {
        if (team == null) return null;
        Map<String, Object> out = copy(team);
        List<Object> squad = new ArrayList<>();
        // Every player whose team_id equals the team's id, each with team_name added.
        for (Object p : where("players", "team_id", num(team, "id"))) squad.add(withTeam(obj(p)));
        out.put("squad", squad);
        // A team passes its own id twice: once to pick its matches and once to match articles
        // through team_ids.
        addResultsAndArticles(out, num(team, "id"), "team_ids", num(team, "id"));
        return out;
    }

    /** The team's matches grouped by championship id, and the articles that name the item. */
    private void addResultsAndArticles(Map<String, Object> out, long teamId, String articleKey, long itemId) {
        List<Object> matches = new ArrayList<>();
        Map<String, Object> results = new LinkedHashMap<>();
        for (Object m : list("matches")) {
            Map<String, Object> match = obj(m);
            // A match counts when the team plays at home or away. Matches are taken in file order.
            if (num(match, "home_team_id") == teamId || num(match, "away_team_id") == teamId) {
                matches.add(match(match));
                ((List<Object>) results.computeIfAbsent(String.valueOf(match.get("championship_id")),
                        k -> new ArrayList<>())).add(match.get("id"));
            }
        }
        List<Object> articles = new ArrayList<>();
        for (Object a : list("articles")) {
            if (((List<?>) obj(a).get(articleKey)).contains(itemId)) articles.add(article(obj(a)));
        }
        out.put("matches", matches);
        out.put("results", results);
        out.put("articles", articles);
    }

    private Map<String, Object> championship(Map<String, Object> championship) {
        if (championship == null) return null;
        Map<String, Object> out = copy(championship);
        List<Object> rounds = new ArrayList<>();
        List<Object> matches = new ArrayList<>();
        for (Object r : (List<?>) championship.get("rounds")) {
            Map<String, Object> round = copy(r);
            List<Object> ids = new ArrayList<>();
            // Matches appear in round order and then file order, so the flat matches list and each
            // round's match_ids agree.
            for (Object m : where("matches", "round_id", num(round, "id"))) {
                matches.add(match(obj(m)));
                ids.add(obj(m).get("id"));
            }
            round.put("match_ids", ids);
            rounds.add(round);
        }
        List<Object> ranking = new ArrayList<>();
        for (Object r : (List<?>) championship.get("ranking")) {
            Map<String, Object> row = copy(r);
            row.put("team_name", find("teams", String.valueOf(row.get("team_id"))).get("name"));
            // Rank is the 1-based position in the data file's ranking list, so that list must
            // already be in standing order.
            row.put("rank", (long) ranking.size() + 1);
            ranking.add(row);
        }
        out.put("rounds", rounds);
        out.put("matches", matches);
        out.put("ranking", ranking);
        // These are the original team maps from data, not copies, and they are only serialized.
        out.put("teams", where("teams", "championship_id", num(championship, "id")));
        return out;
    }

    private List<Object> named(String kind, String query) {
        List<Object> found = new ArrayList<>();
        for (Object item : list(kind)) {
            Map<String, Object> out = copy(item);
            // An empty query finds nothing. Otherwise any item whose name contains the lowercased
            // query matches, e.g. "ars" matches "Arsenal".
            if (!query.isEmpty() && String.valueOf(out.get("name")).toLowerCase().contains(query)) {
                // Only championships carry rounds and ranking. For other kinds these removals do
                // nothing.
                out.remove("rounds");
                out.remove("ranking");
                found.add(kind.equals("players") ? withTeam(out) : out);
            }
        }
        return found;
    }

    /**
     * A linear scan that returns the first item whose id, read as a string, equals id. It returns
     * the original map, or null when nothing matches.
     */
    private Map<String, Object> find(String kind, String id) {
        for (Object item : list(kind)) {
            if (String.valueOf(obj(item).get("id")).equals(id)) return obj(item);
        }
        return null;
    }

    /**
     * Compares the key's value as a long and returns the original items, not copies. Each item
     * must hold that key as a number.
     */
    private List<Object> where(String kind, String key, long value) {
        List<Object> found = new ArrayList<>();
        for (Object item : list(kind)) {
            if (num(obj(item), key) == value) found.add(item);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(String kind) {
        return (List<Object>) data.get(kind);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object value) {
        return (Map<String, Object>) value;
    }

    /**
     * A shallow copy: nested lists and maps are still shared with data, so callers change only
     * top-level keys of the copy.
     */
    private static Map<String, Object> copy(Object value) {
        return new LinkedHashMap<>(obj(value));
    }

    /**
     * Accepts any JSON number by going through Number.longValue. The key must be present.
     */
    private static long num(Map<String, Object> item, String key) {
        return ((Number) item.get(key)).longValue();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key then value, so the count must be even. Insertion order is kept
        // in the JSON written.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
