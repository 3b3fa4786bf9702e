// A stand-in for the app's server: app updates (CHECK_UPDATE_URL + flavour, the APK files) and the share reward.
package com.jalrimex.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET api/update/<flavour>: the release in the data's "update" (UpdateBean's fields); its apkname is the
 * server's APK of that version and its md5 that file's, unless the data names them.
 * GET update/app-<verCode>.apk: the release's APK (a zip made for that version).
 * POST api/share/callback (news_id): counts a share of the signed-in user (the zzjj-header's session; "shares"
 * in the data) and says so.
 */
final class UpdateHandler {
    private final Data data;

    private UpdateHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) {
        UpdateHandler h = new UpdateHandler(server.data());
        server.prefix("api/update/", h::check);
        server.prefix("update/app-", h::apk);
        server.route("api/share/callback", h::share);
    }

    private void check(Request req) throws IOException {
        JsonObject update = data.get("update", req.baseUrl()).getAsJsonObject();
        int verCode = update.get("verCode").getAsInt();
        if (!update.has("apkname") || update.get("apkname").getAsString().isEmpty()) {
            update.addProperty("apkname", req.baseUrl() + "update/app-" + verCode + ".apk");
        }
        if (!update.has("md5") || update.get("md5").getAsString().isEmpty()) {
            update.addProperty("md5", md5(apkOf(verCode)));
        }
        req.json(update);
    }

    private void apk(Request req) throws IOException {
        String name = req.path().substring("update/app-".length());
        if (!name.matches("\\d+\\.apk")) {
            req.error(404, "no such file");
            return;
        }
        req.send(200, "application/vnd.android.package-archive", apkOf(Integer.parseInt(name.replace(".apk", ""))));
    }

    private void share(Request req) throws IOException {
        JsonObject reply = new JsonObject();
        synchronized (data) {
            JsonObject user = UserHandler.session(data, req);
            if (user == null) {
                reply.addProperty("status", 0);
                reply.addProperty("code", 401);
                reply.addProperty("message", "请先登录");
                req.json(reply);
                return;
            }
            String uid = user.get("id").getAsString();
            JsonObject shares = data.root().has("shares") ? data.root().getAsJsonObject("shares") : new JsonObject();
            int count = shares.has("" + uid) ? shares.get("" + uid).getAsInt() + 1 : 1;
            shares.addProperty("" + uid, count);
            data.root().add("shares", shares);
            reply.addProperty("status", 1);
            reply.addProperty("code", 200);
            reply.addProperty("message", "分享成功，已分享" + count + "次");
        }
        req.json(reply);
    }

    /** The APK of a version: a zip holding a manifest that names it, the same bytes every time. */
    static byte[] apkOf(int verCode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("AndroidManifest.txt");
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(("package=com.jalrimex.activity\nversionCode=" + verCode + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
