// A stand-in for the app's server: the mini-programs (BaseUrl.UNIMP_INFO_URL) and their packages.
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * POST v2/unimp/info with a JSON array of app ids: {code, message, status, data[{app_id, name, desc, version,
 * version_code, is_own, download_url, file_md5}]}; an unknown id gets code 404 and no data.
 * GET unimp/&lt;app_id&gt;.&lt;version_code&gt;.wgt: the package, a zip with the manifest.json of that version, built
 * from the data at start.
 */
final class UnimpHandler {
    private final Data data;
    private final Map<String, byte[]> packages = new HashMap<>();

    private UnimpHandler(Data data) throws IOException {
        this.data = data;
        for (JsonElement e : data.root().getAsJsonArray("unimp")) {
            JsonObject mp = e.getAsJsonObject();
            JsonObject manifest = new JsonObject();
            manifest.add("id", mp.get("app_id"));
            manifest.add("name", mp.get("name"));
            manifest.add("description", mp.get("desc"));
            JsonObject version = new JsonObject();
            version.add("name", mp.get("version"));
            version.addProperty("code", mp.get("version_code").getAsString());
            manifest.add("version", version);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("manifest.json"));
                out.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            }
            packages.put(fileName(mp), zip.toByteArray());
        }
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/unimp.json");
        UnimpHandler h = new UnimpHandler(server.data());
        server.route("v2/unimp/info", h::info);
        server.prefix("unimp/", h::wgt);
    }

    private static String fileName(JsonObject mp) {
        return mp.get("app_id").getAsString() + "." + mp.get("version_code").getAsInt() + ".wgt";
    }

    private void info(Request req) throws IOException {
        if (req.body() == null || !req.body().isJsonArray()) {
            req.error(400, "a JSON array of app ids is expected");
            return;
        }
        JsonArray all = data.get("unimp", req.baseUrl()).getAsJsonArray();
        JsonArray found = new JsonArray();
        StringBuilder unknown = new StringBuilder();
        for (JsonElement id : req.body().getAsJsonArray()) {
            JsonObject mp = null;
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("app_id").getAsString().equals(id.getAsString())) mp = e.getAsJsonObject();
            }
            if (mp == null) {
                unknown.append(unknown.length() == 0 ? "" : ", ").append(id.getAsString());
                continue;
            }
            mp.addProperty("download_url", req.baseUrl() + "unimp/" + fileName(mp));
            mp.addProperty("file_md5", md5(packages.get(fileName(mp))));
            found.add(mp);
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", unknown.length() == 0 ? 200 : 404);
        out.addProperty("status", unknown.length() == 0 ? 1 : 0);
        out.addProperty("message", unknown.length() == 0 ? "ok" : "unknown mini-program: " + unknown);
        out.add("data", unknown.length() == 0 ? found : new JsonArray());
        req.json(out);
    }

    private void wgt(Request req) throws IOException {
        byte[] zip = packages.get(req.path().substring("unimp/".length()));
        if (zip == null) {
            req.error(404, "not found: " + req.path());
            return;
        }
        req.send(200, "application/zip", zip);
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
