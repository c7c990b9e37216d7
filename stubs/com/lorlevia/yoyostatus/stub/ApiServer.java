/*
 * Stands in for the app's web service (AppData.baseUrl), which can't be had here. A small HTTP
 * server on 127.0.0.1 answers the fetch_*.php calls from a data set of its own, computing each
 * reply from the request's form or query parameters, and serves the images and videos its replies
 * name at <base>media/<name>.png and <base>media/<name>.mp4.
 * From Java: ApiServer.start(port) (0 = any free port), then baseUrl() and stop().
 * From the shell: java -cp <classes> com.lorlevia.yoyostatus.stub.ApiServer <port>
 */
package com.lorlevia.yoyostatus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    /** The newest app version the service knows of. */
    static final int LATEST_VERSION = 18;

    /** id, name, colour, English name */
    static final String[][] LANGUAGES = {
            {"1", "\u0939\u093f\u0902\u0926\u0940", "#e91e63", "Hindi"},
            {"2", "English", "#3f51b5", "English"},
            {"3", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "#009688", "Gujarati"},
            {"4", "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", "#ff9800", "Punjabi"}};

    /** id, name, colour */
    static final String[][] MENUS = {
            {"1", "Love Status", "#e91e63"},
            {"2", "Sad Status", "#607d8b"},
            {"3", "Funny Status", "#ffc107"},
            {"4", "Festival Status", "#9c27b0"},
            {"5", "Motivational Status", "#4caf50"}};

    static final String[] WORDS = {"Good Morning", "Happy", "Sweet", "Best", "Cute", "Romantic", "New"};

    static class Video {
        String id, name, orientation, duration, addTime;
        String[] language, menu;
        int views, likes, downloads;
    }

    private final List<Video> videos = new ArrayList<>(); // newest first
    private HttpServer server;

    ApiServer() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for (int i = 1; i <= 48; i++) {
            Video v = new Video();
            v.id = String.valueOf(i);
            v.language = LANGUAGES[i % LANGUAGES.length];
            v.menu = MENUS[i % MENUS.length];
            v.name = WORDS[i % WORDS.length] + " " + v.menu[1] + " " + i;
            v.orientation = i % 3 == 0 ? "landscape" : "portrait";
            v.duration = String.format("00:%02d", 10 + i % 20);
            v.addTime = LocalDateTime.of(2024, 6, 1, 8, 0).plusHours(6L * i).format(format);
            v.views = i * 7919 % 1000;
            v.likes = v.views / 10 + i % 7;
            v.downloads = i % 5 * 3;
            videos.add(0, v);
        }
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        api.server.createContext("/webservice/", api::handle);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webservice/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(api.baseUrl());
    }

    void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/webservice/".length());
        if (name.startsWith("media/") && name.endsWith(".png")) {
            send(exchange, 200, "image/png", png(name.hashCode()));
        } else if (name.startsWith("media/") && name.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", sampleVideo());
        } else {
            Map<String, Object> reply = reply(name, params(exchange));
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json(reply).getBytes(UTF_8));
            }
        }
    }

    Map<String, Object> reply(String name, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        switch (name) {
            case "fetch_language.php":
                for (String[] l : LANGUAGES) {
                    list.add(map("app_language_id", l[0], "app_language_name", l[1], "app_language_color", l[2], "app_language_name_english", l[3]));
                }
                return result("language", list);
            case "fetch_menu_image.php":
                Set<String> used = new HashSet<>();
                for (Video v : select(p)) used.add(v.menu[0]);
                for (String[] m : MENUS) {
                    if (used.contains(m[0])) {
                        list.add(map("app_menu_id", m[0], "app_menu_name", m[1], "app_menu_color", m[2], "app_menu_image", baseUrl() + "media/menu_" + m[0] + ".png"));
                    }
                }
                return result("all_menu", list);
            case "fetch_video_slider.php":
                List<Video> liked = select(p);
                liked.sort((a, b) -> b.likes - a.likes);
                return result("slider_video", toJson(liked.subList(0, Math.min(5, liked.size()))));
            case "fetch_video_home.php":
                List<Video> selected = select(p);
                for (String[] m : MENUS) {
                    List<Video> ofMenu = new ArrayList<>();
                    for (Video v : selected) if (v.menu == m && ofMenu.size() < 6) ofMenu.add(v);
                    if (!ofMenu.isEmpty()) list.add(map("app_menu_id", m[0], "app_menu_name", m[1], "video", toJson(ofMenu)));
                }
                return result("app_category", list);
            case "fetch_video_page.php":
            case "fetch_video_custom.php":
            case "fetch_video_search.php":
                return result("app_video", toJson(page(select(p), p)));
            case "fetch_video_mostview.php":
            case "fetch_video_mostview_page.php":
                List<Video> viewed = select(p);
                viewed.sort((a, b) -> b.views - a.views);
                return result("app_video", toJson(page(viewed, p)));
            case "fetch_video_day.php":
                List<Video> day = select(p);
                String newest = day.isEmpty() ? "" : day.get(0).addTime.substring(0, 10);
                day.removeIf(v -> !v.addTime.startsWith(newest));
                return result("app_video", toJson(day));
            case "fetch_video_view.php":
            case "fetch_video_like.php":
            case "fetch_video_download.php":
                for (Video v : videos) {
                    if (v.id.equals(p.get("app_video_id"))) {
                        if (name.equals("fetch_video_view.php")) v.views++;
                        if (name.equals("fetch_video_like.php") && "like".equals(p.get("video_like"))) v.likes++;
                        if (name.equals("fetch_video_download.php")) {
                            v.downloads++;
                            list.add(map("app_video_download", String.valueOf(v.downloads)));
                        } else {
                            list.add(map("app_video_view", String.valueOf(v.views), "app_video_like", String.valueOf(v.likes)));
                        }
                    }
                }
                return result(name.equals("fetch_video_download.php") ? "app_video_download" : "app_video_view", list);
            case "fetch_version.php":
                int sent = number(p.get("app_version"), 0);
                if (sent < LATEST_VERSION) {
                    list.add(map("app_update_desc", "<b>Version " + LATEST_VERSION + " is out.</b><br>You have version " + sent + ". Update for new statuses and fixes.",
                            "app_update_skip", sent >= LATEST_VERSION - 3 ? "yes" : "no"));
                }
                return result("app_version", list);
            case "fetch_privacypolicy.php":
                list.add(map("app_privacy_policy_desc", "<h3>Privacy Policy</h3><p>The app keeps your chosen languages, likes, favourites and downloads on your device. "
                        + "The server receives only the app id, the video ids you view, like or download and your search filters.</p>"));
                return result("app_privacy_policy", list);
            case "fetch_disclaimer.php":
                list.add(map("app_disclaimer_desc", "<h3>Disclaimer</h3><p>The " + videos.size() + " status videos in " + MENUS.length + " categories and "
                        + LANGUAGES.length + " languages belong to their owners and are shared for personal use only.</p>"));
                return result("app_disclaimer_desc", list);
            default:
                return null;
        }
    }

    /** Videos matching the language ids, menu ids, orientation and search words given, newest first. */
    List<Video> select(Map<String, String> p) {
        Set<String> languages = ids(p.get("app_language_id")), menus = ids(p.get("app_menu_id"));
        String orientation = p.getOrDefault("app_video_orientation", "");
        String text = p.getOrDefault("search_text", "");
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // not encoded a second time
        }
        List<Video> out = new ArrayList<>();
        for (Video v : videos) {
            boolean match = (languages.isEmpty() || languages.contains(v.language[0]))
                    && (menus.isEmpty() || menus.contains(v.menu[0]))
                    && (orientation.isEmpty() || orientation.equals(v.orientation));
            for (String word : text.trim().toLowerCase().split("\\s+")) {
                match &= (v.name + " " + v.language[3]).toLowerCase().contains(word);
            }
            if (match) out.add(v);
        }
        return out;
    }

    /** page (from 1) and perpage, else the first app_video_limit, else all. */
    static List<Video> page(List<Video> all, Map<String, String> p) {
        int from = 0, count = all.size();
        if (!p.getOrDefault("page", "").isEmpty()) {
            count = number(p.get("perpage"), 20);
            from = (Math.max(number(p.get("page"), 1), 1) - 1) * count;
        } else if (!p.getOrDefault("app_video_limit", "").isEmpty()) {
            count = number(p.get("app_video_limit"), count);
        }
        from = Math.min(from, all.size());
        return all.subList(from, Math.min(from + count, all.size()));
    }

    List<Object> toJson(List<Video> list) {
        List<Object> out = new ArrayList<>();
        for (Video v : list) {
            out.add(map("app_video_id", v.id, "app_video_name", v.name,
                    "app_video_path", baseUrl() + "media/status_" + v.id + ".mp4",
                    "app_video_image_path", baseUrl() + "media/status_" + v.id + ".png",
                    "app_menu_id", v.menu[0], "app_sub_menu_id", "0", "app_menu_name", v.menu[1],
                    "app_video_like", String.valueOf(v.likes), "app_video_view", String.valueOf(v.views),
                    "app_language_id", v.language[0], "app_video_orientation", v.orientation,
                    "app_video_duration", v.duration, "app_video_download", String.valueOf(v.downloads),
                    "app_video_add_time", v.addTime, "app_language_name", v.language[1]));
        }
        return out;
    }

    /** scode "200" with the list, or "100" (the callers' empty branch) when it is empty. */
    static Map<String, Object> result(String key, List<Object> list) {
        return map("scode", list.isEmpty() ? "100" : "200", key, list);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.length() == 0 ? "{}" : out.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) out.append(out.length() == 0 ? "[" : ",").append(json(item));
            return out.length() == 0 ? "[]" : out.append(']').toString();
        }
        out.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return out.append('"').toString();
    }

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    static Set<String> ids(String list) {
        Set<String> ids = new HashSet<>(Arrays.asList((list == null ? "" : list).split(",")));
        ids.remove("");
        return ids;
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 16 * 16; i++) image.setRGB(i % 16, i / 16, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A 1 s 64x64 H.264 clip, from the class path if it was copied there, else from the source tree. */
    static byte[] sampleVideo() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("sample.mp4")) {
            return in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/com/lorlevia/yoyostatus/stub/sample.mp4"));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
