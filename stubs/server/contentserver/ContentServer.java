// Stand-in for the app's content server (which can't be had): a small local HTTP server
// on 127.0.0.1 that answers the app's POST /api calls from the catalogue in catalog.txt
// (categories, artists, albums, songs, banners, users); every answer is computed from that data.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentServer {
    public static final int PAGE_SIZE = 6;
    /** Accepted song suggestions, each as "title|message|name|email". */
    public final List<String> suggestions = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, List<String[]>> data = new LinkedHashMap<>();
    private final HttpServer server;

    private ContentServer() throws IOException {
        try (InputStream in = ContentServer.class.getResourceAsStream("catalog.txt")) {
            if (in == null) throw new IOException("catalog.txt not found");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", this::handle);
    }

    public static ContentServer start() throws IOException {
        ContentServer cs = new ContentServer();
        cs.server.start();
        return cs;
    }

    public String url() { return base() + "/api"; }

    public void stop() { server.stop(0); }

    private String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    private List<String[]> all(String kind) {
        synchronized (data) { return new ArrayList<>(data.getOrDefault(kind, List.of())); }
    }

    private String[] find(String kind, String id) {
        for (String[] r : all(kind)) if (r[1].equals(id)) return r;
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String out;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            out = answer(new JSONObject(body.isEmpty() ? "{}" : body)).toString();
        } catch (Exception e) { // org.json's JSONException is checked on Android, unchecked elsewhere
            out = "{\"status\":\"1\",\"code\":\"0\",\"msg\":\"Bad request\"}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static JSONObject result(String code, String msg) throws Exception {
        return new JSONObject().put("status", "1").put("code", code).put("msg", msg);
    }

    private JSONObject answer(JSONObject q) throws Exception {
        String m = q.optString("method_name"), id = q.optString("id");
        int page = 1;
        try { page = Math.max(1, Integer.parseInt(q.optString("page", "1").trim())); } catch (NumberFormatException ignored) { }
        String raw = q.optString("search_text"), decoded;
        try { decoded = URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { decoded = raw.replace("%20", " "); }
        String text = decoded.trim().toLowerCase(Locale.ROOT);
        JSONObject ok = result("1", "ok");
        switch (m) {
            case "app_details": return ok;
            case "home":
                return ok.put("banners", list("banner", r -> true, 0)).put("albums", list("album", r -> true, 1))
                        .put("artists", list("artist", r -> true, 1)).put("songs", songs(r -> "1".equals(r[6]), 0));
            case "cat_list": return ok.put("categories", list("category", r -> true, page));
            case "artist_list": return ok.put("artists", list("artist", r -> true, page));
            case "album_list": return ok.put("albums", list("album", r -> true, page));
            case "album_by_artist": return ok.put("albums", list("album", r -> r[3].equals(id), page));
            case "song_by_cat": return ok.put("songs", songs(r -> r[5].equals(id), page));
            case "song_by_album": return ok.put("songs", songs(r -> r[4].equals(id), page));
            case "song_by_artist": return ok.put("songs", songs(r -> r[3].equals(id), page));
            case "all_songs": case "latest": {
                List<String[]> s = all("song");
                Comparator<String[]> byId = Comparator.comparingInt(r -> Integer.parseInt(r[1]));
                s.sort(m.equals("latest") ? byId.reversed() : byId);
                return ok.put("songs", toJson(s, page));
            }
            case "song_by_banner": {
                List<String[]> s = new ArrayList<>();
                for (String sid : q.optString("songs").split(",")) {
                    String[] r = find("song", sid.trim());
                    if (r != null) s.add(r);
                }
                return ok.put("songs", toJson(s, page));
            }
            case "song_search": {
                Predicate<String[]> byName = r -> r[2].toLowerCase(Locale.ROOT).contains(text);
                Predicate<String[]> song = r -> byName.test(r) || artistName(r[3]).toLowerCase(Locale.ROOT).contains(text);
                String type = q.optString("type");
                if (type.equals("album")) return ok.put("albums", list("album", byName, page));
                if (type.equals("artist")) return ok.put("artists", list("artist", byName, page));
                if (type.equals("songs")) return ok.put("songs", songs(song, page));
                return ok.put("songs", songs(song, 1)).put("artists", list("artist", byName, 1))
                        .put("albums", list("album", byName, 1));
            }
            case "user_login":
                for (String[] u : all("user"))
                    if (u[3].equalsIgnoreCase(q.optString("email").trim()) && u[4].equals(q.optString("password")))
                        return result("1", "Login successful").put("user_id", u[1]).put("name", u[2])
                                .put("email", u[3]).put("phone", u[5]);
                return result("0", "Invalid email or password");
            case "user_register": {
                String email = q.optString("email").trim();
                if (email.isEmpty() || q.optString("password").isEmpty())
                    return result("0", "Email and password required");
                synchronized (data) {
                    if (userByEmail(email) != null) return result("0", "Email already registered");
                    List<String[]> users = data.computeIfAbsent("user", k -> new ArrayList<>());
                    int next = 1;
                    for (String[] u : users) next = Math.max(next, Integer.parseInt(u[1]) + 1);
                    users.add(new String[] {"user", String.valueOf(next), q.optString("name"), email,
                            q.optString("password"), q.optString("phone")});
                }
                return result("1", "Registration successful");
            }
            case "forgot_pass":
                return userByEmail(q.optString("email").trim()) != null
                        ? result("1", "Password reset link sent to your email") : result("0", "Email not found");
            case "song_suggest": {
                String title = q.optString("song_title").trim();
                if (title.isEmpty()) return result("0", "Song title required");
                suggestions.add(title + "|" + q.optString("message") + "|" + q.optString("name") + "|" + q.optString("email"));
                return result("1", "Thank you for your suggestion");
            }
            default: return result("0", "Unknown method");
        }
    }

    private String[] userByEmail(String email) {
        for (String[] u : all("user")) if (!email.isEmpty() && u[3].equalsIgnoreCase(email)) return u;
        return null;
    }

    private String artistName(String artistId) {
        String[] a = find("artist", artistId);
        return a == null ? "" : a[2];
    }

    private JSONArray songs(Predicate<String[]> filter, int page) throws Exception { return list("song", filter, page); }

    /** The records of one kind matching filter, in file order; page 0 means all of them. */
    private JSONArray list(String kind, Predicate<String[]> filter, int page) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : all(kind)) if (filter.test(r)) rows.add(r);
        return toJson(rows, page);
    }

    private JSONArray toJson(List<String[]> rows, int page) throws Exception {
        JSONArray out = new JSONArray();
        int from = page <= 0 ? 0 : (page - 1) * PAGE_SIZE, to = page <= 0 ? rows.size() : Math.min(rows.size(), from + PAGE_SIZE);
        for (int i = from; i < to; i++) {
            String[] r = rows.get(i);
            JSONObject o = new JSONObject().put("id", r[1]);
            switch (r[0]) {
                case "song":
                    o.put("title", r[2]).put("artist", artistName(r[3])).put("url", base() + "/media/" + r[1] + ".mp3");
                    break;
                case "banner": o.put("name", r[2]).put("songs", r[3]); break;
                default: o.put("name", r[2]);
            }
            out.put(o);
        }
        return out;
    }
}
