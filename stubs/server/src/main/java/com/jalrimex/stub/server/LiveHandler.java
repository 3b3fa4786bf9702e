// A stand-in for the app's server: live coverage (the posts of a live event, its score and its replays).
package com.jalrimex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * POST api/live/<id> (ZhiboActivity): action reload (the newest page), autoload with firstid (the posts newer
 * than it), loadmore with lastid (the page older than it); posts newest first, with the event ("live": score,
 * video, replays, the caller's staff/manager rights from its zzjj-header's session) and its settings.
 * Staff and managers are users of the users store (UserHandler).
 * POST api/live/fra (BaseUrl.SUBMIT_LIVE_FRA): team 1|2, fra, news_id; managers only; sets that team's score.
 * GET api/live/<id>/records: the replays {status, data[{title, video}]}.
 */
final class LiveHandler {
    private final Data data;

    private LiveHandler(Data data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        server.data().include("/live.json");
        LiveHandler h = new LiveHandler(server.data());
        server.route("api/live/fra", h::score);
        server.prefix("api/live/", h::feed);
    }

    private JsonObject live(String key, String value) {
        for (JsonElement e : data.root().getAsJsonArray("lives")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The signed-in user's id (the zzjj-header's session in the users store), or 0. */
    private int uid(Request req) {
        JsonObject user = UserHandler.session(data, req);
        return user == null ? 0 : user.get("id").getAsInt();
    }

    private static boolean has(JsonObject live, String list, int uid) {
        for (JsonElement e : live.getAsJsonArray(list)) if (e.getAsInt() == uid) return true;
        return false;
    }

    private void feed(Request req) throws IOException {
        String[] parts = req.path().substring("api/live/".length()).split("/");
        synchronized (data) {
            JsonObject live = live("id", parts[0]);
            if (live == null) {
                req.error(404, "no such live event");
                return;
            }
            if (parts.length > 1 && parts[1].equals("records")) {
                JsonObject out = new JsonObject();
                out.addProperty("status", 1);
                out.add("data", Data.expand(live.get("records"), req.baseUrl()));
                req.json(out);
                return;
            }
            JsonArray posts = live.getAsJsonArray("posts");
            String action = req.param("action", "");
            int firstId = req.intParam("firstid", 0), lastId = req.intParam("lastid", Integer.MAX_VALUE);
            JsonArray items = new JsonArray();
            boolean more = false;
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject p = posts.get(i).getAsJsonObject();
                int id = p.get("reply_id").getAsInt();
                if (action.equals("autoload") ? id <= firstId : action.equals("loadmore") && id >= lastId) continue;
                if (!action.equals("autoload") && items.size() == Data.PAGE_SIZE) {
                    more = true;
                    break;
                }
                items.add(Data.expand(p, req.baseUrl()));
            }
            int uid = uid(req);
            JsonObject info = new JsonObject();
            for (String k : new String[]{"type", "title", "video", "team1_name", "team1_fra", "team2_name", "team2_fra"}) {
                info.add(k, Data.expand(live.get(k), req.baseUrl()));
            }
            info.addProperty("record_count", live.getAsJsonArray("records").size());
            info.addProperty("record_api", req.baseUrl() + "api/live/" + parts[0] + "/records");
            info.addProperty("user_is_manage", has(live, "managers", uid) ? 1 : 0);
            info.addProperty("user_is_staff", has(live, "staff", uid) ? 1 : 0);
            JsonObject setting = new JsonObject();
            setting.add("news_id", live.get("news_id"));
            JsonObject out = new JsonObject();
            out.addProperty("status", 1);
            out.add("live", info);
            out.add("setting", setting);
            out.addProperty("canloadmore", more ? 1 : 0);
            out.add("item", items);
            req.json(out);
        }
    }

    private void score(Request req) throws IOException {
        synchronized (data) {
            JsonObject live = live("news_id", req.param("news_id", ""));
            String team = req.param("team", "");
            String fra = req.param("fra", "");
            if (live == null || !(team.equals("1") || team.equals("2")) || !fra.matches("\\d+")) {
                req.error(400, "bad score");
                return;
            }
            JsonObject out = new JsonObject();
            if (!has(live, "managers", uid(req))) {
                out.addProperty("status", 0);
                out.addProperty("info", "没有权限");
            } else {
                live.addProperty("team" + team + "_fra", fra);
                out.addProperty("status", 1);
                out.addProperty("info", "ok");
            }
            req.json(out);
        }
    }
}
