// A stand-in for the app's server: the files it serves under static/ (images, small pages).
package com.jalrimex.stub.server;

import java.io.IOException;
import java.io.InputStream;

/** GET static/<name>: the classpath file /static/<name>. */
final class StaticHandler {
    private StaticHandler() {
    }

    static void register(StubServer server) {
        server.prefix("static/", StaticHandler::serve);
    }

    private static void serve(Request req) throws IOException {
        String name = req.path().substring("static/".length());
        InputStream in = name.isEmpty() || name.contains("..") ? null : StaticHandler.class.getResourceAsStream("/static/" + name);
        if (in == null) {
            req.error(404, "not found: " + req.path());
            return;
        }
        try (in) {
            req.send(200, type(name), in.readAllBytes());
        }
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return Request.JSON_TYPE;
        return "application/octet-stream";
    }
}
