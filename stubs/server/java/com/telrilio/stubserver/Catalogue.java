// Backend stand-in for tests (stubs/server): the catalogue from stubs/server/data/catalogue.json and
// the JSON shapes the app parses (service, video, bundle, price plan, packages), computed per subscriber.
// Start command: com.telrilio.stubserver.BackendServer.start() (sets System property streambox.server).
package com.telrilio.stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Read-only catalogue; every reply object is built from it and the subscriber's state. */
class Catalogue {

    final JSONObject settings;
    final JSONArray menu, notifications;
    final Map<String, JSONObject> services = new LinkedHashMap<>(), bundles = new LinkedHashMap<>(),
            packages = new LinkedHashMap<>();
    final String base;

    Catalogue(String path, String base) throws Exception {
        this.base = base;
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        settings = root.getJSONObject("settings");
        menu = root.getJSONArray("menu");
        notifications = root.getJSONArray("notifications");
        index(root.getJSONArray("services"), services);
        index(root.getJSONArray("bundles"), bundles);
        index(root.getJSONArray("vod_packages"), packages);
    }

    private static void index(JSONArray items, Map<String, JSONObject> into) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            into.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
        }
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    String setting(String key) {
        return settings.optString(key, "");
    }

    int pageSize() {
        return Integer.parseInt(setting("items_interval"));
    }

    String logo(String kind, String id) {
        return base + "media/logos/" + kind + id + ".png";
    }

    /** Stream address of a service (and video); handed out only for free or owned content. */
    String stream(String serviceId, String videoId, String msisdn) {
        return base + "stream/" + serviceId + (videoId == null ? "" : "/" + videoId) + "/index.m3u8?user=" + msisdn;
    }

    /** Top-level services of one list: live channels, or VOD services with the given is_movie. */
    List<JSONObject> section(String type, String isMovie) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : services.values()) {
            if (s.getString("type").equals(type) && s.isNull("fk")
                    && (isMovie == null || s.optString("movie", "0").equals(isMovie))) {
                out.add(s);
            }
        }
        return out;
    }

    List<JSONObject> children(String parentId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : services.values()) {
            if (s.optString("fk").equals(parentId)) {
                out.add(s);
            }
        }
        return out;
    }

    JSONObject video(JSONObject service, String videoIdOrName) throws Exception {
        JSONArray videos = service.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            if (v.getString("id").equals(videoIdOrName) || v.getString("name").equals(videoIdOrName)) {
                return v;
            }
        }
        return null;
    }

    /** The plan of a service or bundle whose balance and duration match the ones sent, or null. */
    static JSONArray plan(JSONObject item, String balance, String duration) throws Exception {
        JSONArray prices = item.getJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONArray p = prices.getJSONArray(i);
            if (amount(p.getString(0)) == amount(balance) && amount(p.getString(1)) == amount(duration)) {
                return p;
            }
        }
        return null;
    }

    // ---- entitlements ----

    boolean serviceOwned(Account a, String serviceId, long now) throws Exception {
        if (a == null) {
            return false;
        }
        if (a.find("service", serviceId, null, now) != null) {
            return true;
        }
        for (Account.Order o : a.owned) {
            JSONArray inBundle = o.type.equals("bundle") && o.active(now) ? bundles.get(o.bundleId).getJSONArray("services") : null;
            for (int i = 0; inBundle != null && i < inBundle.length(); i++) {
                if (inBundle.getString(i).equals(serviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean serviceOpen(Account a, JSONObject s, long now) throws Exception {
        return s.optString("free", "0").equals("1") || serviceOwned(a, s.getString("id"), now);
    }

    boolean videoOpen(Account a, JSONObject s, JSONObject v, long now) throws Exception {
        if (serviceOpen(a, s, now) || amount(v.getString("price")) == 0) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (a.find("video", s.getString("id"), v.getString("id"), now) != null) {
            return true;
        }
        for (Account.Order o : a.owned) {
            if (o.type.equals("package") && o.active(now) && o.vod.contains(v.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    // ---- reply shapes ----

    static JSONArray prices(JSONObject item, boolean bundle) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray prices = item.getJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONArray p = prices.getJSONArray(i);
            JSONObject o = new JSONObject().put("balance", p.getString(0)).put("duration", p.getString(1))
                    .put("disconnect_time", p.getString(2)).put("plan_model", p.getString(3))
                    .put("old_balance", p.getString(4)).put("one_time", "0");
            if (bundle) {
                o.put("double_play", "0");
            }
            out.put(o);
        }
        return out;
    }

    JSONObject service(JSONObject s, Account a, boolean withVideos, long now) throws Exception {
        String id = s.getString("id");
        Account.Favorite fav = a == null ? null : a.findFavorite("service", id, null);
        JSONArray prices = prices(s, false);
        boolean bookmarked = false;
        JSONArray videos = new JSONArray();
        JSONArray list = s.optJSONArray("videos");
        for (int i = 0; list != null && i < list.length(); i++) {
            Long mark = a == null ? null : a.bookmark(id, list.getJSONObject(i).getString("id"));
            bookmarked |= mark != null && mark > 0;
            videos.put(video(s, list.getJSONObject(i), a, now));
        }
        // Continue watching ("watched" in the catalogue) holds no videos of its own: the subscriber's
        // films of its kind stopped before their end (bookmark past 0), the last watched first.
        List<String> marks = a == null || !s.optString("watched").equals("1") ? new ArrayList<>() : new ArrayList<>(a.bookmarks.keySet());
        for (int i = marks.size() - 1; i >= 0; i--) {
            String[] key = marks.get(i).split("/"); // service id / video id
            JSONObject from = services.get(key[0]);
            JSONObject v = from == null ? null : video(from, key[1]);
            if (v != null && a.bookmarks.get(marks.get(i)) > 0 && from.optString("movie").equals(s.optString("movie"))) {
                videos.put(video(from, v, a, now));
            }
        }
        JSONObject o = new JSONObject().put("service_id", id).put("service_name", s.getString("name"))
                .put("service_description", s.getString("desc")).put("service_type", s.getString("type"))
                .put("logo", logo("s", id)).put("logo_big", logo("sb", id)).put("is_ppm", "0")
                .put("is_ppv", s.optString("ppv", "0")).put("is_free", s.optString("free", "0"))
                .put("status", serviceOpen(a, s, now) ? "unlocked" : "locked")
                .put("fav_id", fav == null ? "0" : fav.id).put("is_fav", fav == null ? "0" : "1")
                .put("is_movie", s.optString("movie", "0")).put("is_ownership", s.optString("own", "0"))
                .put("is_hotnew", s.optString("hot", "0"))
                .put("is_videos_parent", s.optString("parent", "0").equals("1") || s.getString("type").equals("live") ? "0" : "1")
                .put("service_categorie", s.optString("cat", "")).put("service_id_fk", s.optString("fk", ""))
                .put("service_price", prices.length() > 0 ? prices.getJSONObject(0).getString("balance") : "0")
                .put("is_bookmark", bookmarked ? "1" : "0").put("prices", prices);
        if (withVideos) {
            o.put("videos", videos);
        }
        return o;
    }

    JSONObject video(JSONObject s, JSONObject v, Account a, long now) throws Exception {
        String sid = s.getString("id"), vid = v.getString("id");
        Account.Favorite fav = a == null ? null : a.findFavorite("video", vid, sid);
        Long mark = a == null ? null : a.bookmark(sid, vid);
        return new JSONObject().put("video_id", vid).put("video_name", v.getString("name"))
                .put("video_title", v.getString("title")).put("video_description", v.getString("desc"))
                .put("video_duration", v.getString("min")).put("logo", logo("v", vid)).put("logo_big", logo("vb", vid))
                .put("video_price", v.getString("price")).put("old_video_price", v.optString("old", v.getString("price")))
                .put("status", videoOpen(a, s, v, now) ? "unlocked" : "locked")
                .put("video_trailer", "trailer-" + vid).put("is_trailer", "0")
                .put("is_hotnew", v.optString("hot", "0")).put("rating", v.getString("rating"))
                .put("duration", v.getString("hours")).put("is_movie", s.optString("movie", "0"))
                .put("is_bookmark", mark != null && mark > 0 ? "1" : "0")
                .put("fav_id", fav == null ? "0" : fav.id).put("is_fav", fav == null ? "0" : "1");
    }

    JSONObject bundle(JSONObject b, Account a, long now) throws Exception {
        String id = b.getString("id");
        boolean owned = a != null && a.find("bundle", id, null, now) != null;
        return new JSONObject().put("bundle_id", id).put("bundle_name", b.getString("name"))
                .put("bundle_description", b.getString("desc")).put("logo", logo("b", id)).put("logo_big", logo("bb", id))
                .put("status", owned ? "unlocked" : "locked").put("is_hotnew", b.optString("hot", "0"))
                .put("is_approved", "1").put("prices", prices(b, true));
    }

    JSONObject pkg(JSONObject p) throws Exception {
        JSONArray types = new JSONArray();
        JSONArray t = p.getJSONArray("types");
        for (int i = 0; i < t.length(); i++) {
            types.put(new JSONObject().put("video_type_id", t.getJSONArray(i).getString(0))
                    .put("pkg_quantity", t.getJSONArray(i).getString(1)));
        }
        return new JSONObject().put("pkg_id", p.getString("id")).put("pkg_label", p.getString("label"))
                .put("pkg_price", p.getString("price")).put("pkg_duration", p.getString("duration"))
                .put("one_time", "0").put("types", types);
    }

    /** A subscriber's package (UPK), as bootstrap, package orders and package viewing return it. */
    static JSONObject userPkg(Account.Order o) throws Exception {
        JSONArray types = new JSONArray(), vod = new JSONArray();
        for (Map.Entry<String, int[]> e : o.types.entrySet()) {
            types.put(new JSONObject().put("usr_video_type_id", e.getKey())
                    .put("usr_type_remaining", String.valueOf(e.getValue()[0]))
                    .put("usr_type_quantity", String.valueOf(e.getValue()[1])));
        }
        for (String v : o.vod) {
            vod.put(new JSONObject().put("video_id_fk", v));
        }
        return new JSONObject().put("pkg_id_fk", o.pkgId).put("pkg_usr_id", o.pkgUsrId)
                .put("pkg_usr_price", o.price).put("pkg_usr_duration", o.duration)
                .put("pkg_usr_created", time(o.created)).put("one_time", "0").put("orderid_fk", o.orderId)
                .put("types", types).put("VOD", vod);
    }

    /** The "info" of an owned-content, history or favorite row: video → {video, service}, service → S, bundle → B. */
    JSONObject info(Account.Order o, Account a, long now) throws Exception {
        if (o.type.equals("bundle")) {
            return bundle(bundles.get(o.bundleId), a, now);
        }
        if (o.type.equals("package")) {
            JSONArray types = userPkg(o).getJSONArray("types");
            return new JSONObject().put("pkg_id", o.pkgId).put("pkg_usr_id", o.pkgUsrId).put("pkg_price", o.price)
                    .put("pkg_label", packages.get(o.pkgId).getString("label"))
                    .put("pkg_purchase_date", time(o.created)).put("pkg_duration", o.duration)
                    .put("orderid_fk", o.orderId).put("package_types", types);
        }
        JSONObject s = services.get(o.serviceId);
        if (o.type.equals("video")) {
            return new JSONObject().put("video", video(s, video(s, o.videoId), a, now)).put("service", service(s, a, false, now));
        }
        return service(s, a, false, now);
    }
}
