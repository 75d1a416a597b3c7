/*
 * Stand-in for the comic API and the settings server, which can't be had here. It serves HTTPS on
 * 127.0.0.1:443 for the app's four host names (the hosts file beside this folder and the key store
 * made by build/aapt.sh point them here) and answers every request of the app from the data files
 * in stubs/server/data: the catalogue, the settings rw.json and placeholder images. A test may make
 * it answer one request type with a text of its own, as a faulty server would.
 */
package comicapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ComicApiServer {
    private static final int PAGE_SIZE = 12;
    /** How many comics the home lists and the recent list hold at most. */
    private static final int HOME_SIZE = 6;
    private static final int RECENT_SIZE = 12;
    private static final Path DATA = Paths.get("stubs", "server", "data");
    private static final Map<String, String> HOST_OF_TYPE = Map.of(
            "home", "api.comicsource.example", "newcomic", "api.comicsource.example",
            "sort", "api.comicsource.example", "sorts", "api.comicsource.example",
            "search", "api.comic-source.example",
            "getchapter", "api.comics.example", "getcomicval", "api.comics.example");

    private final HttpsServer server;
    private final JSONObject catalogue;
    private final List<JSONObject> comics = new ArrayList<>();
    private final String settings;
    private final AtomicInteger checkIns = new AtomicInteger();
    private final Map<String, String> faults = new ConcurrentHashMap<>();

    private ComicApiServer(String settings) throws Exception {
        this.settings = settings;
        catalogue = new JSONObject(read("catalogue.json"));
        JSONArray all = catalogue.getJSONArray("comics");
        for (int i = 0; i < all.length(); i++) {
            comics.add(all.getJSONObject(i));
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in with the shipped settings, data/rw.json. */
    public static ComicApiServer start() throws Exception {
        return new ComicApiServer(read("rw.json"));
    }

    /** Starts the stand-in answering rw.json with the given text. */
    public static ComicApiServer start(String settings) throws Exception {
        return new ComicApiServer(settings);
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Answers the requests of {@code type} (home, search, sorts, ...) with {@code text} from now on. */
    public void answer(String type, String text) {
        faults.put(type, text);
    }

    /** The number of check-ins (qd.php) received. */
    public int checkIns() {
        return checkIns.get();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                String image = path.startsWith("/img/app/") ? "icon.png"
                        : path.startsWith("/img/cover/") ? "cover.png" : "page.png";
                send(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve(image)));
            } else if (host.equals("api.example") && path.equals("/bzmh/qd.php")) {
                sendJson(exchange, new JSONObject().put("count", checkIns.incrementAndGet()).toString());
            } else if (host.equals("api.example") && path.equals("/bzmh/rw/rw.json")) {
                sendJson(exchange, settings);
            } else if (path.equals("/bzmh/")) {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String type = query.getOrDefault("type", "");
                if (!host.equals(HOST_OF_TYPE.get(type))) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else if (faults.containsKey(type)) {
                    sendJson(exchange, faults.get(type));
                } else {
                    sendJson(exchange, answer(type, query, host).toString());
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String type, Map<String, String> query, String host) throws JSONException {
        switch (type) {
            case "home":
                return new JSONObject()
                        .put("hot", listing(top(c -> true, byViews(), HOME_SIZE)))
                        .put("gm", listing(top(inRegion("gm"), byViews(), HOME_SIZE)))
                        .put("rm", listing(top(inRegion("rm"), byViews(), HOME_SIZE)))
                        .put("hm", listing(top(inRegion("hm"), byViews(), HOME_SIZE)));
            case "newcomic": {
                JSONArray list = new JSONArray();
                for (JSONObject c : top(c -> true, Comparator.comparing((JSONObject c) -> c.optString("updated")).reversed(), RECENT_SIZE)) {
                    list.put(new JSONObject().put("link", c.getString("id")).put("title", c.getString("title"))
                            .put("cover", cover(c)).put("tags", latestChapter(c)));
                }
                return new JSONObject().put("list", list);
            }
            case "sort":
                return new JSONObject().put("region", catalogue.getJSONArray("region"))
                        .put("code", catalogue.getJSONArray("code")).put("type", catalogue.getJSONArray("type"));
            case "sorts": {
                String region = query.getOrDefault("region", "all");
                String code = query.getOrDefault("code", "all");
                String ctype = query.getOrDefault("ctype", "all");
                List<JSONObject> found = top(c -> matches(region, c.optString("region"))
                        && matches(code, c.optString("code")) && matches(ctype, c.optString("type")),
                        Comparator.comparing(c -> c.optString("id")), Integer.MAX_VALUE);
                int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
                int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
                return new JSONObject().put("list", listing(found.subList(from, Math.min(found.size(), from + PAGE_SIZE))));
            }
            case "search": {
                String text = query.getOrDefault("text", "").trim().toLowerCase();
                JSONArray list = new JSONArray();
                if (!text.isEmpty()) {
                    for (JSONObject c : top(c -> c.optString("title").toLowerCase().contains(text),
                            Comparator.comparing(c -> c.optString("id")), Integer.MAX_VALUE)) {
                        list.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                                .put("cover", cover(c)).put("intro", c.optString("intro")));
                    }
                }
                return new JSONObject().put("list", list);
            }
            case "getchapter": {
                JSONArray list = new JSONArray();
                for (JSONObject c : comics) {
                    if (c.getString("id").equals(query.get("comicID"))) {
                        JSONArray chapters = c.getJSONArray("chapters");
                        for (int i = 0; i < chapters.length(); i++) {
                            JSONObject chapter = chapters.getJSONObject(i);
                            list.put(new JSONObject().put("chapterID", chapter.getString("id")).put("title", chapter.getString("title")));
                        }
                    }
                }
                return new JSONObject().put("list", list);
            }
            default: { // getcomicval
                JSONArray list = new JSONArray();
                for (JSONObject c : comics) {
                    JSONArray chapters = c.getJSONArray("chapters");
                    for (int i = 0; i < chapters.length(); i++) {
                        JSONObject chapter = chapters.getJSONObject(i);
                        if (chapter.getString("id").equals(query.get("chapterID"))) {
                            for (int p = 1; p <= chapter.getInt("pages"); p++) {
                                list.put(new JSONObject().put("imgurl", "https://" + host + "/img/" + chapter.getString("id") + "/" + p + ".png"));
                            }
                        }
                    }
                }
                return new JSONObject().put("list", list);
            }
        }
    }

    private static boolean matches(String filter, String value) {
        return filter.equals("all") || filter.equals(value);
    }

    private static Predicate<JSONObject> inRegion(String region) {
        return c -> region.equals(c.optString("region"));
    }

    private static Comparator<JSONObject> byViews() {
        return Comparator.comparingInt(c -> -c.optInt("views"));
    }

    private List<JSONObject> top(Predicate<JSONObject> filter, Comparator<JSONObject> order, int limit) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : comics) {
            if (filter.test(c)) {
                found.add(c);
            }
        }
        found.sort(order);
        return found.subList(0, Math.min(limit, found.size()));
    }

    /** The fields a comic card reads: comicID, title, cover and update_chapter. */
    private static JSONArray listing(List<JSONObject> found) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : found) {
            list.put(new JSONObject().put("comicID", c.getString("id")).put("title", c.getString("title"))
                    .put("cover", cover(c)).put("update_chapter", latestChapter(c)));
        }
        return list;
    }

    private static String cover(JSONObject c) throws JSONException {
        return "https://api.comics.example/img/cover/" + c.getString("id") + ".png";
    }

    private static String latestChapter(JSONObject c) throws JSONException {
        JSONArray chapters = c.getJSONArray("chapters");
        if (chapters.length() == 0) {
            return "暂无章节";
        }
        return "更新至" + chapters.getJSONObject(chapters.length() - 1).getString("title");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
