// A stand-in for the app's server: the politics board (BaseUrl.POLITICS_*), its data in politics.json.
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * GET api/politics/seed: {area, agencies, type}.
 * GET api/politics/index/p/N: a page of all questions {banner, problem}; api/politics/index?aid=&p=
 * a department's, ?uid=&push_id=&p= the asker's own (by uid, or by push_id when uid is 0).
 * GET api/politics/search/KEYWORD?p=: questions whose title or content holds the keyword.
 * GET api/politics/problem/ID/PAGE: {status, problem, logs, reply (a page, newest first)}.
 * POST api/politics/submit (title, type, content, name, tel, push_id, uid, optional multipart img):
 * stored with its category and the department (and so area) that handles the category.
 * POST api/politics/reply (pid, content, uid, utoken): a signed-in user's reply, under their nickname.
 * A uid other than 0 must be a session of the users store (UserHandler): utoken, or the zzjj-header.
 * Questions are newest first; a question's department name shows in "agencies" once it has answered.
 */
final class PoliticsHandler {
    private static final String[] STATES = {"等待受理", "确认受理", "已转交", "受理完成"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Data data;
    private final JsonObject politics;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private PoliticsHandler(Data data) {
        this.data = data;
        this.politics = data.root().getAsJsonObject("politics");
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/politics.json");
        PoliticsHandler h = new PoliticsHandler(server.data());
        server.route("api/politics/seed", h::seed);
        server.route("api/politics/index", h::index);
        server.prefix("api/politics/index/p/", h::index);
        server.prefix("api/politics/search/", h::search);
        server.prefix("api/politics/problem/", h::problem);
        server.route("api/politics/submit", h::submit);
        server.route("api/politics/reply", h::reply);
        server.prefix("api/politics/img/", h::image);
    }

    private void seed(Request req) throws IOException {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"area", "agencies", "type"}) out.add(k, politics.get(k).deepCopy());
        req.json(out);
    }

    private void index(Request req) throws IOException {
        String aid = req.param("aid");
        String uid = req.param("uid");
        String push = req.param("push_id", "");
        boolean own = uid == null || uid.equals("0") || signedIn(req, uid);
        int p = req.path().contains("/p/") ? lastInt(req.path()) : req.intParam("p", 1);
        list(req, p, q -> aid != null ? aid.equals(str(q, "aid"))
                : uid == null || own && (uid.equals("0") ? !push.isEmpty() && push.equals(str(q, "push_id")) : uid.equals(str(q, "uid"))));
    }

    private void search(Request req) throws IOException {
        String kw = req.path().substring("api/politics/search/".length());
        list(req, req.intParam("p", 1), q -> !kw.isEmpty() && (str(q, "title").contains(kw) || str(q, "content").contains(kw)));
    }

    private void list(Request req, int p, Predicate<JsonObject> filter) throws IOException {
        JsonArray found = new JsonArray();
        synchronized (politics) {
            JsonArray all = politics.getAsJsonArray("problem");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (filter.test(all.get(i).getAsJsonObject())) found.add(entity(all.get(i).getAsJsonObject(), req));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("banner", "");
        out.add("problem", Data.page(found, p));
        req.json(out);
    }

    private void problem(Request req) throws IOException {
        String[] parts = req.path().substring("api/politics/problem/".length()).split("/");
        JsonObject out = new JsonObject();
        synchronized (politics) {
            JsonObject q = find(parts[0]);
            if (q == null) {
                req.error(404, "问题不存在");
                return;
            }
            JsonArray logs = new JsonArray();
            for (JsonElement e : array(q, "logs")) {
                JsonObject l = e.getAsJsonObject(), o = new JsonObject();
                JsonObject a = byId("agencies", str(l, "a")), next = byId("agencies", str(l, "next"));
                o.addProperty("a_name", str(a, "name"));
                o.addProperty("a_area", str(byId("area", str(a, "area_id")), "name"));
                o.addProperty("next_a_name", str(next, "name"));
                o.addProperty("next_a_area", str(byId("area", str(next, "area_id")), "name"));
                for (String k : new String[]{"time", "status", "info"}) o.addProperty(k, str(l, k));
                o.addProperty("state", STATES[Integer.parseInt(str(l, "status"))]);
                logs.add(o);
            }
            JsonArray replies = new JsonArray();
            JsonArray all = array(q, "replies");
            for (int i = all.size() - 1; i >= 0; i--) replies.add(all.get(i).deepCopy());
            out.addProperty("status", 1);
            out.add("problem", entity(q, req));
            out.add("logs", logs);
            out.add("reply", Data.page(replies, parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
        }
        req.json(out);
    }

    private void submit(Request req) throws IOException {
        Map<String, String> f = new HashMap<>();
        byte[] img = multipart(req, f);
        String title = f.getOrDefault("title", req.param("title", "")), type = f.getOrDefault("type", req.param("type", ""));
        JsonObject category = byId("type", type);
        String missing = title.isEmpty() ? "请填写标题" : title.length() > 22 ? "标题不能超过22个字"
                : category == null ? "请选择类别" : field(f, req, "name").isEmpty() ? "请填写真实姓名"
                : field(f, req, "tel").isEmpty() ? "请填写联系电话" : field(f, req, "content").isEmpty() ? "请填写内容" : null;
        String uid = field(f, req, "uid");
        if (missing == null && !uid.isEmpty() && !uid.equals("0") && !signedIn(req, uid)) missing = "请先登录";
        if (missing != null) {
            msg(req, 0, missing);
            return;
        }
        synchronized (politics) {
            JsonArray all = politics.getAsJsonArray("problem");
            String id = String.valueOf(all.size() + 1);
            JsonObject q = new JsonObject();
            q.addProperty("id", id);
            q.addProperty("title", title);
            for (String k : new String[]{"content", "name", "tel", "push_id", "uid"}) q.addProperty(k, field(f, req, k));
            q.addProperty("time", LocalDateTime.now().format(TIME));
            q.addProperty("type", type);
            q.addProperty("aid", str(category, "aid"));
            q.addProperty("status", "0");
            if (img != null) {
                images.put(id, img);
                q.addProperty("img", "/api/politics/img/" + id);
            }
            all.add(q);
        }
        msg(req, 1, "提交成功，请耐心等待回复");
    }

    private void reply(Request req) throws IOException {
        String content = req.param("content", "").trim();
        synchronized (politics) {
            JsonObject q = find(req.param("pid", ""));
            JsonObject user = UserHandler.session(data, req.param("uid", ""), req.param("utoken", ""));
            if (q == null) {
                msg(req, 0, "问题不存在");
            } else if (user == null) {
                msg(req, 0, "请先登录");
            } else if (content.isEmpty()) {
                msg(req, 0, "请填写内容");
            } else {
                if (!q.has("replies")) q.add("replies", new JsonArray());
                JsonObject r = new JsonObject();
                r.addProperty("id", String.valueOf(q.getAsJsonArray("replies").size() + 1));
                r.addProperty("username", str(user, "nickname"));
                r.addProperty("content", content);
                r.addProperty("time", LocalDateTime.now().format(TIME));
                q.getAsJsonArray("replies").add(r);
                msg(req, 1, "回复成功");
            }
        }
    }

    private void image(Request req) throws IOException {
        byte[] b = images.get(req.path().substring("api/politics/img/".length()));
        if (b == null) req.error(404, "not found: " + req.path());
        else req.send(200, "image/jpeg", b);
    }

    /** What the lists and the detail read of a question (PoliticsEntity). */
    private JsonObject entity(JsonObject q, Request req) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "content", "time", "status", "reply", "last_time", "img"}) o.addProperty(k, str(q, k));
        o.add("img", Data.expand(o.get("img"), req.baseUrl()));
        o.addProperty("type", str(byId("type", str(q, "type")), "name"));
        o.addProperty("reply_count", String.valueOf(array(q, "replies").size()));
        o.addProperty("state", STATES[Integer.parseInt(str(q, "status"))]);
        o.addProperty("agencies", str(q, "status").equals("3") ? str(byId("agencies", str(q, "aid")), "name") : "");
        return o;
    }

    /** Whether the request's zzjj-header is a session of that user. */
    private boolean signedIn(Request req, String uid) {
        JsonObject user = UserHandler.session(data, req);
        return user != null && str(user, "id").equals(uid);
    }

    private JsonObject find(String id) {
        return byId("problem", id);
    }

    private JsonObject byId(String list, String id) {
        for (JsonElement e : politics.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        return o == null || !o.has(k) ? "" : o.get(k).getAsString();
    }

    private static String field(Map<String, String> f, Request req, String k) {
        return f.getOrDefault(k, req.param(k, "")).trim();
    }

    private static int lastInt(String path) {
        try {
            return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static void msg(Request req, int status, String info) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        req.json(o);
    }

    /** A multipart/form-data body's text parts into fields; returns the bytes of its file part, or null. */
    private static byte[] multipart(Request req, Map<String, String> fields) {
        String type = String.valueOf(req.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) return null;
        String body = new String(req.raw(), StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (head < 0 || n < 0 || n > head) continue;
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            if (part.substring(0, head).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            else fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }
}
