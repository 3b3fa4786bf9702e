// A stand-in for the app's server: news lists by channel, by URL and by keyword (news.json).
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Every list answers {"status":1,"data":[page p of Data.PAGE_SIZE items],"canloadmore":0|1}.
 * GET v2/channel/{id}?p=&keyword=: a channel's news (404 for a channel the config lacks).
 * GET v2/search?keyword=&p=: the news whose title holds the keyword (none for a blank one).
 * GET/POST api/news/list (BaseUrl.NEWS_LIST_BY_CHANNEL) id=&title=&p=: the legacy form of both.
 * GET v2/list/{name}?p=: a named list of news (news_lists in news.json).
 * An item without a url points at its article, news/{id}.html.
 */
final class NewsHandler {
    private final Data data;

    private NewsHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/news.json");
        NewsHandler h = new NewsHandler(server.data());
        server.prefix("v2/channel/", h::channel);
        server.route("v2/search", h::search);
        server.route("api/news/list", h::legacyList);
        server.prefix("v2/list/", h::urlList);
    }

    private void channel(Request req) throws IOException {
        String id = req.path().substring("v2/channel/".length());
        if (!hasChannel(id)) {
            req.error(404, "no channel: " + id);
            return;
        }
        reply(req, inChannel(id).and(titleHas(req.param("keyword", ""))), req.intParam("p", 1));
    }

    private void search(Request req) throws IOException {
        String keyword = req.param("keyword", "").trim();
        reply(req, keyword.isEmpty() ? o -> false : titleHas(keyword), req.intParam("p", 1));
    }

    private void legacyList(Request req) throws IOException {
        String id = req.param("id", "");
        Predicate<JsonObject> match = id.isEmpty() ? o -> true : inChannel(id);
        reply(req, match.and(titleHas(req.param("title", ""))), req.intParam("p", 1));
    }

    private void urlList(Request req) throws IOException {
        String name = req.path().substring("v2/list/".length());
        JsonElement lists = data.get("news_lists", req.baseUrl());
        if (lists == null || !lists.getAsJsonObject().has(name)) {
            req.error(404, "no list: " + name);
            return;
        }
        List<JsonElement> ids = lists.getAsJsonObject().getAsJsonArray(name).asList();
        JsonArray all = news(req), out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement e : all) if (e.getAsJsonObject().get("id").equals(id)) out.add(e);
        }
        send(req, out, req.intParam("p", 1));
    }

    private boolean hasChannel(String id) {
        for (JsonElement c : data.root().getAsJsonArray("channel")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    private static Predicate<JsonObject> inChannel(String id) {
        return o -> o.get("channel").getAsString().equals(id);
    }

    private static Predicate<JsonObject> titleHas(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return o -> o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k);
    }

    private JsonArray news(Request req) {
        JsonArray all = data.get("news", req.baseUrl()).getAsJsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("url")) o.addProperty("url", req.baseUrl() + "news/" + o.get("id").getAsString() + ".html");
        }
        return all;
    }

    private void reply(Request req, Predicate<JsonObject> match, int p) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : news(req)) if (match.test(e.getAsJsonObject())) list.add(e);
        send(req, list, p);
    }

    private static void send(Request req, JsonArray list, int p) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.add("data", Data.page(list, p));
        out.addProperty("canloadmore", Data.hasMore(list, p) ? 1 : 0);
        req.json(out);
    }
}
