// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 answering every com.http.api path from stubs/server/data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Replies {"code":10000,"msg":"...","result":...}; 10004 = token unknown, 10001 = request refused. Data and state live in memory. */
public final class Backend {

    public static final String DATA_FILE = "stubs/server/data.json";
    private static final Map<Integer, Backend> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/(\\d+)(\\.m3u8|/(\\d+)\\.ts)");
    private static final String[] ROW_FIELDS = {"vod_id", "type_pid", "title", "score", "area", "year", "tags", "mark", "director", "actor", "intro", "po_url", "po_jump"};

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Map<String, JsonObject> usersByDevice = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> collects = new HashMap<>();
    private final List<JsonObject> invites = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<JsonObject> stats = new ArrayList<>();

    /** The server on this port (the app's default is 18080; 0 picks a free one), started with a fresh copy of the data file if not running. */
    public static synchronized Backend start(int port) {
        Backend running = RUNNING.get(port);
        if (running != null) return running;
        try (Reader in = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            Backend b = new Backend(port, JsonParser.parseReader(in).getAsJsonObject());
            RUNNING.put(b.port(), b);
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Backend(int port, JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        synchronized (Backend.class) {
            RUNNING.remove(port());
        }
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The live data (videos, channels, ads, sys_conf, ...): changes apply to the next request. */
    public JsonObject data() {
        return data;
    }

    public synchronized List<JsonObject> users() {
        return new ArrayList<>(usersByDevice.values());
    }

    /** The vod ids the token's user has collected, newest first. */
    public synchronized List<Integer> collects(String token) {
        JsonObject u = userByToken(token);
        return u == null ? new ArrayList<>() : collected(u);
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Every stats report, each the request body plus "api" (ad, login, play, download), "user_id" and "time". */
    public synchronized List<JsonObject> stats() {
        return new ArrayList<>(stats);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = "http://127.0.0.1:" + port() + "/";
            if (path.startsWith("/api/")) {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
                JsonObject body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
                String reply;
                synchronized (this) {
                    JsonObject r = api(path.substring(5), body, ex.getRequestHeaders().getFirst("Device-Id"), ex.getRequestHeaders().getFirst("token"));
                    reply = r == null ? null : GSON.toJson(r);
                }
                if (reply == null) send(ex, 404, "text/plain", "no such api".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", reply.replace("{host}", host).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Matcher m = MEDIA.matcher(path);
            JsonObject v = m.matches() ? video(Integer.parseInt(m.group(1))) : null;
            int ep = m.matches() ? Integer.parseInt(m.group(2)) : 0;
            if (v != null && ep >= 1 && ep <= n(v, "episodes")) {
                if (m.group(4) == null) {
                    StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    for (int i = 0; i < 2; i++) list.append("#EXTINF:2.0,\n").append(host).append("media/").append(m.group(1)).append('/').append(ep).append('/').append(i).append(".ts\n");
                    send(ex, 200, "application/vnd.apple.mpegurl", list.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] ts = new byte[188 * 8];
                    for (int i = 0; i < ts.length; i += 188) { // MPEG-TS null packets (PID 0x1FFF)
                        ts[i] = 0x47; ts[i + 1] = 0x1F; ts[i + 2] = (byte) 0xFF; ts[i + 3] = 0x10;
                        for (int j = 4; j < 188; j++) ts[i + j] = (byte) 0xFF;
                    }
                    send(ex, 200, "video/mp2t", ts);
                }
            } else if (path.startsWith("/pic/") && path.endsWith(".png")) {
                BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
                Color c = Color.getHSBColor((path.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
                for (int x = 0; x < 64; x++) for (int y = 0; y < 36; y++) img.setRGB(x, y, c.getRGB());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            } else if (path.startsWith("/apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", ("stand-in package " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JsonObject api(String path, JsonObject body, String device, String token) {
        JsonObject user = userByToken(token);
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "app/init": {
                String dev = device != null && !device.isEmpty() ? device : s(body, "device_id");
                if (dev.isEmpty()) return fail(10001, "缺少设备号");
                JsonObject r = new JsonObject();
                r.add("sys_conf", data.get("sys_conf"));
                r.add("user_info", userByDevice(dev));
                return ok("初始化成功", r);
            }
            case "app/switch": {
                JsonArray rows = new JsonArray();
                Set<Integer> closed = ints(data.getAsJsonArray("switch_closed"));
                for (int id = 1; id <= 10; id++) rows.add(obj("module_id", id, "is_open", closed.contains(id) ? 0 : 1));
                return ok("ok", rows);
            }
            case "ad/index": {
                JsonObject ads = data.getAsJsonObject("ads"), conf = new JsonObject();
                for (Map.Entry<String, JsonElement> e : ads.getAsJsonObject("adsconf").entrySet()) {
                    conf.add(e.getKey(), obj("md5", md5(e.getValue().toString()), "sdk_list", e.getValue()));
                }
                return ok("ok", obj("adsconf", conf, "adspos", ads.get("adspos")));
            }
            case "config/index":
                return ok("ok", data.get("sys_conf"));
            case "channel/list":
                return ok("ok", rows(data.getAsJsonArray("channels"), "nav_id", "nav_name"));
            case "rank/list":
                return ok("ok", rows(data.getAsJsonArray("rank_blocks"), "block_id", "block_name"));
            case "search/hot_rank": {
                JsonArray boards = rows(data.getAsJsonArray("search_rank"), "block_id", "block_name");
                for (int i = 0; i < boards.size(); i++) {
                    boards.get(i).getAsJsonObject().add("vod_list", toRows(blockVideos(data.getAsJsonArray("search_rank").get(i).getAsJsonObject())));
                }
                return ok("ok", boards);
            }
            case "block/list": {
                int id = n(body, "block_id");
                for (String group : new String[]{"channels", "rank_blocks", "search_rank"}) {
                    for (JsonElement b : data.getAsJsonArray(group)) {
                        JsonObject block = b.getAsJsonObject();
                        if (n(block, block.has("nav_id") ? "nav_id" : "block_id") == id) return ok("ok", toRows(page(blockVideos(block), body)));
                    }
                }
                return fail(10001, "栏目不存在");
            }
            case "vod/detail": {
                JsonObject v = video(n(body, "vod_id"));
                if (v == null) return fail(10001, "视频不存在");
                JsonObject r = row(v);
                JsonArray eps = new JsonArray();
                for (int ep = 1; ep <= n(v, "episodes"); ep++) eps.add(episode(v, ep));
                r.add("map_list", eps);
                r.addProperty("sys_time", now + n(data, "clock_skew"));
                r.add("upgrade_info", data.get("upgrade"));
                return ok("ok", r);
            }
            case "vod/url": {
                JsonObject v = video(n(body, "vod_id"));
                int mapId = n(body, "vod_map_id");
                int ep = v != null && mapId / 1000 == n(v, "vod_id") ? mapId % 1000 : n(body, "collection");
                if (v == null || ep < 1 || ep > n(v, "episodes")) return fail(10001, "剧集不存在");
                long expire = now + n(data, "ck_ttl");
                JsonObject r = episode(v, ep);
                r.addProperty("vod_url", "{host}media/" + n(v, "vod_id") + "/" + ep + ".m3u8");
                String ck = n(v, "vod_id") + ":" + ep + ":" + expire + ":" + (user == null ? 0 : n(user, "user_id"));
                r.addProperty("ck", Base64.getEncoder().encodeToString(ck.getBytes(StandardCharsets.UTF_8)));
                r.addProperty("expire_time", expire);
                if (data.has("check_url")) r.add("check_url", data.remove("check_url")); // a pending slide check, asked once
                return ok("ok", r);
            }
            case "search/suggest": {
                String kw = s(body, "keyword").trim().toLowerCase();
                int type = n(body, "type");
                List<JsonObject> found = videos().stream().filter(v -> !kw.isEmpty() && s(v, "title").toLowerCase().contains(kw)
                        && (type == 0 || n(v, "type_pid") == type)).collect(Collectors.toList());
                return ok("ok", toRows(body.has("page") ? page(found, body) : found));
            }
            case "search/words": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("hot_words")) {
                    JsonObject w = e.getAsJsonObject(), v = video(n(w, "vod_id"));
                    rows.add(obj("vod_id", v == null ? 0 : n(w, "vod_id"), "title", v == null ? s(w, "word") : s(v, "title"), "word", s(w, "word"), "mark", s(w, "mark")));
                }
                return ok("ok", rows);
            }
            case "app/systime":
                return ok("ok", obj("systime", now));
            case "app/upgrade":
                return ok("ok", data.get("upgrade"));
            case "app/restart": {
                int uid = body.has("user_id") ? n(body, "user_id") : user == null ? 0 : n(user, "user_id");
                return ok("ok", obj("is_restart", ints(data.getAsJsonArray("restart_users")).contains(uid) ? 1 : 0));
            }
            case "feedback/video": {
                if (s(body, "msg").trim().isEmpty()) return fail(10001, "反馈内容不能为空");
                feedbacks.add(record(body, user, now, "feedback"));
                return ok("反馈成功", null);
            }
            case "ad/stats":
            case "stats/login":
            case "stats/play":
            case "stats/download":
                stats.add(record(body, user, now, path.equals("ad/stats") ? "ad" : path.substring(6)));
                return ok("ok", null);
            case "user/info":
            case "collect/add":
            case "collect/delete":
            case "collect/list":
            case "invite/code":
            case "invite/check":
            case "invite/record":
                if (user == null) {
                    JsonObject r = fail(10004, "登录已失效");
                    if (path.equals("user/info") && device != null && !device.isEmpty()) r.add("result", userByDevice(device));
                    return r;
                }
                return userApi(path, body, user, now);
            default:
                return null;
        }
    }

    private JsonObject userApi(String path, JsonObject body, JsonObject user, long now) {
        Set<Integer> mine = collects.computeIfAbsent(n(user, "user_id"), k -> new LinkedHashSet<>());
        switch (path) {
            case "user/info":
                return ok("ok", user);
            case "collect/add": {
                int id = n(body, "vod_id");
                if (video(id) == null) return fail(10001, "视频不存在");
                boolean added = !mine.remove(id);
                mine.add(id);
                return ok(added ? "收藏成功" : "已收藏", null);
            }
            case "collect/delete":
                for (String id : s(body, "vod_ids").split(",")) {
                    if (id.trim().matches("\\d+")) mine.remove(Integer.parseInt(id.trim()));
                }
                return ok("已取消收藏", null);
            case "collect/list":
                return ok("ok", toRows(collected(user).stream().map(this::video).filter(v -> v != null).collect(Collectors.toList())));
            case "invite/code":
                return ok("ok", obj("code", s(user, "invite_code")));
            case "invite/check": {
                String code = s(body, "code").trim();
                JsonObject inviter = usersByDevice.values().stream().filter(u -> s(u, "invite_code").equalsIgnoreCase(code)).findFirst().orElse(null);
                if (inviter == null) return fail(10001, "邀请码不存在");
                if (inviter == user) return fail(10001, "不能填写自己的邀请码");
                if (user.has("invited_by")) return fail(10001, "您已经填写过邀请码");
                user.addProperty("invited_by", n(inviter, "user_id"));
                inviter.addProperty("invite_num", n(inviter, "invite_num") + 1);
                inviter.addProperty("free_time", Math.max(now, n(inviter, "free_time")) + n(data, "invite_days") * 86400L);
                invites.add(obj("inviter", n(inviter, "user_id"), "invitee", n(user, "user_id"), "time", now));
                return ok("邀请码绑定成功", null);
            }
            default: { // invite/record
                JsonArray rows = new JsonArray();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (JsonObject i : invites) {
                    if (n(i, "inviter") != n(user, "user_id")) continue;
                    JsonObject invitee = usersByDevice.values().stream().filter(u -> n(u, "user_id") == n(i, "invitee")).findFirst().get();
                    rows.add(obj("nickname", s(invitee, "nickname"), "create_time", fmt.format(new Date(n(i, "time") * 1000L)),
                            "pic", "{host}pic/user" + n(invitee, "user_id") + ".png"));
                }
                return ok("ok", rows);
            }
        }
    }

    private JsonObject userByDevice(String device) {
        return usersByDevice.computeIfAbsent(device, d -> {
            int id = 10001 + usersByDevice.size();
            return obj("user_id", id, "token", UUID.randomUUID().toString().replace("-", ""), "nickname", "游客" + id, "login_type", 1,
                    "is_show", 0, "invite_num", 0, "free_time", 0, "invite_code", String.format("%06X", (id * 2654435761L) & 0xFFFFFF), "device_id", d);
        });
    }

    private JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : usersByDevice.values().stream().filter(u -> token.equals(s(u, "token"))).findFirst().orElse(null);
    }

    private List<Integer> collected(JsonObject user) {
        List<Integer> ids = new ArrayList<>(collects.getOrDefault(n(user, "user_id"), Collections.emptySet()));
        Collections.reverse(ids);
        return ids;
    }

    private List<JsonObject> videos() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject video(int id) {
        return videos().stream().filter(v -> n(v, "vod_id") == id).findFirst().orElse(null);
    }

    /** The videos of a channel or board: its types (none = all), sorted by "sort" (hits or score, high first), cut at "limit". */
    private List<JsonObject> blockVideos(JsonObject block) {
        Set<Integer> types = ints(block.getAsJsonArray("types"));
        List<JsonObject> list = videos().stream().filter(v -> types.isEmpty() || types.contains(n(v, "type_pid"))).collect(Collectors.toList());
        String sort = s(block, "sort");
        if (sort.equals("hits")) list.sort(Comparator.comparingInt((JsonObject v) -> n(v, "hits")).reversed());
        if (sort.equals("score")) list.sort(Comparator.comparingDouble((JsonObject v) -> s(v, "score").isEmpty() ? 0 : Double.parseDouble(s(v, "score"))).reversed());
        return n(block, "limit") > 0 && list.size() > n(block, "limit") ? list.subList(0, n(block, "limit")) : list;
    }

    /** Page "page" (from 1) of "size" rows (default 10). */
    private static List<JsonObject> page(List<JsonObject> list, JsonObject body) {
        int size = n(body, "size") > 0 ? n(body, "size") : 10, from = (Math.max(n(body, "page"), 1) - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private JsonArray toRows(List<JsonObject> videos) {
        JsonArray rows = new JsonArray();
        videos.forEach(v -> rows.add(row(v)));
        return rows;
    }

    /** A video as lists give it (VideoEntity fields). */
    private static JsonObject row(JsonObject v) {
        JsonObject r = new JsonObject();
        for (String k : ROW_FIELDS) if (v.has(k)) r.add(k, v.get(k));
        int eps = n(v, "episodes"), type = n(v, "type_pid");
        boolean end = !v.has("isend") || n(v, "isend") == 1;
        r.addProperty("pic", v.has("pic") ? s(v, "pic") : "{host}pic/vod" + n(v, "vod_id") + ".png");
        r.addProperty("vod_isend", end ? 1 : 0);
        r.addProperty("total", v.has("total") ? n(v, "total") : eps);
        r.addProperty("serial", String.valueOf(eps));
        r.addProperty("collection_new_title", episodeTitle(type, eps));
        return r;
    }

    private static JsonObject episode(JsonObject v, int ep) {
        return obj("id", n(v, "vod_id") * 1000 + ep, "collection", ep, "title", episodeTitle(n(v, "type_pid"), ep));
    }

    private static String episodeTitle(int type, int ep) {
        return type == 1 ? "正片" : "第" + ep + (type == 3 ? "期" : "集");
    }

    private static JsonObject record(JsonObject body, JsonObject user, long now, String api) {
        JsonObject r = body.deepCopy();
        r.addProperty("api", api);
        r.addProperty("user_id", user == null ? 0 : n(user, "user_id"));
        r.addProperty("time", now);
        return r;
    }

    private static JsonArray rows(JsonArray src, String... keys) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : src) {
            JsonObject r = new JsonObject();
            for (String k : keys) r.add(k, e.getAsJsonObject().get(k));
            rows.add(r);
        }
        return rows;
    }

    private static JsonObject ok(String msg, JsonElement result) {
        JsonObject r = obj("code", 10000, "msg", msg);
        if (result != null) r.add("result", result);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** An object from key, value pairs (values: JsonElement, Number, String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    private static Set<Integer> ints(JsonArray a) {
        Set<Integer> set = new LinkedHashSet<>();
        if (a != null) a.forEach(e -> set.add(e.getAsInt()));
        return set;
    }

    private static int n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
