// A stand-in for the app's server: one request, its parameters and the reply.
package com.jalrimex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parameters come from the query and the body (form-encoded, multipart or a JSON object's top-level
 * values); a body value wins over a query value of the same name. Multipart files are in files().
 */
public final class Request {
    public static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpExchange ex;
    private final String path;
    private final String baseUrl;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private JsonElement body;
    private final byte[] raw;
    private boolean sent;

    Request(HttpExchange ex, String baseUrl) throws IOException {
        this.ex = ex;
        this.baseUrl = baseUrl;
        String p = ex.getRequestURI().getPath();
        path = p.startsWith("/") ? p.substring(1) : p;
        parseForm(ex.getRequestURI().getRawQuery());
        raw = ex.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8);
        String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String type = rawType.toLowerCase();
        if (type.contains("json") && !text.isBlank()) {
            try {
                body = JsonParser.parseString(text);
            } catch (JsonParseException e) {
                body = null;
            }
            if (body != null && body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonPrimitive()) params.put(e.getKey(), v.getAsString());
                }
            }
        } else if (type.contains("multipart")) {
            parseMultipart(raw, rawType);
        } else {
            parseForm(text);
        }
    }

    private void parseMultipart(byte[] raw, String type) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return;
        // ISO-8859-1 keeps one char per byte, so file bytes survive the split
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find() || !part.endsWith("\r\n")) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) files.put(name.group(1), value);
            else params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The path without the leading '/', e.g. "api/config". */
    public String path() {
        return path;
    }

    /** "http://127.0.0.1:<port>/", to which relative URLs in the data expand. */
    public String baseUrl() {
        return baseUrl;
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The parsed JSON body, or null when the body was not JSON. */
    public JsonElement body() {
        return body;
    }

    /** The body as sent. */
    public byte[] raw() {
        return raw;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    /** The multipart files by field name, in the order sent. */
    public Map<String, byte[]> files() {
        return files;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    boolean sent() {
        return sent;
    }

    public void json(JsonElement reply) throws IOException {
        send(200, JSON_TYPE, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An error as JSON: {"status":0,"code":<status>,"msg":...}, the message also where the app's beans read it:
     * "info" (the legacy {status, info}) and "message" (the v2 {code, message}).
     */
    public void error(int status, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("code", status);
        o.addProperty("msg", msg);
        o.addProperty("info", msg);
        o.addProperty("message", msg);
        send(status, JSON_TYPE, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        sent = true;
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
