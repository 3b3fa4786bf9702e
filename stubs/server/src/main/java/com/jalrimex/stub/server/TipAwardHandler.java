// A stand-in for the app's server: news tips (v2/feed, BaseUrl.BAOLIAO_URL_NEW), the promotion
// (Extension/index, PROMOTION_CHECK_URL, PROMOTION_URL) and awards paid with points (AWARD_LIST_URL,
// AWARD_SUBMIT, AWARD_USERINFO).
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data (tipaward.json): "award" [{id, name, need_integral, stock, img, info, status}], "points"
 * {user id: points}, "promotion" {"reward": points a promoter earns for each user bound to them}.
 * Kept in memory: "tips" (with their images, base64), "promotion_bound" {user id: promoter id} and
 * "award_taken" {user id: [exchanges, newest first]}. The user is the zzjj-header's session
 * in the users store (UserHandler).
 */
final class TipAwardHandler {
    private static final Pattern PAGE = Pattern.compile("/p/(\\d+)$");

    private final Data data;

    private TipAwardHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/tipaward.json");
        TipAwardHandler h = new TipAwardHandler(server.data());
        JsonObject root = server.data().root();
        root.add("tips", new JsonArray());
        root.add("promotion_bound", new JsonObject());
        root.add("award_taken", new JsonObject());
        server.route("v2/feed", h::tip);
        server.route("api/baoliao/submit", h::tip);
        server.route("Extension/index", h::promotionPage);
        server.route("Extension/check", h::promotionCheck);
        server.route("api/promotion/submit", h::promotionSubmit);
        server.prefix("api/award/list", h::awardList);
        server.prefix("api/award/user", h::myAwards);
        server.route("api/award/submit", h::exchange);
    }

    private int user(Request req) {
        JsonObject user = UserHandler.session(data, req);
        return user == null ? 0 : user.get("id").getAsInt();
    }

    /** Both the legacy {status, info} and the v2 {code, message} forms. */
    private static void reply(Request req, boolean ok, String msg, JsonObject out) throws IOException {
        out.addProperty("status", ok ? 1 : 0);
        out.addProperty("code", ok ? 200 : 400);
        out.addProperty("info", msg);
        out.addProperty("message", msg);
        req.json(out);
    }

    private void tip(Request req) throws IOException {
        String name = req.param("name", ""), phone = req.param("phone", ""), content = req.param("content", "");
        String refusal = name.isEmpty() ? "姓名不能为空" : phone.isEmpty() ? "请填写联系方式"
                : content.length() < 15 ? "爆料内容不得少于15字" : null;
        JsonArray images = new JsonArray();
        for (Map.Entry<String, byte[]> f : req.files().entrySet()) {
            if (ImageIO.read(new ByteArrayInputStream(f.getValue())) == null) refusal = "无法识别的图片：" + f.getKey();
            images.add(Base64.getEncoder().encodeToString(f.getValue()));
        }
        if (refusal != null) {
            reply(req, false, refusal, new JsonObject());
            return;
        }
        JsonObject tip = new JsonObject();
        tip.addProperty("name", name);
        tip.addProperty("phone", phone);
        tip.addProperty("content", content);
        tip.add("images", images);
        synchronized (data) {
            data.root().getAsJsonArray("tips").add(tip);
        }
        reply(req, true, images.isEmpty() ? "爆料成功" : "爆料成功，收到图片" + images.size() + "张", new JsonObject());
    }

    private int points(int user) {
        JsonElement p = data.root().getAsJsonObject("points").get("" + user);
        return p == null ? 0 : p.getAsInt();
    }

    private int reward() {
        return data.root().getAsJsonObject("promotion").get("reward").getAsInt();
    }

    private void promotionPage(Request req) throws IOException {
        int user = user(req);
        String body;
        synchronized (data) {
            body = "<p>每位新用户绑定您的推荐码，您得" + reward() + "积分。</p>"
                    + (user == 0 ? "<p>请先登录。</p>" : "<p>您的推荐码：" + user + "</p><p>当前积分：" + points(user) + "</p>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>推荐有礼</title></head><body><h1>推荐有礼</h1>"
                + body + "</body></html>";
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void promotionCheck(Request req) throws IOException {
        int user = user(req);
        JsonObject out = new JsonObject();
        if (user == 0) {
            reply(req, false, "请先登录", out);
            return;
        }
        synchronized (data) {
            JsonElement by = data.root().getAsJsonObject("promotion_bound").get("" + user);
            out.addProperty("is_extension", by == null ? 0 : 1);
            out.addProperty("extension_id", by == null ? 0 : by.getAsInt());
        }
        out.addProperty("status", 1);
        req.json(out);
    }

    /** eid (the promoter's code), userid, device, time, sign: RSA of their concatenation with the app's public key. */
    private void promotionSubmit(Request req) throws IOException {
        int user = req.intParam("userid", 0), promoter = req.intParam("eid", 0);
        byte[] sign;
        try {
            sign = Base64.getDecoder().decode(req.param("sign", ""));
        } catch (IllegalArgumentException e) {
            sign = new byte[0];
        }
        String refusal = null;
        synchronized (data) {
            JsonObject bound = data.root().getAsJsonObject("promotion_bound");
            JsonObject points = data.root().getAsJsonObject("points");
            // The stand-in lacks the private key: a sign is one RSA-1024 block.
            if (sign.length != 128) refusal = "签名无效";
            else if (user == 0 || user != user(req)) refusal = "请先登录";
            else if (bound.has("" + user)) refusal = "您已绑定推荐人";
            else if (promoter == user || !points.has("" + promoter)) refusal = "推荐码无效";
            else {
                bound.addProperty("" + user, promoter);
                points.addProperty("" + promoter, points(promoter) + reward());
            }
        }
        reply(req, refusal == null, refusal == null ? "绑定成功，推荐人：" + promoter : refusal, new JsonObject());
    }

    private static int page(Request req) {
        Matcher m = PAGE.matcher(req.path());
        return m.find() ? Integer.parseInt(m.group(1)) : 1;
    }

    private static void list(Request req, JsonArray all) throws IOException {
        int p = page(req);
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.addProperty("canloadmore", Data.hasMore(all, p) ? 1 : 0);
        out.add("list", Data.expand(Data.page(all, p), req.baseUrl()));
        req.json(out);
    }

    private void awardList(Request req) throws IOException {
        synchronized (data) {
            list(req, data.root().getAsJsonArray("award"));
        }
    }

    private void myAwards(Request req) throws IOException {
        int user = user(req);
        synchronized (data) {
            JsonArray taken = data.root().getAsJsonObject("award_taken").getAsJsonArray("" + user);
            list(req, taken == null ? new JsonArray() : taken);
        }
    }

    private void exchange(Request req) throws IOException {
        int user = user(req), id = req.intParam("id", 0);
        String msg;
        boolean ok = false;
        synchronized (data) {
            JsonObject award = null;
            for (JsonElement e : data.root().getAsJsonArray("award")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) award = e.getAsJsonObject();
            }
            int have = points(user);
            if (user == 0) msg = "请先登录";
            else if (award == null) msg = "礼品不存在";
            else if (award.get("stock").getAsInt() <= 0) msg = "礼品已兑完";
            else if (have < award.get("need_integral").getAsInt()) msg = "积分不足，当前积分" + have;
            else {
                int need = award.get("need_integral").getAsInt();
                data.root().getAsJsonObject("points").addProperty("" + user, have - need);
                award.addProperty("stock", award.get("stock").getAsInt() - 1);
                JsonObject taken = new JsonObject();
                taken.addProperty("id", id);
                taken.add("name", award.get("name"));
                taken.addProperty("status_info", "待领取");
                taken.addProperty("use_integral", need);
                taken.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                taken.add("img", award.get("img"));
                taken.add("info", award.get("info"));
                taken.addProperty("status", 0);
                JsonObject all = data.root().getAsJsonObject("award_taken");
                JsonArray mine = all.has("" + user) ? all.getAsJsonArray("" + user) : new JsonArray();
                JsonArray newestFirst = new JsonArray();
                newestFirst.add(taken);
                newestFirst.addAll(mine);
                all.add("" + user, newestFirst);
                msg = "兑换成功，剩余积分" + (have - need);
                ok = true;
            }
        }
        reply(req, ok, msg, new JsonObject());
    }
}
