// A stand-in for the app's server: the Q&A module (BaseUrl.ASK_*), its data in ask.json, kept and changed in memory.
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Questions and replies are one list, ask_problems: a question has parent_id "0", a reply the id of
 * what it answers and problem_id its question's id. status "1" shows a question to all, "0" to its
 * author only. Authors are users of the users store (UserHandler), named by their nickname; the signed-in
 * user is the zzjj-header's session.
 * Replies: {"status":1|0,"info":...,"data":...} (a refusal is status 0 with its reason).
 */
final class AskHandler {
    /**
     * Route prefix for uploaded pictures; each stored image path is "/" + UPLOAD + name, and
     * image() strips this prefix again to find the bytes.
     */
    private static final String UPLOAD = "ask/upload/";
    private final Data data;
    /**
     * Picture bytes are kept only in this map, keyed "<problem id>_<index>.jpg", and never written
     * into the problems data.
     */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private AskHandler(Data data) {
        this.data = data;
    }

    /**
     * ask.json is included before the handler is built, so problems() and follows() find their
     * arrays; hideProblem and showProblem share one method and differ only in the status they
     * write.
     */
    static void register(StubServer server) throws IOException {
        server.data().include("/ask.json");
        AskHandler h = new AskHandler(server.data());
        // the app asks for e.g. api/ask/default/?p=1
        server.prefix("api/ask/default", h::list);
        server.prefix("api/ask/follow", h::follow);
        server.prefix("api/ask/author", h::author);
        server.prefix("api/ask/info", h::info);
        server.prefix("api/ask/submit", h::submit);
        server.prefix("api/ask/subscribe", r -> h.subscribe(r, true));
        server.prefix("api/ask/unsubscribe", r -> h.subscribe(r, false));
        server.prefix("api/ask/hideProblem", r -> h.visibility(r, "0"));
        server.prefix("api/ask/showProblem", r -> h.visibility(r, "1"));
        server.prefix(UPLOAD, h::image);
    }

    private JsonArray problems() {
        return data.root().getAsJsonArray("ask_problems");
    }

    private JsonArray follows() {
        return data.root().getAsJsonArray("ask_follows");
    }

    /**
     * A missing key reads as "", so every comparison here is on strings; a numeric id such as 5
     * reads as "5".
     */
    private static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * Returns the first match in list order, or null when nothing matches.
     */
    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** The signed-in user's id, or "" when the header names no user or a wrong token. */
    private String user(Request req) {
        JsonObject u = UserHandler.session(data, req);
        return u == null ? "" : s(u, "id");
    }

    /**
     * Linear scan of the (user_id, author_id) pairs in ask_follows.
     */
    private boolean follows(String user, String author) {
        for (JsonElement e : follows()) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "user_id").equals(user) && s(f, "author_id").equals(author)) return true;
        }
        return false;
    }

    /**
     * A reply takes its visibility from its question, found through problem_id; for example, a
     * reply whose question 3 has status "0" and author "7" is shown only to user "7". A reply
     * whose question is missing is never visible.
     */
    private boolean visible(JsonObject p, String user) {
        JsonObject q = "0".equals(s(p, "parent_id")) ? p : find(problems(), "id", s(p, "problem_id"));
        return q != null && (!"0".equals(s(q, "status")) || s(q, "author_id").equals(user));
    }

    /**
     * An unknown id still yields an object, with an empty name and picture.
     */
    private JsonObject author(String id, String user) {
        JsonObject a = UserHandler.find(data, "id", id);
        JsonObject o = new JsonObject();
        o.addProperty("author_id", id);
        o.addProperty("name", a == null ? "" : s(a, "nickname"));
        o.addProperty("head_img", a == null ? "" : s(a, "head_img"));
        o.addProperty("is_subscribe", follows(user, id) ? 1 : 0);
        return o;
    }

    /** A problem as the app reads it: its author's name and picture, follow state and its latest reply. */
    private JsonObject out(JsonObject p, String user) {
        // Works on a copy, so the added display fields never reach the stored problem.
        JsonObject o = p.deepCopy();
        JsonObject a = author(s(p, "author_id"), user);
        o.addProperty("author_name", s(a, "name"));
        o.addProperty("author_head_img", s(a, "head_img"));
        o.add("is_subscribe_author", a.get("is_subscribe"));
        // Counts direct children only (parent_id equal to this id); because select sorts newest
        // first, index 0 is the reply with the highest id.
        List<JsonObject> replies = select(r -> s(r, "parent_id").equals(s(p, "id")));
        o.addProperty("reply_count", replies.size());
        if (!replies.isEmpty()) {
            JsonObject last = replies.get(0);
            o.addProperty("reply_content", s(last, "content"));
            o.addProperty("reply_time", s(last, "create_time"));
            o.addProperty("reply_author_name", s(author(s(last, "author_id"), user), "name"));
        }
        return o;
    }

    /** Matching problems, newest first. */
    private List<JsonObject> select(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : problems()) if (filter.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        // Ids are strings but are ordered numerically, so "10" sorts ahead of "9"; every id must
        // parse as an int or the sort throws.
        list.sort(Comparator.comparingInt((JsonObject p) -> -Integer.parseInt(s(p, "id"))));
        return list;
    }

    /** Page p of the list as {key: [...], canloadmore}. */
    private JsonObject page(String key, List<JsonObject> list, Request req, String user) {
        // Every item is converted before paging, so out() runs for the whole list, not just page
        // p.
        JsonArray all = new JsonArray();
        for (JsonObject p : list) all.add(out(p, user));
        // A missing p means the first page.
        int p = req.intParam("p", 1);
        JsonObject o = new JsonObject();
        o.add(key, Data.page(all, p));
        o.addProperty("canloadmore", Data.hasMore(all, p) ? 1 : 0);
        return o;
    }

    private void reply(Request req, int status, String info, JsonElement payload) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        if (payload != null) o.add("data", Data.expand(payload, req.baseUrl()));
        req.json(o);
    }

    /** GET api/ask/default: visible questions, top ones first, matching ?search= when given. */
    private void list(Request req) throws IOException {
        String user = user(req);
        String search = req.param("search", "").toLowerCase();
        synchronized (data) {
            // An empty search string matches every content.
            List<JsonObject> list = select(p -> "0".equals(s(p, "parent_id")) && visible(p, user)
                    && s(p, "content").toLowerCase().contains(search));
            // List.sort is stable and false orders before true, so is_top "1" questions come first
            // and each group keeps its newest-first order.
            list.sort(Comparator.comparing((JsonObject p) -> !"1".equals(s(p, "is_top"))));
            JsonObject o = page("problem", list, req, user);
            o.add("top_author", topAuthors(user));
            reply(req, 1, "ok", o);
        }
    }

    /** GET api/ask/follow: questions of the authors the user follows, and the authors to follow. */
    private void follow(Request req) throws IOException {
        String user = user(req);
        synchronized (data) {
            JsonObject o = page("problem", select(p -> "0".equals(s(p, "parent_id")) && visible(p, user)
                    && follows(user, s(p, "author_id"))), req, user);
            o.add("top_author", topAuthors(user));
            reply(req, 1, "ok", o);
        }
    }

    /** Authors with questions, most questions first, the user left out. */
    private JsonArray topAuthors(String user) {
        // Ids are gathered in newest-question order without duplicates; the signed-in user is
        // skipped, and with no user ("") nobody is skipped unless an author id is empty.
        List<String> ids = new ArrayList<>();
        for (JsonObject p : select(p -> "0".equals(s(p, "parent_id")))) {
            if (!ids.contains(s(p, "author_id")) && !s(p, "author_id").equals(user)) ids.add(s(p, "author_id"));
        }
        // The stable sort ranks by question count, descending, and ties keep the newest-question
        // order; for example, A with 3 questions and B with 1 gives A, B. Each count re-runs
        // select, so the cost grows with authors times problems.
        ids.sort(Comparator.comparingInt(id -> -select(p -> "0".equals(s(p, "parent_id")) && s(p, "author_id").equals(id)).size()));
        JsonArray out = new JsonArray();
        for (String id : ids) out.add(author(id, user));
        return out;
    }

    /** GET api/ask/author?user_id=: the author and their questions and replies. */
    private void author(Request req) throws IOException {
        String user = user(req);
        // Without user_id the id is "0", which is answered with the sign-in message unless a user
        // with id "0" exists.
        String id = req.param("user_id", "0");
        synchronized (data) {
            if (UserHandler.find(data, "id", id) == null) {
                reply(req, 0, "0".equals(id) ? "请先登录" : "没有该作者", null);
                return;
            }
            // Lists both questions and replies by that author, each subject to the viewer's
            // visibility.
            JsonObject o = page("problem", select(p -> s(p, "author_id").equals(id) && visible(p, user)), req, user);
            o.add("author", author(id, user));
            reply(req, 1, "ok", o);
        }
    }

    /** GET api/ask/info?topic_id=: the problem and the replies to it. */
    private void info(Request req) throws IOException {
        String user = user(req);
        String id = req.param("topic_id", "");
        synchronized (data) {
            JsonObject p = find(problems(), "id", id);
            if (p == null || !visible(p, user)) {
                reply(req, 0, "该问题不存在或仅作者可见", null);
                return;
            }
            // Only direct children of this id are listed, so for a reply id the page holds the
            // replies to that reply.
            JsonObject o = page("reply", select(r -> s(r, "parent_id").equals(id)), req, user);
            o.add("problem", out(p, user));
            reply(req, 1, "ok", o);
        }
    }

    /** POST api/ask/submit: topic_id "0" asks a question (content, type, img[n] files), else replies to that problem. */
    private void submit(Request req) throws IOException {
        String user = user(req);
        String content = req.param("content", "").trim();
        String topic = req.param("topic_id", "0");
        // Sign-in is checked before taking the lock; nothing is stored for an anonymous caller.
        if (user.isEmpty()) {
            reply(req, 0, "请先登录", null);
            return;
        }
        synchronized (data) {
            JsonObject target = find(problems(), "id", topic);
            boolean question = "0".equals(topic);
            // A reply needs an existing target that the caller can see; topic "0" skips this
            // check.
            if (!question && (target == null || !visible(target, user))) {
                reply(req, 0, "该问题不存在", null);
                return;
            }
            // A question needs at least 10 UTF-16 chars after trimming, so ten Chinese characters
            // pass; a reply only needs to be non-empty.
            if (question ? content.length() < 10 : content.isEmpty()) {
                reply(req, 0, question ? "提问内容不得少于10个字" : "请填写评论内容。", null);
                return;
            }
            int id = 0;
            // The new id is the highest existing id plus one, read as an int even when stored as a
            // string; ids 1 to 12 give "13", and an empty list gives "1".
            for (JsonElement e : problems()) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(++id));
            // A question gets "0"; a reply to a question takes that question's id; a reply to a
            // reply inherits its problem_id, so answering reply 13 whose problem_id is "5" gives
            // "5".
            p.addProperty("problem_id", question ? "0" : "0".equals(s(target, "problem_id")) ? topic : s(target, "problem_id"));
            p.addProperty("parent_id", topic);
            // Only a question sent with type=1 is marked "1"; replies are always "0".
            p.addProperty("type", question && "1".equals(req.param("type")) ? "1" : "0");
            p.addProperty("status", "1");
            p.addProperty("content", content);
            JsonArray images = new JsonArray();
            for (Map.Entry<String, byte[]> f : req.files().entrySet()) {
                // Only non-empty file fields whose names start with "img" are kept; the index in
                // each name counts the images stored so far, so the first gets 0.
                if (!f.getKey().startsWith("img") || f.getValue().length == 0) continue;
                String name = id + "_" + images.size() + ".jpg";
                uploads.put(name, f.getValue());
                images.add("/" + UPLOAD + name);
            }
            p.add("images", images);
            // Server-local time, to the minute.
            p.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            p.addProperty("is_top", "0");
            p.addProperty("author_id", user);
            problems().add(p);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsString());
            reply(req, 1, question ? "提问成功" : "回复成功", o);
        }
    }

    /** POST api/ask/subscribe|unsubscribe: author_id. */
    private void subscribe(Request req, boolean on) throws IOException {
        String user = user(req);
        String author = req.param("author_id", "");
        synchronized (data) {
            // Checks run in order: signed in, author exists, not oneself, and then state;
            // follows(...) == on refuses a repeat follow and an unfollow of someone not followed.
            String refusal = user.isEmpty() ? "请先登录" : UserHandler.find(data, "id", author) == null ? "没有该作者"
                    : user.equals(author) ? "不能关注自己" : follows(user, author) == on ? (on ? "已经关注过了" : "尚未关注") : null;
            if (refusal != null) {
                reply(req, 0, refusal, null);
                return;
            }
            if (on) {
                JsonObject f = new JsonObject();
                f.addProperty("user_id", user);
                f.addProperty("author_id", author);
                follows().add(f);
            } else {
                // Removes every matching pair through the array's list view, so duplicates from
                // the data file go too.
                follows().asList().removeIf(e -> s(e.getAsJsonObject(), "user_id").equals(user)
                        && s(e.getAsJsonObject(), "author_id").equals(author));
            }
            reply(req, 1, on ? "关注成功" : "已取消关注", null);
        }
    }

    /** POST api/ask/hideProblem|showProblem: topic_id, by the question's author. */
    private void visibility(Request req, String status) throws IOException {
        String user = user(req);
        synchronized (data) {
            JsonObject p = find(problems(), "id", req.param("topic_id", ""));
            // Any item, question or reply, may be switched, but only by the author recorded on
            // that item.
            if (user.isEmpty() || p == null || !s(p, "author_id").equals(user)) {
                reply(req, 0, user.isEmpty() ? "请先登录" : "只能设置自己的提问", null);
                return;
            }
            p.addProperty("status", status);
            reply(req, 1, "1".equals(status) ? "已设为所有人可见" : "已设为仅自己可见", null);
        }
    }

    /** GET ask/upload/<name>: an uploaded picture. */
    private void image(Request req) throws IOException {
        // The file name is the path after the prefix; an unknown name gets a 404.
        byte[] bytes = uploads.get(req.path().substring(UPLOAD.length()));
        if (bytes == null) req.error(404, "not found: " + req.path());
        else req.send(200, "image/jpeg", bytes);
    }
}
