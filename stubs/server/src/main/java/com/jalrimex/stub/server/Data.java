// A stand-in for the app's server: its data, loaded from data.json and kept in memory.
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The whole data set as one JSON object. In the file, a string that starts with '/' is a URL on
 * this server; {@link #get} hands out copies with those expanded to the server's base URL, so the
 * data works on any port. Handlers that change data do so under synchronized (data) on root().
 */
public final class Data {
    /** Items per page wherever a list is served. */
    public static final int PAGE_SIZE = 10;

    private final JsonObject root;

    private Data(JsonObject root) {
        this.root = root;
    }

    /** Reads the file, or the data.json on the classpath when file is null. */
    public static Data load(Path file) throws IOException {
        try (InputStream in = file != null ? Files.newInputStream(file) : Data.class.getResourceAsStream("/data.json")) {
            if (in == null) throw new IOException("data.json is not on the classpath");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Data(JsonParser.parseReader(r).getAsJsonObject());
            }
        }
    }

    /** Adds the top-level keys of another data file on the classpath (one per area, e.g. "/news.json"). */
    public synchronized void include(String resource) throws IOException {
        try (InputStream in = Data.class.getResourceAsStream(resource)) {
            if (in == null) throw new IOException(resource + " is not on the classpath");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    root.add(e.getKey(), e.getValue());
                }
            }
        }
    }

    public JsonObject root() {
        return root;
    }

    /** A copy of the top-level value under key with its URLs expanded, or null. */
    public synchronized JsonElement get(String key, String baseUrl) {
        JsonElement e = root.get(key);
        return e == null ? null : expand(e, baseUrl);
    }

    public static JsonElement expand(JsonElement e, String baseUrl) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                out.add(m.getKey(), expand(m.getValue(), baseUrl));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(expand(x, baseUrl));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/")) return new JsonPrimitive(baseUrl + s.substring(1));
        }
        return e;
    }

    /** Page p (1-based) of the list. */
    public static JsonArray page(JsonArray list, int p) {
        JsonArray out = new JsonArray();
        int from = Math.max(p - 1, 0) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, list.size()); i++) out.add(list.get(i));
        return out;
    }

    /** Whether a list has items after page p. */
    public static boolean hasMore(JsonArray list, int p) {
        return Math.max(p, 1) * PAGE_SIZE < list.size();
    }
}
