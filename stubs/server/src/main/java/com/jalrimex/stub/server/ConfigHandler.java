// A stand-in for the app's server: the start-up configuration (BaseUrl.NEW_API_URL, v2/base-info).
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * GET/POST api/config: what BaseDataConfig stores (host, ad, channel, userinfo, service,
 * template{template[]}, update, agreement{privacy,user}, setting{main{...},ads}).
 * GET v2/base-info: the same document, which BaseInfoDto decodes.
 * GET agreement/<privacy|user>: the agreement's page, to which its "url" points.
 */
final class ConfigHandler {
    private static final String[] KEYS = {"host", "ad", "channel", "userinfo", "service", "template", "update", "setting"};

    private final Data data;

    private ConfigHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) {
        ConfigHandler h = new ConfigHandler(server.data());
        server.route("api/config", h::config);
        server.route("v2/base-info", h::config);
        server.prefix("agreement/", h::agreementPage);
    }

    private void config(Request req) throws IOException {
        JsonObject out = new JsonObject();
        for (String key : KEYS) {
            JsonElement e = data.get(key, req.baseUrl());
            if (e != null) out.add(key, e);
        }
        // Lists go out top level first (no pid or pid "0"), each level in its "sort" order.
        sortBy(out, "channel");
        sortBy(out, "service");
        // Each agreement is sent as its version, title and the URL of its page, not its text.
        JsonElement agreements = data.get("agreement", req.baseUrl());
        if (agreements != null) {
            JsonObject outAgreements = new JsonObject();
            for (Map.Entry<String, JsonElement> e : agreements.getAsJsonObject().entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("version", a.get("version"));
                o.add("title", a.get("title"));
                o.addProperty("url", req.baseUrl() + "agreement/" + e.getKey());
                outAgreements.add(e.getKey(), o);
            }
            out.add("agreement", outAgreements);
        }
        req.json(out);
    }

    private static void sortBy(JsonObject out, String key) {
        if (!out.has(key)) return;
        List<JsonElement> list = new ArrayList<>(out.getAsJsonArray(key).asList());
        list.sort(Comparator.<JsonElement>comparingInt(e -> isTop(e.getAsJsonObject()) ? 0 : 1)
                .thenComparingInt(e -> e.getAsJsonObject().get("sort").getAsInt()));
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        out.add(key, sorted);
    }

    private static boolean isTop(JsonObject o) {
        return !o.has("pid") || o.get("pid").getAsString().equals("0");
    }

    private void agreementPage(Request req) throws IOException {
        String name = req.path().substring("agreement/".length());
        JsonElement agreements = data.get("agreement", req.baseUrl());
        if (agreements == null || !agreements.getAsJsonObject().has(name)) {
            req.error(404, "no agreement: " + name);
            return;
        }
        JsonObject a = agreements.getAsJsonObject().getAsJsonObject(name);
        String title = escape(a.get("title").getAsString());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><p>version ")
                .append(escape(a.get("version").getAsString())).append("</p>");
        for (String line : a.get("content").getAsString().split("\n")) {
            html.append("<p>").append(escape(line)).append("</p>");
        }
        html.append("</body></html>");
        req.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
