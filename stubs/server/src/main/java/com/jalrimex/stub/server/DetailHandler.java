// A stand-in for the app's server: article pages, albums, videos, subjects, favourites and comments.
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The items of detail.json's "detail.news" and of the news lists (news.json's "news") are one store
 * (types normal, album, video, subject) with one id space.
 * GET news/<id>.html: the item's page, whose script hands its settings to the app's bridge
 * (api.setNewsSetting); news/<id>/comments.html: its comments.
 * GET api/album/<id>: {status, code, info, data[{img,desc}], setting}.
 * GET api/video/list?p=: {canloadmore, data[{video,title,length,img,comment,duration,time,play_callback,setting}]}.
 * GET api/subject/<id>?p=: {status, canloadmore, data[header slide (page 1), news...], setting}.
 * POST api/comment/submit?news_id= (content, pid): {status, info, code, message}; kept in memory.
 * POST/DELETE api/favourite/submit (news_id, action add|cancel): {status, info, code, message}; kept per
 * user in the data's "favourites" {uid: [{id,title,type,url,img}]}.
 * The user is the zzjj-header's uId and uToken, a session of the users store (UserHandler).
 * A page's settings name api/share/callback?news_id= as the share callback (UpdateHandler).
 */
final class DetailHandler {
    private final Data data;
    private final Map<Integer, List<JsonObject>> comments = new ConcurrentHashMap<>();

    private DetailHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/detail.json");
        DetailHandler h = new DetailHandler(server.data());
        server.prefix("news/", h::page);
        server.prefix("api/album/", h::album);
        server.route("api/video/list", h::videos);
        server.prefix("api/subject/", h::subject);
        server.route("api/comment/submit", h::comment);
        server.route("api/favourite/submit", h::favourite);
    }

    /** Every item: detail.json's and the news lists'. */
    private List<JsonElement> items() {
        List<JsonElement> all = new ArrayList<>(data.root().getAsJsonObject("detail").getAsJsonArray("news").asList());
        if (data.root().get("news") instanceof JsonArray news) all.addAll(news.asList());
        return all;
    }

    private JsonObject item(int id) {
        for (JsonElement e : items()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject item(String id) {
        try {
            return item(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The signed-in user the request's zzjj-header names, or null. */
    private JsonObject user(Request req) {
        return UserHandler.session(data, req);
    }

    private JsonArray favourites(JsonObject user) {
        JsonObject all = data.root().getAsJsonObject("favourites");
        if (all == null) data.root().add("favourites", all = new JsonObject());
        String uid = user.get("id").getAsString();
        if (!all.has(uid)) all.add(uid, new JsonArray());
        return all.getAsJsonArray(uid);
    }

    private int favouriteIndex(JsonArray favs, int id) {
        for (int i = 0; i < favs.size(); i++) {
            if (favs.get(i).getAsJsonObject().get("id").getAsInt() == id) return i;
        }
        return -1;
    }

    /** Where the app opens an item: an article's page, an album's, the video list, a subject's list. */
    private static String url(JsonObject item) {
        int id = item.get("id").getAsInt();
        return switch (item.get("type").getAsString()) {
            case "album" -> "/api/album/" + id;
            case "video" -> "/api/video/list";
            case "subject" -> "/api/subject/" + id;
            default -> "/news/" + id + ".html";
        };
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** The settings of an item's page for the user (NewsWebViewSettingBean). */
    private JsonObject setting(JsonObject item, JsonObject user, String base) {
        int id = item.get("id").getAsInt();
        JsonObject s = new JsonObject();
        s.addProperty("news_id", id);
        synchronized (data) {
            s.addProperty("is_collection", user != null && favouriteIndex(favourites(user), id) >= 0 ? 1 : 0);
        }
        s.addProperty("comment_count", comments.getOrDefault(id, List.of()).size());
        s.addProperty("comments_url", base + "news/" + id + "/comments.html");
        s.addProperty("allow_comment", 1);
        s.addProperty("comment_api", base + "api/comment/submit?news_id=" + id);
        JsonObject share = new JsonObject();
        share.addProperty("title", str(item, "title"));
        share.addProperty("desc", str(item, "content").split("\n")[0]);
        share.addProperty("url", base + "news/" + id + ".html");
        share.addProperty("img", str(Data.expand(item, base).getAsJsonObject(), "img"));
        share.addProperty("share_callback", base + "api/share/callback?news_id=" + id);
        s.add("share", share);
        return s;
    }

    private void page(Request req) throws IOException {
        String rest = req.path().substring("news/".length());
        boolean commentsPage = rest.endsWith("/comments.html");
        JsonObject item = item(rest.replaceFirst("(/comments)?\\.html$", ""));
        if (item == null) {
            req.error(404, "no news: " + rest);
            return;
        }
        String base = req.baseUrl();
        JsonObject it = Data.expand(item, base).getAsJsonObject();
        String title = escape(str(it, "title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(commentsPage ? "评论 - " : "").append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        int id = it.get("id").getAsInt();
        if (commentsPage) {
            List<JsonObject> list = comments.getOrDefault(id, List.of());
            if (list.isEmpty()) html.append("<p>暂无评论</p>");
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject c = list.get(i);
                html.append("<p class=\"comment\"><b>").append(escape(str(c, "nickname"))).append("</b> ")
                        .append(escape(str(c, "time"))).append("<br>").append(escape(str(c, "content"))).append("</p>");
            }
        } else {
            html.append("<p>").append(escape(str(it, "source"))).append(' ').append(escape(str(it, "time"))).append("</p>");
            for (String line : str(it, "content").split("\n")) html.append("<p>").append(escape(line)).append("</p>");
            if (it.has("images")) for (JsonElement e : it.getAsJsonArray("images")) {
                html.append("<p><img src=\"").append(str(e.getAsJsonObject(), "img")).append("\"><br>")
                        .append(escape(str(e.getAsJsonObject(), "desc"))).append("</p>");
            }
            if (it.has("video")) html.append("<video controls src=\"").append(str(it, "video")).append("\"></video>");
            html.append("<p><a href=\"").append(id).append("/comments.html\">评论</a></p><script>var setting = ")
                    .append(setting(item, user(req), base)).append(";api.setNewsSetting(JSON.stringify(setting));</script>");
        }
        html.append("</body></html>");
        req.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void album(Request req) throws IOException {
        JsonObject item = item(req.path().substring("api/album/".length()));
        JsonObject out = new JsonObject();
        if (item == null || !str(item, "type").equals("album")) {
            out.addProperty("status", 0);
            out.addProperty("code", 404);
            out.addProperty("info", "图集不存在");
        } else {
            out.addProperty("status", 1);
            out.addProperty("code", 200);
            out.addProperty("info", "");
            out.add("data", Data.expand(item.get("images"), req.baseUrl()));
            out.add("setting", setting(item, user(req), req.baseUrl()));
        }
        req.json(out);
    }

    private List<JsonObject> ofType(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items()) {
            if (str(e.getAsJsonObject(), "type").equals(type)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private void videos(Request req) throws IOException {
        JsonArray all = new JsonArray();
        JsonObject user = user(req);
        for (JsonObject v : ofType("video")) {
            JsonObject o = Data.expand(v, req.baseUrl()).getAsJsonObject();
            o.remove("id");
            o.remove("type");
            o.addProperty("comment", String.valueOf(comments.getOrDefault(v.get("id").getAsInt(), List.of()).size()));
            JsonElement length = o.has("length") ? o.get("length") : o.get("duration");
            o.add("length", length);
            o.add("duration", length);
            o.addProperty("play_callback", "");
            o.add("setting", setting(v, user, req.baseUrl()));
            all.add(o);
        }
        int p = req.intParam("p", 1);
        JsonObject out = new JsonObject();
        out.addProperty("canloadmore", Data.hasMore(all, p) ? 1 : 0);
        out.add("data", Data.page(all, p));
        req.json(out);
    }

    /** A news item of a list (NewsItemDto). */
    private static JsonObject listItem(JsonObject item, String template) {
        JsonObject o = new JsonObject();
        o.addProperty("id", item.get("id").getAsString());
        o.addProperty("template", template);
        o.addProperty("type", str(item, "type"));
        o.addProperty("title", str(item, "title"));
        o.addProperty("url", url(item));
        o.addProperty("img", str(item, "img"));
        o.addProperty("page_title", str(item, "title"));
        o.addProperty("time", str(item, "time"));
        return o;
    }

    private void subject(Request req) throws IOException {
        JsonObject subject = item(req.path().substring("api/subject/".length()));
        if (subject == null || !str(subject, "type").equals("subject")) {
            req.json(Data.expand(reply(0, 404, "专题不存在"), req.baseUrl()));
            return;
        }
        JsonArray news = new JsonArray();
        for (JsonElement id : subject.getAsJsonArray("news")) news.add(listItem(item(id.getAsInt()), "text_img"));
        int p = req.intParam("p", 1);
        JsonArray page = new JsonArray();
        if (p <= 1) {
            JsonObject head = listItem(subject, "slide");
            JsonObject slide = new JsonObject();
            slide.add("id", head.get("id"));
            slide.add("title", head.get("title"));
            slide.add("img", head.get("img"));
            head.add("data", new JsonArray());
            head.getAsJsonArray("data").add(slide);
            page.add(head);
        }
        page.addAll(Data.page(news, p));
        JsonObject out = reply(1, 200, "");
        out.addProperty("canloadmore", Data.hasMore(news, p) ? 1 : 0);
        out.add("data", page);
        out.add("setting", setting(subject, user(req), req.baseUrl()));
        req.json(Data.expand(out, req.baseUrl()));
    }

    private static JsonObject reply(int status, int code, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("info", info);
        o.addProperty("message", info);
        return o;
    }

    private void comment(Request req) throws IOException {
        JsonObject user = user(req);
        JsonObject item = item(req.param("news_id", ""));
        String content = req.param("content", "").trim();
        if (user == null) {
            req.json(reply(0, 401, "请先登录"));
        } else if (item == null) {
            req.json(reply(0, 404, "内容不存在"));
        } else if (content.isEmpty()) {
            req.json(reply(0, 400, "评论内容不能为空"));
        } else {
            JsonObject c = new JsonObject();
            c.add("uid", user.get("id"));
            c.addProperty("nickname", str(user, "nickname"));
            c.addProperty("content", content);
            c.addProperty("pid", req.param("pid", ""));
            c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            comments.computeIfAbsent(item.get("id").getAsInt(), k -> new CopyOnWriteArrayList<>()).add(c);
            req.json(reply(1, 200, "评论成功"));
        }
    }

    private void favourite(Request req) throws IOException {
        JsonObject user = user(req);
        JsonObject item = item(req.param("news_id", ""));
        if (user == null) {
            req.json(reply(0, 401, "请先登录"));
            return;
        }
        if (item == null) {
            req.json(reply(0, 404, "内容不存在"));
            return;
        }
        boolean remove = req.method().equals("DELETE") || req.param("action", "").equals("cancel");
        int id = item.get("id").getAsInt();
        synchronized (data) {
            JsonArray favs = favourites(user);
            int i = favouriteIndex(favs, id);
            if (remove && i >= 0) favs.remove(i);
            if (!remove && i < 0) {
                JsonObject f = listItem(item, "text_img");
                f.addProperty("id", id);
                favs.add(f);
            }
        }
        req.json(reply(1, 200, remove ? "已取消收藏" : "收藏成功"));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
