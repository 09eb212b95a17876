package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the themes service (https://color.adobe.com/api/v2/), which can't be had here. It starts
 * from the seed themes in themes.json and keeps what clients create, tag and delete in memory. A theme
 * is {"id", "name", "author": {"id", "name"}, "swatches": [{"mode", "values": [r, g, b] in 0..1}],
 * "tags": [text], "access": {"visibility"}, "views"}. The caller is the user that the bearer token
 * ("local-" + user ID, from the sign-in stand-in) names.
 */
public class ThemesService implements HttpHandler {
    private static final String BASE = "/api/v2/";

    /**
     * Themes that clients create, tag or delete live only in this map, so a restart of the stub
     * brings back just the seed themes from themes.json and loses every change, unlike the real
     * service, which keeps them.
     */
    private final Map<String, JSONObject> themes = new LinkedHashMap<>();
    private int nextId;

    public ThemesService() {
        try (InputStream in = ThemesService.class.getResourceAsStream("/themes.json")) {
            JSONArray seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("themes");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject theme = seed.getJSONObject(i);
                themes.put(theme.getString("id"), theme);
                nextId = Math.max(nextId, Integer.parseInt(theme.getString("id")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("themes.json", e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        if (!rawPath.startsWith(BASE)) {
            send(exchange, 404, null);
            return;
        }
        String[] path = rawPath.substring(BASE.length()).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String user = user(exchange);
        try {
            if (path[0].equals("themes") && path.length == 1) {
                if (method.equals("GET")) {
                    listThemes(exchange, query);
                } else if (method.equals("POST")) {
                    createTheme(exchange, user);
                } else {
                    send(exchange, 405, null);
                }
            } else if (path[0].equals("themes") && !themes.containsKey(path[1])) {
                send(exchange, 404, error("no theme " + path[1]));
            } else if (path[0].equals("themes") && path.length == 2) {
                JSONObject theme = themes.get(path[1]);
                if (method.equals("GET")) {
                    theme.put("views", theme.optInt("views") + 1);
                    send(exchange, 200, theme);
                } else if (method.equals("DELETE")) {
                    themes.remove(path[1]);
                    send(exchange, 204, null);
                } else {
                    send(exchange, 405, null);
                }
            } else if (path[0].equals("themes") && path[2].equals("tags")) {
                tags(exchange, themes.get(path[1]), path.length > 3 ? path[3] : null);
            } else if (path[0].equals("search") && method.equals("GET")) {
                String assetId = new JSONObject(query.get("q")).getString("asset_id");
                JSONArray found = new JSONArray();
                if (themes.containsKey(assetId)) {
                    found.put(themes.get(assetId));
                }
                send(exchange, 200, new JSONObject().put("themes", found));
            } else if (path[0].equals("profile") && method.equals("GET")) {
                profile(exchange, user);
            } else {
                send(exchange, 404, error("no resource " + rawPath));
            }
        } catch (JSONException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /** Public themes (filter=public), most viewed first (sort=view_count), from startIndex, at most maxNumber. */
    private void listThemes(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject theme : themes.values()) {
            if (!"public".equals(query.get("filter"))
                    || "public".equals(theme.getJSONObject("access").getString("visibility"))) {
                found.add(theme);
            }
        }
        if ("view_count".equals(query.get("sort"))) {
            found.sort((a, b) -> Integer.compare(b.optInt("views"), a.optInt("views")));
        }
        int start = Math.min(Integer.parseInt(query.getOrDefault("startIndex", "0")), found.size());
        int end = Math.min(start + Integer.parseInt(query.getOrDefault("maxNumber", "20")), found.size());
        send(exchange, 200, new JSONObject().put("themes", new JSONArray(found.subList(start, end))));
    }

    private void createTheme(HttpExchange exchange, String user) throws IOException, JSONException {
        if (user == null) {
            send(exchange, 401, error("sign in to create a theme"));
            return;
        }
        JSONObject theme = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = String.valueOf(++nextId);
        theme.put("id", id);
        theme.put("author", new JSONObject().put("id", user).put("name", user));
        if (!theme.has("access")) {
            theme.put("access", new JSONObject().put("visibility", "private"));
        }
        if (!theme.has("tags")) {
            theme.put("tags", new JSONArray());
        }
        theme.put("views", 0);
        themes.put(id, theme);
        exchange.getResponseHeaders().set("Location", "https://color.adobe.com" + BASE + "themes/" + id);
        send(exchange, 201, theme);
    }

    /** GET lists the theme's tags, POST adds those of the body's "tags", DELETE removes the one named. */
    private void tags(HttpExchange exchange, JSONObject theme, String tag) throws IOException, JSONException {
        JSONArray tags = theme.getJSONArray("tags");
        String method = exchange.getRequestMethod();
        if (tag == null && method.equals("POST")) {
            JSONArray added = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("tags");
            for (int i = 0; i < added.length(); i++) {
                if (indexOf(tags, added.getString(i)) < 0) {
                    tags.put(added.getString(i));
                }
            }
        } else if (tag != null && method.equals("DELETE")) {
            int index = indexOf(tags, tag);
            if (index < 0) {
                send(exchange, 404, error("no tag " + tag));
                return;
            }
            tags.remove(index);
        } else if (tag != null || !method.equals("GET")) {
            send(exchange, 405, null);
            return;
        }
        send(exchange, 200, new JSONObject().put("tags", tags));
    }

    private void profile(HttpExchange exchange, String user) throws IOException, JSONException {
        if (user == null) {
            send(exchange, 401, error("sign in to read the profile"));
            return;
        }
        int count = 0;
        for (JSONObject theme : themes.values()) {
            if (user.equals(theme.getJSONObject("author").optString("id"))) {
                count++;
            }
        }
        send(exchange, 200, new JSONObject().put("id", user).put("name", user).put("themeCount", count));
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String user(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer local-")
                ? authorization.substring("Bearer local-".length()) : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        StubServer.send(exchange, status, body == null ? null : "application/json",
                body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
