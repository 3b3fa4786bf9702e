// A stand-in for the app's server: sign-in (captcha, SMS code, login), the session check, the daily sign-in, the weather and the favourites list.
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users ("users" in users.json: id, phone, password, nickname, ...) with the token of their last login.
 * GET v2/session/captcha: {code:200, image:"data:image/png;base64,...", captcha_id}; it keeps the answer
 * (and logs it, as a test reads it).
 * GET v2/session/sms (phone, code = the captcha's answer, id = captcha_id) and POST api/user/verifyCode (phone):
 * issue a 6-digit code for the phone, valid for CODE_MINUTES, printed to the log.
 * POST api/user/loginNew (phone, password = the password or the SMS code): {status, info, data: the user}.
 * POST api/user/check (id, token) and api/user/sign (id, token, once a day). GET api/weather (city).
 * Every handler checks its user here (find, session).
 * api/favourite/list (p; the user from the zzjj-header uId/uToken): a page of the user's favourites, kept in the
 * data's root as "favourites": {"<user id>": [news items as the lists serve them, in the order listed]}.
 */
final class UserHandler {
    private static final int CODE_MINUTES = 5;
    private static final String GLYPH_CHARS = "2345679ACEFHKLMNPRTUVWXY";
    /** Each character's strokes: runs of x,y points on a 4x6 grid, strokes apart by a space. */
    private static final String[] GLYPHS = {
            "01103041420646", "0040224345361605", "36300444", "4000033344453606", "40100205163645443303",
            "004016", "43130201103041443606", "062046 1333", "401001051646", "40000646 0333",
            "400006 0333", "0006 4046 0343", "0006 4004 1346", "000646", "0600234046", "06004640",
            "06003041423303", "06003041423303 2346", "0040 2026", "000516364540", "002640", "0016233640",
            "0046 4006", "002340 2326"};
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, long[]> codes = new ConcurrentHashMap<>();

    private UserHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/users.json");
        UserHandler h = new UserHandler(server.data());
        server.route("v2/session/captcha", h::captcha);
        server.route("v2/session/sms", h::sms);
        server.route("api/user/verifyCode", h::verifyCode);
        server.route("api/user/loginNew", h::login);
        server.route("api/user/check", h::check);
        server.route("api/user/sign", h::sign);
        server.route("api/weather", h::weather);
        server.route("api/favourite/list", h::favourites);
    }

    private void captcha(Request req) throws IOException {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 4; i++) answer.append(GLYPH_CHARS.charAt(random.nextInt(GLYPH_CHARS.length())));
        String id = Long.toHexString(random.nextLong());
        captchas.put(id, answer.toString());
        System.out.println("[stub-server] captcha " + id + ": " + answer);
        JsonObject out = v2(200, "ok");
        out.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(draw(answer.toString())));
        out.addProperty("captcha_id", id);
        req.json(out);
    }

    /** The characters as strokes on a 4x6 grid each, shifted and tilted a little, over noise lines. */
    private byte[] draw(String text) throws IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setStroke(new BasicStroke(2.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < text.length(); i++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(10 + i * 22 + random.nextInt(4), 7 + random.nextInt(6));
            c.rotate((random.nextDouble() - 0.5) * 0.4, 6, 12);
            c.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            for (String stroke : GLYPHS[GLYPH_CHARS.indexOf(text.charAt(i))].split(" ")) {
                for (int k = 2; k < stroke.length(); k += 2) {
                    c.drawLine((stroke.charAt(k - 2) - '0') * 4, (stroke.charAt(k - 1) - '0') * 4,
                            (stroke.charAt(k) - '0') * 4, (stroke.charAt(k + 1) - '0') * 4);
                }
            }
            c.dispose();
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void sms(Request req) throws IOException {
        String id = req.param("id", "");
        String answer = captchas.get(id);
        if (answer == null || !answer.equalsIgnoreCase(req.param("code", "").trim())) {
            req.json(v2(400, answer == null ? "图形验证码已失效，请点击图片重新获取" : "图形验证码错误"));
            return;
        }
        String phone = req.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            req.json(v2(400, "手机号格式不正确"));
            return;
        }
        captchas.remove(id);
        issueCode(phone);
        req.json(v2(200, "验证码已发送，" + CODE_MINUTES + "分钟内有效"));
    }

    private void verifyCode(Request req) throws IOException {
        String phone = req.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            req.json(legacy(0, "手机号格式不正确"));
            return;
        }
        issueCode(phone);
        req.json(legacy(1, "发送成功"));
    }

    private void issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new long[]{Long.parseLong(code), System.currentTimeMillis() + CODE_MINUTES * 60_000L});
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
    }

    private void login(Request req) throws IOException {
        String phone = req.param("phone", "");
        String password = req.param("password", "");
        long[] code = codes.get(phone);
        boolean codeOk = code != null && code[1] > System.currentTimeMillis() && password.matches("\\d{6}")
                && Long.parseLong(password) == code[0];
        synchronized (data) {
            JsonObject user = find(data, "phone", phone);
            boolean passwordOk = user != null && user.has("password") && !password.isEmpty()
                    && user.get("password").getAsString().equals(password);
            if (!codeOk && !passwordOk) {
                req.json(legacy(0, user != null && user.has("password") && code == null ? "密码错误" : "验证码错误或已过期"));
                return;
            }
            if (codeOk) codes.remove(phone);
            if (user == null) {
                JsonArray users = data.root().getAsJsonArray("users");
                int id = 1000;
                for (JsonElement u : users) id = Math.max(id, u.getAsJsonObject().get("id").getAsInt() + 1);
                user = new JsonObject();
                user.addProperty("id", id);
                user.addProperty("phone", phone);
                user.addProperty("nickname", "用户" + phone.substring(7));
                users.add(user);
            }
            user.addProperty("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
            JsonObject out = legacy(1, "登录成功");
            out.add("data", bean(user, req));
            req.json(out);
        }
    }

    private void check(Request req) throws IOException {
        synchronized (data) {
            JsonObject user = session(data, req.param("id", ""), req.param("token", ""));
            JsonObject out = legacy(user == null ? 0 : 1, user == null ? "登录已失效，请重新登录" : "ok");
            if (user != null) out.add("data", bean(user, req));
            req.json(out);
        }
    }

    private void sign(Request req) throws IOException {
        synchronized (data) {
            JsonObject user = session(data, req.param("id", ""), req.param("token", ""));
            String today = LocalDate.now().toString();
            if (user == null) {
                req.json(legacy(0, "请先登录"));
            } else if (user.has("signed") && user.get("signed").getAsString().equals(today)) {
                req.json(legacy(0, "今天已经签到过了，明天再来吧"));
            } else {
                user.addProperty("signed", today);
                user.addProperty("integral", (user.has("integral") ? user.get("integral").getAsInt() : 0) + 5);
                req.json(legacy(1, "签到成功，积分+5"));
            }
        }
    }

    private void weather(Request req) throws IOException {
        JsonObject cities = data.get("weather", req.baseUrl()).getAsJsonObject();
        String city = req.param("city", cities.keySet().iterator().next());
        JsonObject out = new JsonObject();
        if (!cities.has(city)) {
            out.addProperty("error", 1);
            out.addProperty("msg", "没有该城市的天气");
        } else {
            JsonObject day = cities.getAsJsonObject(city);
            day.addProperty("week", WEEK[LocalDate.now().getDayOfWeek().ordinal()]);
            JsonArray list = new JsonArray();
            list.add(day);
            out.addProperty("error", 0);
            out.add("data", list);
        }
        req.json(out);
    }

    private void favourites(Request req) throws IOException {
        JsonObject out;
        synchronized (data) {
            JsonObject user = session(data, req);
            if (user == null) {
                out = legacy(0, "请先登录");
                out.add("data", new JsonArray());
            } else {
                String uid = user.get("id").getAsString();
                JsonElement all = data.get("favourites", req.baseUrl());
                JsonArray list = all != null && all.getAsJsonObject().has(uid) ? all.getAsJsonObject().getAsJsonArray(uid) : new JsonArray();
                int p = req.intParam("p", 1);
                out = legacy(1, "ok");
                out.add("data", Data.page(list, p));
                out.addProperty("canloadmore", Data.hasMore(list, p) ? 1 : 0);
            }
        }
        req.json(out);
    }

    /** The user whose key (id, phone) has this value, or null: the one user store every handler checks. */
    static JsonObject find(Data data, String key, String value) {
        synchronized (data) {
            for (JsonElement u : data.root().getAsJsonArray("users")) {
                JsonElement v = u.getAsJsonObject().get(key);
                if (v != null && v.getAsString().equals(value)) return u.getAsJsonObject();
            }
            return null;
        }
    }

    /** The user whose id and current token (the one sign-in handed out) these are, or null. */
    static JsonObject session(Data data, String id, String token) {
        JsonObject user = id == null || id.isEmpty() ? null : find(data, "id", id);
        return user != null && user.has("token") && user.get("token").getAsString().equals(token) ? user : null;
    }

    /** The signed-in user the request's zzjj-header names (uId, uToken), or null. */
    static JsonObject session(Data data, Request req) {
        String uid = "", token = "";
        for (String part : String.valueOf(req.header("zzjj-header")).split(",")) {
            if (part.startsWith("uId=")) uid = part.substring(4);
            if (part.startsWith("uToken=")) token = part.substring(7);
        }
        return session(data, uid, token);
    }

    /** The user as the app stores it (UserInfoDataBean). */
    private static JsonObject bean(JsonObject user, Request req) {
        JsonObject b = new JsonObject();
        b.add("id", user.get("id"));
        b.addProperty("integral", user.has("integral") ? user.get("integral").getAsInt() : 0);
        b.addProperty("nickname", str(user, "nickname"));
        b.addProperty("user_email", str(user, "user_email"));
        b.add("head_img", Data.expand(new JsonPrimitive(str(user, "head_img")), req.baseUrl()));
        b.addProperty("user_token", str(user, "token"));
        b.addProperty("user_level_name", str(user, "user_level_name"));
        return b;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject legacy(int status, String info) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        return o;
    }

    private static JsonObject v2(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }
}
