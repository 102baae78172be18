package com.valronor.universal.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valronor.universal.ConfigURL;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's own backend (the server behind ConfigURL): a small working replacement on the JDK's
 * com.sun.net.httpserver, written from the contract the app's code expects (see the project notes' api.md).
 *
 * - Listens on 127.0.0.1 at the port of ConfigURL.SERVER (system property "universal.server").
 * - POST /api/<name>: JSON APIs, dispatched on the "type" field (form, or JSON body); replies
 *   {"state":200,"msg":..,"data":..} with HTTP 200, or another state with a Chinese msg and a data of the type the
 *   caller reads. /api/upload_images takes a multipart file and replies {"status":200,"msg":..,"tup":url}.
 * - GET /page/<name>?..: plain HTML pages for the app's web views (JS bridge object "radio").
 * - GET /files/<name>: media from stubs/server/files/ and uploads (kept in target/uploads/), with Range support.
 * - State lives in memory, seeded from stubs/server/seed.json (path relative to the working directory, the project
 *   root under Maven). SMS codes are random, printed to System.out and kept until used.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=com.valronor.universal.server.BackendServer
 *        -Dexec.classpathScope=test   (add -Duniversal.server=http://127.0.0.1:PORT for another port)
 * Tests: start() starts it once per JVM (if another classloader of the JVM, e.g. Robolectric's, already serves the
 * port, it just returns); reset() puts the store back to the seed; lastCode(mobile) is the last SMS code sent.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String CONTROL = "universal.server.control";
    private static final Path FILES = Paths.get("stubs/server/files").toAbsolutePath().normalize();
    private static final Path UPLOADS = Paths.get("target/uploads").toAbsolutePath().normalize();
    private static final int PAGE = 4;   //每页条数（不含广告）
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    private static final Map<String, String> CODES = new HashMap<>();
    private static HttpServer server;
    private static JsonObject db;

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) {
            System.err.println("BackendServer: " + ConfigURL.SERVER + " is already in use");
            System.exit(1);
        }
        System.out.println("BackendServer listening on " + ConfigURL.SERVER);
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (server != null) return;
        URI uri = URI.create(ConfigURL.SERVER);
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort() < 0 ? 80 : uri.getPort()), 0);
            load();
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.getProperties().put(CONTROL, (Function<String, String>) BackendServer::control);
        } catch (BindException e) {
            // the port is served already (by this server in another classloader of this JVM)
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the store back to the seed data (on whichever classloader's instance serves the port). */
    public static void reset() {
        control().apply("reset");
    }

    /** The last SMS code issued by YZM for this mobile and not used yet, or null. */
    public static String lastCode(String mobile) {
        return control().apply("code " + mobile);
    }

    @SuppressWarnings("unchecked")
    private static Function<String, String> control() {
        start();
        Object c = System.getProperties().get(CONTROL);
        if (c == null) throw new IllegalStateException(ConfigURL.SERVER + " is served by another process");
        return (Function<String, String>) c;
    }

    private static String control(String cmd) {
        synchronized (LOCK) {
            if (cmd.equals("reset")) {
                load();
                return "ok";
            }
            return CODES.get(cmd.substring(5));
        }
    }

    private static void load() {
        synchronized (LOCK) {
            try {
                db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("stubs/server/seed.json not found (run from the project root)", e);
            }
            CODES.clear();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/page/")) {
                String html;
                synchronized (LOCK) {
                    html = page(path.substring(6), p);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String reply;
            if (path.equals("/api/upload_images")) {
                reply = upload(type, body);
            } else if (path.startsWith("/api/")) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject json = new JsonObject();
                if (text.startsWith("{")) {
                    json = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                    }
                } else {
                    form(text, p);
                }
                synchronized (LOCK) {
                    reply = api(path.substring(5), p, json);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "没有这个地址".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    reply(400, "请求有误", new JsonObject()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void file(HttpExchange ex, String name) throws IOException {
        Path f = null;
        for (Path dir : new Path[]{FILES, UPLOADS}) {
            Path c = dir.resolve(name).normalize();
            if (f == null && c.startsWith(dir) && Files.isRegularFile(c)) f = c;
        }
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b = Files.readAllBytes(f);
        int from = 0, to = b.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            from = se[0].isEmpty() ? Math.max(0, b.length - num(se[1])) : num(se[0]);
            to = se[0].isEmpty() || se[1].isEmpty() ? b.length - 1 : Math.min(num(se[1]), b.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        String n = name.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, code, type, Arrays.copyOfRange(b, from, to + 1));
    }

    // UPLOAD_IMAGES：multipart，取第一个文件
    private static String upload(String type, byte[] body) throws IOException {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int fn = part.indexOf("filename=\"");
                if (head < 0 || fn < 0 || fn > head) continue;
                String filename = part.substring(fn + 10, part.indexOf('"', fn + 10));
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1).toLowerCase() : "";
                if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
                String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = "up" + System.currentTimeMillis() + RANDOM.nextInt(1000) + "." + ext;
                Files.createDirectories(UPLOADS);
                Files.write(UPLOADS.resolve(name), content.getBytes(StandardCharsets.ISO_8859_1));
                return GSON.toJson(obj("status", 200, "msg", "上传成功", "tup", url("files/" + name)));
            }
        }
        return GSON.toJson(obj("status", 400, "msg", "没有收到图片", "tup", ""));
    }

    // ---------------------------------------------------------------- JSON APIs

    private static String api(String name, Map<String, String> p, JsonObject json) {
        String t = p.getOrDefault("type", "");
        JsonObject me = viewer(p);
        switch (name) {
            case "advert": {
                JsonElement img = db.getAsJsonObject("adverts").get(t);
                return img == null ? reply(404, "暂无广告", "") : ok("获取成功", url(img.getAsString()));
            }
            case "yzm": {
                String m = p.getOrDefault("mobile", "");
                if (!m.matches("1\\d{10}")) return reply(400, "请输入正确的手机号", new JsonObject());
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(m, code);
                System.out.println("[BackendServer] 验证码 " + m + ": " + code);
                return ok("验证码已发送", new JsonObject());
            }
            case "login": return login(p);
            case "register": return register(p);
            case "login_qq": return thirdLogin(p);
            case "login_wechat": return "2".equals(t) ? bindMobile(p) : thirdLogin(p);
            case "class": return category(t, num(p.get("pid")));
            case "interest": return interest(t, me, json);
            case "video": return video(t, p, me);
            case "video_list": return videoList(t, p, me);
            case "image_text": return imageText(t, p, me);
            case "recommend": {
                List<JsonObject> users = all("users");
                users.sort((a, b) -> fans(b) - fans(a));
                List<JsonObject> looking = new ArrayList<>();
                for (JsonObject u : users) {
                    List<JsonObject> vs = where("videos", v -> i(v, "user") == i(u, "id"));
                    if (vs.isEmpty()) continue;
                    JsonObject r = author(u, null);
                    r.add("video", tree(map(vs.subList(0, Math.min(2, vs.size())), v -> videoModel(v, null))));
                    looking.add(r);
                }
                return ok("获取成功", obj("user", map(users, u -> author(u, null)), "looking", looking));
            }
            case "follow": return follow(t, p, me);
            case "home_page": return homePage(p, me);
            case "comment": return comment(t, p, me);
            case "history": return history(t, p, me);
            case "collection": {   // 1 收藏数 2 收藏的视频
                if (me == null) return needLogin(0);
                List<JsonObject> vs = where("videos", v -> has(v, "collects", i(me, "id")));
                return t.equals("2") ? ok("获取成功", map(vs, v -> videoModel(v, me))) : ok("获取成功", vs.size());
            }
            case "user_profile": {
                if (me == null) return needLogin(new JsonObject());
                if (t.equals("2")) {
                    for (String k : new String[]{"images", "bacund", "title", "real_title", "autograph"}) {
                        if (p.containsKey(k)) me.addProperty(k, p.get(k));
                    }
                    if (p.containsKey("sex")) me.addProperty("sex", num(p.get("sex")));
                    return ok("保存成功", new JsonObject());
                }
                return ok("获取成功", profile(me));
            }
            case "search": {
                int uid = num(p.get("user_id"));
                List<JsonObject> mine = where("searches", x -> i(x, "user") == uid);
                if (t.equals("2")) {
                    removeIf("searches", x -> i(x, "user") == uid);
                    return ok("搜索历史已清空", new JsonArray());
                }
                Collections.reverse(mine);
                return ok("获取成功", mine);
            }
            case "hot": return ok("获取成功", map(strings(db.getAsJsonArray("hot")), s -> obj("title", s)));
            case "label": return ok("获取成功", db.get("labels"));
            case "news": return news(t, p, me);
            case "problem": {
                if (me == null) return needLogin(new JsonObject());
                if (p.getOrDefault("text", "").trim().isEmpty()) return reply(400, "请填写反馈内容", new JsonObject());
                db.getAsJsonArray("problems").add(obj("user", i(me, "id"), "text", p.get("text"),
                        "mobile", p.getOrDefault("mobile", ""), "images", json.has("images") ? json.get("images") : new JsonArray()));
                return ok("提交成功，感谢您的反馈", new JsonObject());
            }
            default: return reply(404, "接口不存在", new JsonObject());
        }
    }

    private static String login(Map<String, String> p) {
        String m = p.getOrDefault("mobile", "");
        JsonObject u = first(where("users", x -> s(x, "mobile").equals(m) && !m.isEmpty()));
        if (p.containsKey("yzm")) {
            if (!useCode(m, p.get("yzm"))) return reply(400, "验证码错误或已失效", new JsonObject());
            if (u == null) u = newUser(m, "用户" + m.substring(Math.max(0, m.length() - 4)), "", "");
        } else {
            if (u == null) return reply(400, "该手机号尚未注册", new JsonObject());
            if (s(u, "pass").isEmpty() || !s(u, "pass").equals(p.get("pass"))) return reply(400, "手机号或密码错误", new JsonObject());
        }
        return ok("登录成功", account(u));
    }

    // 注册：手机号 + 验证码 + 密码，成功即登录
    private static String register(Map<String, String> p) {
        String m = p.getOrDefault("mobile", "");
        if (first(where("users", x -> s(x, "mobile").equals(m))) != null) return reply(400, "该手机号已注册", new JsonObject());
        if (!useCode(m, p.get("yzm"))) return reply(400, "验证码错误或已失效", new JsonObject());
        JsonObject u = newUser(m, "用户" + m.substring(Math.max(0, m.length() - 4)), "", "");
        u.addProperty("pass", p.get("pass"));
        return ok("注册成功", account(u));
    }

    // 微信 / QQ 登录：按 unionid（或 openid）找用户，没有就新建（未绑定手机）
    private static String thirdLogin(Map<String, String> p) {
        String union = p.getOrDefault("unionid", p.getOrDefault("openid", ""));
        if (union.isEmpty()) return reply(400, "授权信息不完整", new JsonObject());
        JsonObject u = first(where("users", x -> s(x, "uinon_id").equals(union)));
        if (u == null) {
            u = newUser("", p.getOrDefault("nickname", "新用户"),
                    p.getOrDefault("headimgurl", p.getOrDefault("figureurl_qq_2", "")), union);
        }
        return ok("登录成功", account(u));
    }

    private static String bindMobile(Map<String, String> p) {
        JsonObject u = byId("users", num(p.get("user_id")));
        String m = p.getOrDefault("mobile", "");
        if (u == null || !s(u, "uinon_id").equals(p.get("unionid"))) return reply(401, "账号信息有误，请重新登录", new JsonObject());
        if (!useCode(m, p.get("yzm"))) return reply(400, "验证码错误或已失效", new JsonObject());
        if (first(where("users", x -> s(x, "mobile").equals(m) && x != u)) != null) {
            return reply(400, "该手机号已绑定其他账号", new JsonObject());
        }
        u.addProperty("mobile", m);
        return ok("绑定成功", new JsonObject());
    }

    private static String category(String t, int pid) {
        JsonArray tops = db.getAsJsonArray("classes");
        JsonArray list = t.equals("1") ? tops : null;
        for (JsonElement top : tops) {
            if (t.equals("2") && i(top.getAsJsonObject(), "id") == pid) list = top.getAsJsonObject().getAsJsonArray("son");
            JsonObject d = t.equals("3") ? byId(top.getAsJsonObject().getAsJsonArray("son"), pid) : null;
            if (d != null) list = d.getAsJsonArray("son");
        }
        if (list == null) return reply(404, "分类不存在", new JsonArray());
        return ok("获取成功", map(objects(list), c -> obj("id", i(c, "id"), "title", s(c, "title"))));
    }

    private static String interest(String t, JsonObject me, JsonObject json) {
        if (t.equals("1")) return ok("获取成功", db.get("classes"));
        if (me == null) return t.equals("3") ? ok("获取成功", new JsonArray()) : needLogin(new JsonObject());
        if (t.equals("2")) {
            JsonArray ids = new JsonArray();
            if (json.has("interest")) {
                for (JsonElement e : json.getAsJsonArray("interest")) if (department(e.getAsInt()) != null) ids.add(e.getAsInt());
            }
            me.add("interest", ids);
            return ok("保存成功", new JsonObject());
        }
        List<Object> list = new ArrayList<>();
        for (JsonElement e : me.getAsJsonArray("interest")) {
            JsonObject d = department(e.getAsInt());
            if (d != null) list.add(obj("id", i(d, "id"), "title", s(d, "title")));
        }
        return ok("获取成功", list);
    }

    // VIDEO：1 关注 2 推荐 3 疾病 4 搜索 5 详情 6 某人的视频
    private static String video(String t, Map<String, String> p, JsonObject me) {
        int tment = num(p.get("tment_id")), illness = num(p.get("illness_id"));
        switch (t) {
            case "1": {
                List<Integer> ups = followees(me);
                List<JsonObject> vs = where("videos", v -> ups.contains(i(v, "user")));
                return ok("获取成功", obj("user", map(ups, u -> author(byId("users", u), me)),
                        "video", page(map(vs, v -> videoModel(v, me)), p)));
            }
            case "2":
            case "3": {
                List<JsonObject> vs = where("videos", v -> t.equals("2") ? tment == 0 || i(v, "tment") == tment : i(v, "illness") == illness);
                return ok("获取成功", page(map(vs, v -> videoModel(v, me)), p));
            }
            case "4": return ok("获取成功", map(search("videos", p), v -> videoModel(v, me)));
            case "5": {
                JsonObject v = byId("videos", num(p.get("video_id")));
                if (v == null) return reply(404, "视频不存在", new JsonObject());
                JsonObject d = videoModel(v, me);
                d.add("comment", tree(comments(i(v, "id"), me)));
                d.add("ppt", tree(map(strings(v.getAsJsonArray("ppt")), BackendServer::url)));
                return ok("获取成功", d);
            }
            case "6": {
                JsonObject u = byId("users", num(p.get("pusher_id")));
                if (u == null) return reply(404, "用户不存在", new JsonObject());
                List<JsonObject> vs = where("videos", v -> i(v, "user") == i(u, "id"));
                vs = vs.subList(Math.min(num(p.get("count")), vs.size()), vs.size());
                return ok("获取成功", obj("user", author(u, me), "video", map(vs, v -> videoModel(v, me))));
            }
            default: return reply(400, "不支持的操作", new JsonArray());
        }
    }

    // VIDEO_LIST（视频集）：1 关注 2 推荐 3 疾病 4 详情 5 搜索
    private static String videoList(String t, Map<String, String> p, JsonObject me) {
        int tment = num(p.get("tment_id")), illness = num(p.get("illness_id"));
        switch (t) {
            case "1": {
                List<Integer> ups = followees(me);
                List<JsonObject> cs = where("collections", c -> ups.contains(i(c, "user")));
                return ok("获取成功", obj("carousel", carousel(), "user", map(ups, u -> author(byId("users", u), me)),
                        "video", page(map(cs, c -> collection(c, me)), p)));
            }
            case "2":
            case "3": {
                List<JsonObject> cs = where("collections", c -> t.equals("2") ? tment == 0 || i(c, "tment") == tment : i(c, "illness") == illness);
                JsonObject d = obj("list", page(map(cs, c -> collection(c, me)), p));
                if (t.equals("2")) d.add("carousel", tree(carousel()));
                return ok("获取成功", d);
            }
            case "4": {
                int vid = num(p.get("video_id"));
                JsonObject c = byId("collections", num(p.get("colle_id")));
                if (c == null) c = first(where("collections", x -> has(x, "videos", vid)));
                if (c == null) return reply(404, "视频集不存在", new JsonObject());
                List<JsonObject> vs = videosOf(c);
                JsonObject v = vs.get(0);
                for (JsonObject x : vs) if (i(x, "id") == vid) v = x;
                JsonObject u = byId("users", i(c, "user"));
                int my = me == null ? -1 : i(me, "id");
                JsonObject cc = c;
                return ok("获取成功", obj("user", author(u, me),
                        "video", obj("id", i(v, "id"), "title", s(v, "title"), "time", s(v, "time"), "video", url(s(v, "video")),
                                "cover_image", url(s(v, "cover_image")), "fabulous_count", v.getAsJsonArray("likes").size(),
                                "fabulous", has(v, "likes", my), "collec_count", v.getAsJsonArray("collects").size(),
                                "collec", has(v, "collects", my), "ppt", map(strings(v.getAsJsonArray("ppt")), BackendServer::url)),
                        "colle", obj("id", i(c, "id"), "title", s(c, "title"), "count", vs.size(), "video_user_id", i(u, "id"),
                                "video", map(vs, x -> videoModel(x, me))),
                        "recommend", map(where("collections", x -> x != cc), x -> collection(x, me))));
            }
            case "5": return ok("获取成功", map(search("collections", p), c -> collection(c, me)));
            default: return reply(400, "不支持的操作", new JsonObject());
        }
    }

    // IMAGE_TEXT（图文）：1 关注 2 推荐 3 疾病 4 搜索 5 详情
    private static String imageText(String t, Map<String, String> p, JsonObject me) {
        int tment = num(p.get("tment_id")), illness = num(p.get("illness_id"));
        switch (t) {
            case "1": {
                List<Integer> ups = followees(me);
                List<JsonObject> as = where("articles", a -> ups.contains(i(a, "user")));
                return ok("获取成功", obj("carousel", carousel(), "user", map(ups, u -> author(byId("users", u), me)),
                        "journ", page(map(as, a -> article(a, me)), p)));
            }
            case "2":
            case "3": {
                List<JsonObject> as = where("articles", a -> t.equals("2") ? tment == 0 || i(a, "tment") == tment : i(a, "illness") == illness);
                JsonObject d = obj("list", page(map(as, a -> article(a, me)), p));
                if (t.equals("2")) d.add("carousel", tree(carousel()));
                return ok("获取成功", d);
            }
            case "4": return ok("获取成功", map(search("articles", p), a -> article(a, me)));
            case "5": {
                JsonObject a = byId("articles", num(p.get("journ_id")));
                return a == null ? reply(404, "文章不存在", new JsonObject()) : ok("获取成功", article(a, me));
            }
            default: return reply(400, "不支持的操作", new JsonObject());
        }
    }

    // FOLLOW：1 关注 2 取消关注 3 people 的粉丝 4 people 关注的人
    private static String follow(String t, Map<String, String> p, JsonObject me) {
        JsonObject u = byId("users", num(p.get("people")));
        if (t.equals("3") || t.equals("4")) {
            if (u == null) return reply(404, "用户不存在", new JsonArray());
            int side = t.equals("3") ? 1 : 0;
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : db.getAsJsonArray("follows")) {
                JsonArray f = e.getAsJsonArray();
                if (f.get(side).getAsInt() == i(u, "id")) list.add(author(byId("users", f.get(1 - side).getAsInt()), me));
            }
            return ok("获取成功", list);
        }
        if (me == null) return needLogin(new JsonObject());
        if (u == null) return reply(404, "用户不存在", new JsonObject());
        int k = followIndex(i(me, "id"), i(u, "id"));
        if (t.equals("1")) {
            if (u == me) return reply(400, "不能关注自己", new JsonObject());
            if (k >= 0) return reply(400, "已经关注过了", new JsonObject());
            JsonArray pair = new JsonArray();
            pair.add(i(me, "id"));
            pair.add(i(u, "id"));
            db.getAsJsonArray("follows").add(pair);
            return ok("关注成功", new JsonObject());
        }
        if (k < 0) return reply(400, "还没有关注", new JsonObject());
        db.getAsJsonArray("follows").remove(k);
        return ok("已取消关注", new JsonObject());
    }

    private static String homePage(Map<String, String> p, JsonObject me) {
        JsonObject u = byId("users", num(p.get("people")));
        if (u == null) return reply(404, "用户不存在", new JsonObject());
        int id = i(u, "id");
        JsonObject user = profile(u);
        user.addProperty("follow_type", follows(me, u));
        return ok("获取成功", obj("user", user,
                "video", map(where("videos", v -> i(v, "user") == id), v -> videoModel(v, me)),
                "journ", map(where("articles", a -> i(a, "user") == id), a -> article(a, me)),
                "collection", map(where("collections", c -> i(c, "user") == id), c -> collection(c, me))));
    }

    // COMMENT：1 video_id 的评论列表（游客也可看）4 收藏 7 取消收藏（collec_id 为视频 id）5 点赞 6 取消点赞；data 为新的总数
    private static String comment(String t, Map<String, String> p, JsonObject me) {
        if (t.equals("1")) return ok("获取成功", comments(num(p.get("video_id")), me));
        boolean collect = t.equals("4") || t.equals("7"), add = t.equals("4") || t.equals("5");
        if (!collect && !t.equals("5") && !t.equals("6")) return reply(400, "不支持的操作", 0);
        if (me == null) return needLogin(0);
        JsonObject v = byId("videos", num(p.get(collect ? "collec_id" : "video_id")));
        if (v == null) return reply(404, "视频不存在", 0);
        JsonArray set = v.getAsJsonArray(collect ? "collects" : "likes");
        int my = i(me, "id");
        if (add == has(v, collect ? "collects" : "likes", my)) {
            return reply(400, add ? (collect ? "已经收藏过了" : "已经点过赞了") : (collect ? "还没有收藏" : "还没有点赞"), set.size());
        }
        if (add) set.add(my);
        else set.remove(new JsonPrimitive(my));
        return ok(add ? (collect ? "收藏成功" : "点赞成功") : (collect ? "已取消收藏" : "已取消点赞"), set.size());
    }

    private static List<Object> comments(int vid, JsonObject me) {
        return map(where("comments", c -> i(c, "video") == vid), c -> obj("id", i(c, "id"),
                "text", s(c, "text"), "addtime", s(c, "addtime"), "user", author(byId("users", i(c, "user")), me)));
    }

    // HISTORY：1 列表（最近的在前）4 记录（游客记在 0 名下；date 为视频时长，秒）
    private static String history(String t, Map<String, String> p, JsonObject me) {
        int uid = me == null ? 0 : i(me, "id");
        if (t.equals("4")) {
            int vid = num(p.get("video_id"));
            if (byId("videos", vid) == null) return reply(404, "视频不存在", new JsonObject());
            removeIf("history", h -> i(h, "user") == uid && i(h, "video") == vid);
            db.getAsJsonArray("history").add(obj("user", uid, "video", vid, "date", num(p.get("date"))));
            return ok("记录成功", new JsonObject());
        }
        if (me == null) return needLogin(new JsonArray());
        List<JsonObject> hs = where("history", h -> i(h, "user") == uid);
        Collections.reverse(hs);
        return ok("获取成功", map(hs, h -> videoModel(byId("videos", i(h, "video")), me)));
    }

    // NEWS（私信）：1 与 proposal_id（对方用户 id）的聊天记录（旧的在前）2 发送 3 会话列表（新的在前）4 消息中心公告
    private static String news(String t, Map<String, String> p, JsonObject me) {
        if (me == null) return needLogin(new JsonArray());
        if (t.equals("4")) return ok("获取成功", db.get("notices"));
        if (t.equals("3")) {
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject c : all("chats")) {
                int o = i(c, "from") == i(me, "id") ? i(c, "to") : i(c, "to") == i(me, "id") ? i(c, "from") : 0;
                if (o == 0) continue;
                last.remove(o);
                last.put(o, c);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
                JsonObject u = byId("users", e.getKey());
                list.add(0, obj("id", e.getKey(), "title", s(u, "title"), "images", url(s(u, "images")),
                        "text", s(e.getValue(), "text"), "addtime", s(e.getValue(), "addtime")));
            }
            return ok("获取成功", list);
        }
        JsonObject other = byId("users", num(p.get("proposal_id")));
        if (other == null) return reply(404, "用户不存在", new JsonArray());
        int a = i(me, "id"), b = i(other, "id");
        if (t.equals("2")) {
            String text = p.getOrDefault("text", "").trim();
            if (text.isEmpty()) return reply(400, "消息不能为空", new JsonObject());
            db.getAsJsonArray("chats").add(obj("from", a, "to", b, "text", text,
                    "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return ok("发送成功", new JsonObject());
        }
        return ok("获取成功", map(where("chats", c -> i(c, "from") == a && i(c, "to") == b || i(c, "from") == b && i(c, "to") == a),
                c -> obj("text", s(c, "text"), "addtime", s(c, "addtime"), "user", author(byId("users", i(c, "from")), me))));
    }

    // ---------------------------------------------------------------- web pages

    private static String page(String name, Map<String, String> q) {
        JsonObject me = viewer(q);
        JsonObject site = db.getAsJsonObject("site");
        String back = "<p><a href=\"javascript:radio.imageTextBack('')\">返回</a></p>";
        String call = "<p><button onclick=\"radio.customer('')\">联系客服</button> <button onclick=\"radio.call_phone("
                + "JSON.stringify({phone:'" + s(site, "phone") + "'}))\">拨打 " + s(site, "phone") + "</button></p>";
        if (num(q.get("user_id")) != 0 && me == null) {
            return html("登录失效", "<p>登录状态已失效</p><script>radio.loginfailure('')</script>");
        }
        switch (name) {
            case "about":
                return html("关于我们", text(s(site, "about")) + "<p><a href=\"javascript:radio.protocol('')\">用户协议</a> "
                        + "<a href=\"javascript:radio.intimacy('')\">隐私政策</a></p>" + call);
            case "agreement": return html("用户协议", text(s(site, "agreement")) + back);
            case "privacy": return html("隐私政策", text(s(site, "privacy")) + back);
            case "shop_helper": return html("商城助手", text(s(site, "shop")) + call);
            case "points":
                return me == null ? html("我的积分", "<p>请先登录</p>")
                        : html("我的积分", "<p>" + esc(s(me, "title")) + " 的积分：<b id=\"points\">" + i(me, "points") + "</b></p>");
            case "active": {
                int type = num(q.get("active_type"));
                StringBuilder b = new StringBuilder();
                for (JsonObject a : where("actives", a -> type == 3 ? me != null && has(a, "users", i(me, "id")) : i(a, "type") == type)) {
                    b.append("<h3>").append(esc(s(a, "title"))).append("</h3><p>").append(esc(s(a, "time"))).append("</p>").append(text(s(a, "text")));
                }
                return html(type == 1 ? "活动公告" : type == 2 ? "活动回顾" : "我的活动", b.length() == 0 ? "<p>暂无活动</p>" : b.toString());
            }
            case "notice": {
                JsonObject n = byId("notices", num(q.get("id")));
                return n == null ? html("公告", "<p>公告不存在</p>" + back)
                        : html(s(n, "title"), "<p>" + esc(s(n, "time")) + "</p>" + text(s(n, "text")) + back);
            }
            case "image_text": {
                JsonObject a = byId("articles", num(q.get("id")));
                if (a == null) return html("图文", "<p>文章不存在</p>" + back);
                StringBuilder b = new StringBuilder("<p>" + esc(s(byId("users", i(a, "user")), "title")) + " · " + esc(s(a, "time")) + "</p>");
                for (String img : strings(a.getAsJsonArray("images"))) b.append("<p><img width=\"200\" src=\"").append(url(img)).append("\"></p>");
                return html(s(a, "title"), b + text(s(a, "text")) + back);
            }
            case "image_text_ad": {
                JsonObject a = byId("ads", num(q.get("id")));
                return a == null ? html("广告", "<p>内容不存在</p>" + back) : html(s(a, "title"), "<p>" + esc(s(a, "pusher_id"))
                        + " · " + esc(s(a, "time")) + "</p><p><img width=\"200\" src=\"" + url(s(a, "cover_image")) + "\"></p>" + text(s(a, "text")) + back);
            }
            case "feedback":
                return html("意见反馈", "<p><textarea id=\"couple\" rows=\"5\" placeholder=\"请描述您的问题或建议\"></textarea></p>"
                        + "<p><input id=\"phone\" placeholder=\"联系电话\" value=\"" + (me == null ? "" : esc(s(me, "mobile"))) + "\"></p>"
                        + "<p><button onclick=\"radio.addphoto('{&quot;index&quot;:3}')\">添加图片</button></p><div id=\"photos\"></div>"
                        + "<p><button onclick=\"radio.helpfeed(JSON.stringify({couple:document.getElementById('couple').value,"
                        + "phone:document.getElementById('phone').value}))\">提交</button></p>" + back
                        + "<script>function receive(json){var a=JSON.parse(json),h='';for(var i=0;i<a.length;i++)"
                        + "h+='<img width=\"80\" src=\"'+a[i]+'\">';document.getElementById('photos').innerHTML=h;}</script>");
            default: return html("404", "<p>页面不存在</p>" + back);
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String text(String s) {
        StringBuilder b = new StringBuilder();
        for (String line : s.split("\n")) b.append("<p>").append(esc(line)).append("</p>");
        return b.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- reply shapes

    private static String reply(int state, String msg, Object data) {
        return GSON.toJson(obj("state", state, "msg", msg, "data", data));
    }

    private static String ok(String msg, Object data) {
        return reply(200, msg, data);
    }

    private static String needLogin(Object data) {
        return reply(401, "登录状态已失效，请重新登录", data);
    }

    // 作者 / 关注列表 / 推荐用户：follow 为“我是否关注他”
    private static JsonObject author(JsonObject u, JsonObject me) {
        return obj("id", i(u, "id"), "title", s(u, "title"), "images", url(s(u, "images")), "status", i(u, "status"),
                "fans", fans(u), "follow", follows(me, u));
    }

    // 个人资料：follow 为关注人数
    private static JsonObject profile(JsonObject u) {
        int id = i(u, "id");
        int liked = 0;
        for (JsonObject v : where("videos", v -> i(v, "user") == id)) liked += v.getAsJsonArray("likes").size();
        return obj("id", id, "title", s(u, "title"), "images", url(s(u, "images")), "bacund", url(s(u, "bacund")),
                "real_title", s(u, "real_title"), "sex", i(u, "sex"), "autograph", s(u, "autograph"),
                "fans", fans(u), "follow", countFollows(id, 0), "fabulous", liked, "status", i(u, "status"));
    }

    // 登录返回，整个存为 USER_INFO
    private static JsonObject account(JsonObject u) {
        JsonObject a = profile(u);
        a.addProperty("token", s(u, "token"));
        a.addProperty("mobile", s(u, "mobile"));
        a.addProperty("uinon_id", s(u, "uinon_id"));
        return a;
    }

    private static JsonObject videoModel(JsonObject v, JsonObject me) {
        JsonObject u = byId("users", i(v, "user"));
        int my = me == null ? -1 : i(me, "id"), id = i(v, "id");
        return obj("id", id, "type", "1", "c_type", i(v, "colle") == 0 ? "1" : "2", "title", s(v, "title"), "time", s(v, "time"),
                "cover_image", url(s(v, "cover_image")), "video", url(s(v, "video")), "pusher_id", i(u, "id"),
                "user", author(u, me), "follow", follows(me, u),
                "fabulous", v.getAsJsonArray("likes").size(), "fabulous_type", has(v, "likes", my),
                "collec", v.getAsJsonArray("collects").size(), "collec_type", has(v, "collects", my),
                "comment", where("comments", c -> i(c, "video") == id).size(),
                "collect_id", i(v, "colle"), "video_user_id", i(u, "id"));
    }

    // 视频集：卡片、搜索结果、推荐、个人主页共用
    private static JsonObject collection(JsonObject c, JsonObject me) {
        JsonObject v = videosOf(c).get(0);
        int id = i(c, "id");
        return obj("type", "1", "id", id, "collec_id", id, "colle_id", id, "video_id", i(v, "id"), "video_user_id", i(c, "user"),
                "title", s(c, "title"), "cover_image", url(s(v, "cover_image")), "count", videosOf(c).size(), "time", s(v, "time"),
                "user", author(byId("users", i(c, "user")), me),
                "video", obj("id", i(v, "id"), "title", s(v, "title"), "cover_image", url(s(v, "cover_image"))));
    }

    private static JsonObject article(JsonObject a, JsonObject me) {
        List<String> images = map(strings(a.getAsJsonArray("images")), BackendServer::url);
        return obj("type", "1", "id", i(a, "id"), "title", s(a, "title"), "time", s(a, "time"),
                "cover_image", images.isEmpty() ? "" : images.get(0), "images", images, "user", author(byId("users", i(a, "user")), me));
    }

    private static List<Object> carousel() {
        return map(all("ads"), a -> obj("id", i(a, "id"), "title", s(a, "title"), "images", url(s(a, "cover_image"))));
    }

    // 分页：count = 客户端已有的内容条数，advernum = 已有的广告条数；每页 PAGE 条，中间插一条 type "2" 的广告
    private static List<Object> page(List<JsonObject> items, Map<String, String> p) {
        int count = Math.min(num(p.get("count")), items.size()), ads = num(p.get("advernum"));
        List<Object> out = new ArrayList<>(items.subList(count, Math.min(count + PAGE, items.size())));
        List<JsonObject> adList = all("ads");
        if (!out.isEmpty() && ads < adList.size()) {
            JsonObject a = adList.get(ads);
            out.add(Math.min(2, out.size()), obj("type", "2", "c_type", "1", "id", i(a, "id"), "title", s(a, "title"),
                    "cover_image", url(s(a, "cover_image")), "images", Collections.singletonList(url(s(a, "cover_image"))),
                    "time", s(a, "time"), "pusher_id", s(a, "pusher_id")));
        }
        return out;
    }

    // 搜索：label "1" 按 label_id，否则按标题关键词（关键词记入搜索历史）
    private static List<JsonObject> search(String table, Map<String, String> p) {
        boolean byLabel = "1".equals(p.get("label"));
        int label = num(p.get("label_id"));
        String kw = p.getOrDefault("title", "").trim();
        if (!byLabel && !kw.isEmpty()) {
            int uid = num(p.get("user_id"));
            removeIf("searches", x -> i(x, "user") == uid && s(x, "desc").equals(kw));
            db.getAsJsonArray("searches").add(obj("user", uid, "desc", kw));
        }
        return where(table, o -> byLabel ? has(o, "label", label) : !kw.isEmpty() && s(o, "title").contains(kw));
    }

    // ---------------------------------------------------------------- store

    private static JsonObject viewer(Map<String, String> p) {
        JsonObject u = byId("users", num(p.get("user_id")));
        return u != null && s(u, "token").equals(p.get("token")) ? u : null;
    }

    private static JsonObject newUser(String mobile, String title, String images, String union) {
        int id = 0;
        for (JsonObject u : all("users")) id = Math.max(id, i(u, "id"));
        JsonObject u = obj("id", id + 1, "mobile", mobile, "pass", "", "token", UUID.randomUUID().toString().replace("-", ""),
                "uinon_id", union, "title", title, "real_title", "", "sex", 0, "autograph", "",
                "images", images.isEmpty() ? "files/avatar0.png" : images, "bacund", "files/bg1.png", "status", 1, "points", 0,
                "interest", new JsonArray());
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private static boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(CODES.get(mobile))) return false;
        CODES.remove(mobile);
        return true;
    }

    private static JsonObject department(int id) {
        for (JsonElement top : db.getAsJsonArray("classes")) {
            JsonObject d = byId(top.getAsJsonObject().getAsJsonArray("son"), id);
            if (d != null) return d;
        }
        return null;
    }

    private static List<JsonObject> videosOf(JsonObject c) {
        return map(strings(c.getAsJsonArray("videos")), id -> byId("videos", num(id)));
    }

    private static List<Integer> followees(JsonObject me) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("follows")) {
            if (me != null && e.getAsJsonArray().get(0).getAsInt() == i(me, "id")) ids.add(e.getAsJsonArray().get(1).getAsInt());
        }
        return ids;
    }

    private static int followIndex(int a, int b) {
        JsonArray f = db.getAsJsonArray("follows");
        for (int k = 0; k < f.size(); k++) {
            if (f.get(k).getAsJsonArray().get(0).getAsInt() == a && f.get(k).getAsJsonArray().get(1).getAsInt() == b) return k;
        }
        return -1;
    }

    private static boolean follows(JsonObject me, JsonObject u) {
        return me != null && followIndex(i(me, "id"), i(u, "id")) >= 0;
    }

    private static int countFollows(int id, int side) {
        int n = 0;
        for (JsonElement e : db.getAsJsonArray("follows")) if (e.getAsJsonArray().get(side).getAsInt() == id) n++;
        return n;
    }

    private static int fans(JsonObject u) {
        return countFollows(i(u, "id"), 1);
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private static JsonElement tree(Object o) {
        return GSON.toJsonTree(o);
    }

    private static List<JsonObject> all(String table) {
        return objects(db.getAsJsonArray(table));
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsString());
        return list;
    }

    private static void removeIf(String table, Predicate<JsonObject> f) {
        for (Iterator<JsonElement> it = db.getAsJsonArray(table).iterator(); it.hasNext(); ) {
            if (f.test(it.next().getAsJsonObject())) it.remove();
        }
    }

    private static List<JsonObject> where(String table, Predicate<JsonObject> f) {
        return all(table).stream().filter(f).collect(Collectors.toList());
    }

    private static <A, B> List<B> map(List<A> list, Function<A, B> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonObject byId(String table, int id) {
        return byId(db.getAsJsonArray(table), id);
    }

    private static JsonObject byId(JsonArray a, int id) {
        return first(objects(a).stream().filter(o -> i(o, "id") == id).collect(Collectors.toList()));
    }

    private static boolean has(JsonObject o, String k, int v) {
        for (JsonElement e : o.getAsJsonArray(k)) if (e.getAsInt() == v) return true;
        return false;
    }

    private static int i(JsonObject o, String k) {
        return o != null && o.has(k) ? o.get(k).getAsInt() : 0;
    }

    private static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : ConfigURL.SERVER + "/" + path;
    }
}
