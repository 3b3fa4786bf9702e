// A stand-in for the app's server: its plain web pages under Web/ (BaseUrl.ABOUT_URL, ZZJJ_MALL, the user page).
package com.jalrimex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** GET Web/<name>: the page of that name in web.json ("web": {name: {title, body}}), in a plain HTML document. */
final class WebHandler {
    private final Data data;

    private WebHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/web.json");
        WebHandler h = new WebHandler(server.data());
        server.prefix("Web/", h::page);
    }

    private void page(Request req) throws IOException {
        String name = req.path().substring("Web/".length());
        JsonElement pages = data.get("web", req.baseUrl());
        if (pages == null || !pages.getAsJsonObject().has(name)) {
            req.error(404, "no page: " + name);
            return;
        }
        JsonObject p = pages.getAsJsonObject().getAsJsonObject(name);
        String title = p.get("title").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + p.get("body").getAsString() + "</body></html>";
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
