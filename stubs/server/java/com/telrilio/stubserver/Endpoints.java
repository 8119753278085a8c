// Backend stand-in for tests (stubs/server): every endpoint the app posts to, each reply computed
// from the form sent, the catalogue and the subscribers' state.
// Start command: com.telrilio.stubserver.BackendServer.start() (sets System property streambox.server).
package com.telrilio.stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoint handlers; BackendServer calls {@link #handle} under its lock. */
class Endpoints {

    /** An HTTP status with its JSON body (no body for 204). */
    static class Reply {
        final int code;
        final JSONObject body;

        Reply(int code, JSONObject body) {
            this.code = code;
            this.body = body;
        }
    }

    static final String OPERATOR_NUMBER = "^963[0-9]{9}$";
    static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private final BackendServer srv;
    private final Catalogue cat;
    private long now;

    Endpoints(BackendServer srv, Catalogue cat) {
        this.srv = srv;
        this.cat = cat;
    }

    Catalogue catalogue() {
        return cat;
    }

    // ---- helpers ----

    static Reply ok(JSONObject body) {
        return new Reply(200, body);
    }

    static JSONObject success(Object msg) throws Exception {
        return new JSONObject().put("status", "Success").put("msg", msg);
    }

    static Reply fail(int code, String msg) throws Exception {
        return new Reply(code, new JSONObject().put("status", "Failed").put("msg", msg));
    }

    static Reply noBalance() throws Exception {
        return new Reply(403, new JSONObject().put("status", "Failed").put("code", "-6").put("msg", "Not enough balance"));
    }

    static String get(Map<String, String> f, String... keys) {
        for (String k : keys) {
            String v = f.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    /** The page of a list at the given item offset, or null past the end (the app then gets 204). */
    <T> List<T> page(List<T> items, Map<String, String> f) {
        int index;
        try {
            index = Integer.parseInt(get(f, "index").isEmpty() ? "0" : get(f, "index"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.subList(index, Math.min(items.size(), index + cat.pageSize()));
    }

    /** The first page of a list, as the start payload carries it. */
    <T> List<T> first(List<T> items) {
        return items.subList(0, Math.min(items.size(), cat.pageSize()));
    }

    private String newCode() {
        return String.format("%06d", srv.random.nextInt(1000000));
    }

    // ---- dispatch ----

    Reply handle(String name, Map<String, String> f) throws Exception {
        now = srv.now();
        if (name.equals("aplitv_bootstrap")) {
            return bootstrap(f);
        }
        Account.Session session = srv.sessions.get(get(f, "auth"));
        if (session == null || !session.active) {
            return fail(401, "Unauthorized");
        }
        if (session.stale) {
            return fail(203, "The catalogue changed: start again");
        }
        Account a = srv.account(session.msisdn);
        switch (name) {
            case "aplitv_loadMoreBundles": return bundlesPage(a, new ArrayList<>(cat.bundles.values()), f);
            case "aplitv_searchAvailableBundles": return searchBundles(a, f);
            case "apliTV_loadMoreServices": return servicesPage(a, f.containsKey("is_movie")
                    ? cat.section("vod", f.get("is_movie")) : cat.section("live", null), f);
            case "aplitv_getServicesOfParent": return servicesPage(a, cat.children(get(f, "service_id")), f);
            case "aplitv_getServicesOfBundle": return servicesOfBundle(a, f);
            case "aplitv_getVideosOfService": return videos(a, f, false);
            case "apliTV_getVideosOfService": return videos(a, f, true);
            case "aplitv_getContentLink": return contentLink(a, f);
            case "aplitv_processNewOrder": return order(a, f);
            case "aplitv_watchVodFromPackage": return watchVod(a, f);
            case "aplitv_getSeriesPlaylist": return seriesPlaylist(a, f);
            case "aplitv_getChannelEPG": return epg(a, f);
            case "aplitv_saveVideoBookmark": return saveBookmark(a, f);
            case "aplitv_getSetUserSettings": return settings(a, f);
            case "aplitv_getUserProfile": return profile(a, session);
            case "aplitv_getUserTransactionLogs": return history(a, f);
            case "aplitv_getUserFavorites": return favorites(a, f);
            case "aplitv_addUserFavorites": return addFavorite(a, f);
            case "aplitv_removeUserFavorites": return removeFavorite(a, f);
            case "apliTV_getUserNotifications": return notifications(a, f);
            case "apliTV_clearNotification": return clearNotification(a, f);
            case "aplitv_incrementNotificationClicks": return readNotification(a, f);
            case "aplitv_getContentInfo": return f.containsKey("type") || f.containsKey("content_type")
                    ? contentInfo(a, f) : readNotification(a, f);
            case "aplitv_usePrepaidCard": return prepaidCard(a, f);
            case "aplitv_getConnectedDevices": return ok(success(new JSONObject().put("owned_devices", devices(a, session))));
            case "aplitv_releaseUserDevice": return releaseDevice(a, f);
            case "aplitv_linkUserDevice": return linkDevice(a, session, f);
            case "aplitv_toggleOrderRenew": return toggleRenew(a, f);
            case "aplitv_storeProfilePicture": return storePicture(a, f);
            case "aplitv_saveUserFeedback": return feedback(a, f);
            case "aplitv_contentPreview": return preview(a, f);
            case "continue_watching": return continueWatching(a, f);
            default: return fail(404, "Unknown endpoint " + name);
        }
    }

    // ---- registration, activation, bootstrap ----

    private Reply bootstrap(Map<String, String> f) throws Exception {
        boolean login = get(f, "is_login").equals("1");
        if (!login && (f.containsKey("imei") || f.containsKey("referred_by") || f.containsKey("device_os"))) {
            return register(f);
        }
        Account.Session s = srv.sessions.get(get(f, "auth"));
        if (login && f.containsKey("verification_code")) {
            return activate(s, get(f, "verification_code"));
        }
        if (s == null || !s.active) {
            return fail(401, "Unauthorized");
        }
        Account a = srv.account(s.msisdn);
        s.stale = false;
        if (login) {
            a.logins++;
            if (!get(f, "language").isEmpty()) {
                a.language = get(f, "language");
            }
            Account.Device d = a.devices.get(s.deviceId);
            if (d != null && !get(f, "device_appversion").isEmpty()) {
                d.appVersion = get(f, "device_appversion");
            }
        }
        return ok(payload(a, s));
    }

    private Reply register(Map<String, String> f) throws Exception {
        String msisdn = get(f, "username");
        if (!msisdn.matches(OPERATOR_NUMBER)) {
            return fail(417, "Not an operator number");
        }
        Account a = srv.account(msisdn);
        a.code = newCode();
        a.wrongCodes = 0;
        if (!get(f, "language").isEmpty()) {
            a.language = get(f, "language");
        }
        String ref = get(f, "referred_by");
        for (Account other : srv.accounts.values()) {
            if (other != a && ref.equals(other.referralCode)) {
                a.referredBy = ref;
            }
        }
        Account.Session s = new Account.Session();
        s.token = srv.token();
        s.msisdn = msisdn;
        s.device = new Account.Device();
        s.device.id = get(f, "device_id").isEmpty() ? s.token : get(f, "device_id");
        s.device.type = get(f, "device_type");
        s.device.os = get(f, "device_os");
        s.device.osVersion = get(f, "device_osversion");
        s.device.appVersion = get(f, "device_appversion");
        s.deviceId = s.device.id;
        srv.sessions.put(s.token, s);
        return ok(success("Activation code sent to " + msisdn).put("auth", s.token));
    }

    private Reply activate(Account.Session s, String code) throws Exception {
        if (s == null) {
            return fail(401, "Unauthorized");
        }
        Account a = srv.account(s.msisdn);
        if (a.wrongCodes >= 3) {
            return fail(415, "Temporarily locked");
        }
        if (a.code.isEmpty() || !a.code.equals(code)) {
            a.wrongCodes++;
            return fail(400, "Wrong activation code");
        }
        a.code = "";
        a.activated = true;
        a.logins++;
        if (a.referralCode == null) {
            a.referralCode = "R" + a.msisdn.substring(a.msisdn.length() - 6);
            a.linkCode = srv.linkCode();
        }
        s.active = true;
        if (s.device != null) {
            a.devices.put(s.device.id, s.device);
        }
        return ok(payload(a, s));
    }

    /** The full start payload: session values, first page of every list, playlist, menu, packages. */
    private JSONObject payload(Account a, Account.Session s) throws Exception {
        JSONObject o = new JSONObject().put("status", "Success").put("auth", s.token).put("user", a.msisdn)
                .put("msisdn", a.msisdn).put("link_code", a.linkCode).put("referral_code", a.referralCode)
                .put("login_counter", String.valueOf(a.logins)).put("is_test", "0").put("is_update", srv.isUpdate)
                .put("store_link", cat.setting("store_link")).put("modules", new JSONObject(cat.settings.getJSONObject("modules").toString()));
        for (Map.Entry<String, String> m : srv.modules.entrySet()) {
            o.getJSONObject("modules").put(m.getKey(), m.getValue());
        }
        for (String k : new String[]{"bundles_interval", "services_interval", "refresh_interval", "items_interval"}) {
            o.put(k, cat.setting(k));
        }
        JSONArray bundles = new JSONArray(), services = new JSONArray(), pairs = new JSONArray(), menu = new JSONArray();
        for (JSONObject b : first(new ArrayList<>(cat.bundles.values()))) {
            bundles.put(cat.bundle(b, a, now));
        }
        for (JSONObject b : cat.bundles.values()) {
            JSONArray ids = b.getJSONArray("services");
            for (int i = 0; i < ids.length(); i++) {
                pairs.put(new JSONObject().put("bundle_id", b.getString("id")).put("service_id", ids.getString(i)));
            }
        }
        for (String section : new String[]{null, "0", "1", "2", "3"}) {
            for (JSONObject sv : first(cat.section(section == null ? "live" : "vod", section))) {
                services.put(cat.service(sv, a, section != null, now));
            }
        }
        for (int i = 0; i < cat.menu.length(); i++) {
            JSONObject m = cat.menu.getJSONObject(i);
            menu.put(new JSONObject().put("id", m.getString("id")).put("name", m.getString("name"))
                    .put("logo", cat.logo("m", m.getString("id"))).put("order", m.getString("order"))
                    .put("mobile_logo", cat.logo("mm", m.getString("id"))).put("mobile_color", m.getString("color")));
        }
        JSONArray packages = new JSONArray(), mine = new JSONArray();
        for (JSONObject p : cat.packages.values()) {
            packages.put(cat.pkg(p));
        }
        for (Account.Order p : a.owned) {
            if (p.type.equals("package") && p.active(now)) {
                mine.put(Catalogue.userPkg(p));
            }
        }
        return o.put("bundles", bundles).put("services", services).put("bundle_services", pairs)
                .put("playlist", playlist(a, cat.section("live", null))).put("menu", menu)
                .put("vod_packages", packages).put("vod_purchased_packages", mine);
    }

    /** Stream addresses of the live channels the subscriber may watch (free or owned). */
    private JSONArray playlist(Account a, List<JSONObject> channels) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : channels) {
            if (c.getString("type").equals("live") && cat.serviceOpen(a, c, now)) {
                out.put(new JSONObject().put("service_id", c.getString("id")).put("service_name", c.getString("name"))
                        .put("url", cat.stream(c.getString("id"), null, a.msisdn)).put("logo", cat.logo("s", c.getString("id"))));
            }
        }
        return out;
    }

    // ---- lists ----

    private Reply bundlesPage(Account a, List<JSONObject> all, Map<String, String> f) throws Exception {
        List<JSONObject> page = page(all, f);
        if (page == null) {
            return new Reply(204, null);
        }
        JSONArray out = new JSONArray();
        for (JSONObject b : page) {
            out.put(cat.bundle(b, a, now));
        }
        return ok(new JSONObject().put("status", "Success").put("bundles", out));
    }

    private Reply searchBundles(Account a, Map<String, String> f) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : cat.bundles.values()) {
            if (b.getString("name").toLowerCase().contains(get(f, "search_query").toLowerCase())) {
                found.add(b);
            }
        }
        return bundlesPage(a, found, f);
    }

    private Reply servicesPage(Account a, List<JSONObject> all, Map<String, String> f) throws Exception {
        List<JSONObject> page = page(all, f);
        if (page == null) {
            return new Reply(204, null);
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : page) {
            out.put(cat.service(s, a, s.getString("type").equals("vod"), now));
        }
        return ok(new JSONObject().put("status", "Success").put("services", out));
    }

    private Reply servicesOfBundle(Account a, Map<String, String> f) throws Exception {
        JSONObject b = cat.bundles.get(get(f, "bundle_id"));
        if (b == null) {
            return fail(400, "Unknown bundle");
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = b.getJSONArray("services");
        for (int i = 0; i < ids.length(); i++) {
            list.add(cat.services.get(ids.getString(i)));
        }
        return servicesPage(a, list, f);
    }

    private Reply videos(Account a, Map<String, String> f, boolean paged) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        if (s == null || s.optJSONArray("videos") == null) {
            return ok(new JSONObject().put("status", "Failed").put("msg", "No videos"));
        }
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < s.getJSONArray("videos").length(); i++) {
            all.add(s.getJSONArray("videos").getJSONObject(i));
        }
        List<JSONObject> page = paged ? page(all, f) : all;
        if (page == null) {
            return new Reply(204, null);
        }
        JSONArray out = new JSONArray();
        for (JSONObject v : page) {
            out.put(cat.video(s, v, a, now));
        }
        return ok(success(out));
    }

    // ---- playback ----

    private Reply contentLink(Account a, Map<String, String> f) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        if (s == null) {
            return fail(400, "Unknown service");
        }
        String which = get(f, "video_id", "object_name");
        if (which.startsWith("trailer-") && cat.video(s, which.substring("trailer-".length())) != null) {
            return ok(success(cat.stream(s.getString("id"), which, a.msisdn))); // a video's trailer (its video_trailer id) is free
        }
        JSONObject v = which.isEmpty() ? null : cat.video(s, which);
        if (!which.isEmpty() && v == null) {
            return fail(400, "Unknown video");
        }
        if (!(v == null ? cat.serviceOpen(a, s, now) : cat.videoOpen(a, s, v, now))) {
            return fail(400, "Content not purchased");
        }
        JSONObject o = success(cat.stream(s.getString("id"), v == null ? null : v.getString("id"), a.msisdn));
        Long mark = v == null ? null : a.bookmark(s.getString("id"), v.getString("id"));
        if (mark != null && mark > 0) {
            o.put("bookmark", String.valueOf(mark));
        }
        return ok(o);
    }

    private Reply seriesPlaylist(Account a, Map<String, String> f) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        if (s == null) {
            return fail(400, "Unknown service");
        }
        JSONArray out = new JSONArray();
        JSONArray list = s.optJSONArray("videos");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            if (cat.videoOpen(a, s, v, now)) {
                Long mark = a.bookmark(s.getString("id"), v.getString("id"));
                out.put(new JSONObject().put("video_id", v.getString("id")).put("video_name", v.getString("name"))
                        .put("url", cat.stream(s.getString("id"), v.getString("id"), a.msisdn))
                        .put("bookmark", String.valueOf(mark == null || mark < 0 ? 0 : mark)));
            }
        }
        return ok(new JSONObject().put("status", "Success").put("playlist", out));
    }

    private Reply epg(Account a, Map<String, String> f) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        if (s == null || s.optJSONArray("epg") == null) {
            return ok(new JSONObject().put("status", "Failed").put("msg", "No programme guide"));
        }
        boolean open = cat.serviceOpen(a, s, now);
        long start = now - now % 3600000L - 2 * 3600000L;
        JSONArray out = new JSONArray();
        for (int i = 0; i < s.getJSONArray("epg").length(); i++) {
            long from = start + i * 2 * 3600000L;
            out.put(new JSONObject().put("title", s.getJSONArray("epg").getString(i))
                    .put("start", Catalogue.time(from)).put("stop", Catalogue.time(from + 2 * 3600000L))
                    .put("link", open ? cat.stream(s.getString("id"), "catchup" + i, a.msisdn) : ""));
        }
        return ok(success(out));
    }

    private Reply saveBookmark(Account a, Map<String, String> f) throws Exception {
        String key = get(f, "service_id") + "/" + get(f, "video_id");
        try {
            long mark = Long.parseLong(get(f, "bookmark"));
            a.bookmarks.remove(key);
            a.bookmarks.put(key, mark);
        } catch (NumberFormatException e) {
            return fail(400, "Bad bookmark");
        }
        return ok(success("Bookmark saved"));
    }

    private Reply preview(Account a, Map<String, String> f) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        if (s == null) {
            return fail(400, "Unknown service");
        }
        String key = s.getString("id") + (get(f, "video_id").isEmpty() ? "" : "/" + get(f, "video_id"));
        boolean can = a.previewed.add(key);
        return ok(success(cat.base + "stream/preview/" + key + "/index.m3u8").put("can_preview", can ? "1" : "0")
                .put("duration", cat.setting("preview_seconds")));
    }

    private Reply continueWatching(Account a, Map<String, String> f) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        JSONObject v = s == null ? null : cat.video(s, get(f, "video_id", "object_name"));
        for (String key : a.bookmarks.keySet()) {
            if (s != null && get(f, "video_id", "object_name").isEmpty() && key.startsWith(s.getString("id") + "/")) {
                v = cat.video(s, key.substring(key.indexOf('/') + 1));
            }
        }
        if (v == null && s != null && s.optJSONArray("videos") != null && s.getJSONArray("videos").length() > 0) {
            v = s.getJSONArray("videos").getJSONObject(0);
        }
        if (v == null) {
            return fail(400, "Nothing to continue");
        }
        return ok(success(new JSONObject().put("service", cat.service(s, a, false, now)).put("video", cat.video(s, v, a, now))));
    }

    private Reply contentInfo(Account a, Map<String, String> f) throws Exception {
        JSONObject s = cat.services.get(get(f, "service_id"));
        if (s == null) {
            return ok(new JSONObject().put("status", "Failed").put("msg", "Content not found"));
        }
        if (get(f, "type", "content_type").equalsIgnoreCase("video")) {
            JSONObject v = cat.video(s, get(f, "video_id", "object_name"));
            if (v == null) {
                return ok(new JSONObject().put("status", "Failed").put("msg", "Content not found"));
            }
            return ok(success(new JSONObject().put("service", cat.service(s, a, false, now)).put("video", cat.video(s, v, a, now))));
        }
        return ok(success(cat.service(s, a, false, now)));
    }

    // ---- billing ----

    private Reply order(Account a, Map<String, String> f) throws Exception {
        String giftTo = get(f, "gift_to");
        if (!giftTo.isEmpty() && !giftTo.matches(OPERATOR_NUMBER)) {
            return fail(406, "Not an operator number");
        }
        Account owner = giftTo.isEmpty() ? a : srv.account(giftTo);
        Account.Order o = new Account.Order();
        JSONObject s = null, v = null, item;
        if (!get(f, "pkg_id").isEmpty()) {
            item = cat.packages.get(get(f, "pkg_id"));
            if (item == null || Catalogue.amount(item.getString("price")) != Catalogue.amount(get(f, "pkg_price"))) {
                return fail(400, "Unknown package or price");
            }
            o.type = "package";
            o.pkgId = item.getString("id");
            o.objectName = item.getString("label");
            o.price = item.getString("price");
            o.duration = item.getString("duration");
        } else if (!get(f, "bundle_id").isEmpty()) {
            item = cat.bundles.get(get(f, "bundle_id"));
            JSONArray plan = item == null ? null : Catalogue.plan(item, get(f, "balance"), get(f, "duration"));
            if (plan == null) {
                return fail(400, "Unknown bundle or price");
            }
            if (owner.find("bundle", item.getString("id"), null, now) != null) {
                return fail(409, "Already owned");
            }
            o.type = "bundle";
            o.bundleId = item.getString("id");
            o.objectName = item.getString("name");
            o.price = plan.getString(0);
            o.duration = plan.getString(1);
        } else {
            s = cat.services.get(get(f, "service_id"));
            if (s == null) {
                return fail(400, "Unknown service");
            }
            o.serviceId = s.getString("id");
            if (!get(f, "object_name", "video_id").isEmpty()) {
                v = cat.video(s, get(f, "object_name", "video_id"));
                if (v == null || Catalogue.amount(v.getString("price")) != Catalogue.amount(get(f, "balance"))) {
                    return fail(400, "Unknown video or price");
                }
                o.type = "video";
                o.videoId = v.getString("id");
                o.objectName = v.getString("name");
                o.price = v.getString("price");
                o.duration = v.getString("hours");
            } else {
                JSONArray plan = Catalogue.plan(s, get(f, "balance"), get(f, "duration"));
                if (plan == null) {
                    return fail(400, "Unknown price");
                }
                o.type = "service";
                o.objectName = s.getString("name");
                o.price = plan.getString(0);
                o.duration = plan.getString(1);
            }
            if (v == null ? cat.serviceOwned(owner, o.serviceId, now) : cat.videoOpen(owner, s, v, now)) {
                return fail(409, giftTo.isEmpty() ? cat.stream(o.serviceId, v == null ? null : o.videoId, a.msisdn) : "Already owned");
            }
        }
        double price = Catalogue.amount(o.price);
        if (a.balance < price) {
            return noBalance();
        }
        a.balance -= price;
        o.orderId = srv.nextId();
        o.created = now;
        o.expires = now + (long) (Catalogue.amount(o.duration) * HOUR);
        o.disconnectTime = get(f, "disconnect_time").isEmpty() ? "0" : get(f, "disconnect_time");
        o.isRenew = get(f, "is_renew").isEmpty() ? "0" : get(f, "is_renew");
        o.giftTo = giftTo;
        if (o.type.equals("package")) {
            o.pkgUsrId = srv.nextId();
            JSONArray types = cat.packages.get(o.pkgId).getJSONArray("types");
            for (int i = 0; i < types.length(); i++) {
                int qty = Integer.parseInt(types.getJSONArray(i).getString(1));
                o.types.put(types.getJSONArray(i).getString(0), new int[]{qty, qty});
            }
        }
        a.orders.add(o);
        owner.owned.add(o);
        JSONObject reply = success(giftTo.isEmpty() ? "Order placed" : "Gift sent to " + giftTo).put("orderid", o.orderId)
                .put("balance", Catalogue.money(a.balance)).put("expires", Catalogue.time(o.expires));
        if (giftTo.isEmpty() && o.type.equals("package")) {
            reply.put("msg", packages(a));
        } else if (giftTo.isEmpty() && o.type.equals("bundle")) {
            List<JSONObject> channels = new ArrayList<>();
            JSONArray ids = cat.bundles.get(o.bundleId).getJSONArray("services");
            for (int i = 0; i < ids.length(); i++) {
                channels.add(cat.services.get(ids.getString(i)));
            }
            reply.put("msg", playlist(a, channels));
        }
        return ok(reply);
    }

    private JSONArray packages(Account a) throws Exception {
        JSONArray out = new JSONArray();
        for (Account.Order p : a.owned) {
            if (p.type.equals("package") && p.active(now)) {
                out.put(Catalogue.userPkg(p));
            }
        }
        return out;
    }

    private Reply watchVod(Account a, Map<String, String> f) throws Exception {
        Account.Order p = a.findPackage(get(f, "pkg_usr_id_fk"));
        JSONObject s = cat.services.get(get(f, "service_id"));
        JSONObject v = s == null ? null : cat.video(s, get(f, "video_id"));
        if (p == null || v == null) {
            return fail(400, "Unknown package or video");
        }
        if (!p.active(now)) {
            return new Reply(403, new JSONObject().put("status", "Failed").put("code", "-44").put("msg", "Package expired"));
        }
        if (p.vod.contains(v.getString("id"))) {
            return fail(409, "Already in this package");
        }
        int[] quota = p.types.get(s.optString("movie", "0"));
        if (quota == null || quota[0] <= 0) {
            return new Reply(403, new JSONObject().put("status", "Failed").put("code", "-43").put("msg", "No quota left"));
        }
        quota[0]--;
        p.vod.add(v.getString("id"));
        return ok(success(packages(a)));
    }

    private Reply prepaidCard(Account a, Map<String, String> f) throws Exception {
        Double amount = srv.cards.remove(get(f, "code"));
        if (amount == null) {
            return fail(400, "Invalid card number");
        }
        a.balance += amount;
        return ok(success("Your balance is now " + Catalogue.money(a.balance)));
    }

    private Reply toggleRenew(Account a, Map<String, String> f) throws Exception {
        String value = get(f, "is_renew");
        String ids = get(f, "orders", "orderid");
        JSONArray list = new JSONArray();
        if (ids.startsWith("[")) {
            JSONArray given = new JSONArray(ids);
            for (int i = 0; i < given.length(); i++) {
                list.put(given.getJSONObject(i).getString("order_id"));
            }
        } else {
            list.put(ids);
        }
        if (!value.equals("0") && !value.equals("1")) {
            return fail(400, "is_renew must be 0 or 1");
        }
        for (int i = 0; i < list.length(); i++) {
            boolean found = false;
            for (Account.Order o : a.owned) {
                if (o.orderId.equals(list.getString(i))) {
                    o.isRenew = value;
                    found = true;
                }
            }
            if (!found) {
                return fail(400, "Unknown order " + list.getString(i));
            }
        }
        return ok(new JSONObject().put("status", "Success").put("is_renew", value)
                .put("orderid", ids.startsWith("[") ? list : list.get(0)));
    }

    // ---- account pages ----

    private JSONArray devices(Account a, Account.Session s) throws Exception {
        JSONArray out = new JSONArray();
        for (Account.Device d : a.devices.values()) {
            out.put(new JSONObject().put("device_id", d.id).put("device_type", d.type).put("device_os", d.os)
                    .put("device_osversion", d.osVersion).put("device_appversion", d.appVersion)
                    .put("active_device", d.id.equals(s.deviceId) ? "1" : "0"));
        }
        return out;
    }

    private JSONObject orderRow(Account a, Account.Order o, boolean history) throws Exception {
        // ids a row does not have are JSON null; object_name names the video of a video order only
        JSONObject row = new JSONObject().put("orderid", o.orderId).put("bundle_id", orNull(o.bundleId))
                .put("service_id", orNull(o.serviceId)).put("pkg_id_fk", orNull(o.pkgId))
                .put("object_name", o.type.equals("video") ? o.objectName : JSONObject.NULL)
                .put("type", o.type).put("duration", o.duration).put("info", cat.info(o, a, now));
        if (history) {
            return row.put("username", a.msisdn).put("balance", o.price).put("is_paid", "1")
                    .put("created", Catalogue.time(o.created)).put("paid_on", Catalogue.time(o.created)).put("gift_to", o.giftTo);
        }
        return row.put("expires", Catalogue.time(o.expires)).put("is_renew", o.isRenew)
                .put("disconnect_time", o.disconnectTime).put("is_disconnect", "0").put("one_time", "0");
    }

    private static Object orNull(String id) {
        return id.isEmpty() ? JSONObject.NULL : id;
    }

    /** Owned content, the expired included: the app tells them apart against current_datetime. */
    private Reply profile(Account a, Account.Session s) throws Exception {
        JSONArray owned = new JSONArray(), packages = new JSONArray();
        for (Account.Order o : a.owned) {
            owned.put(orderRow(a, o, false));
        }
        for (JSONObject p : cat.packages.values()) {
            packages.put(cat.pkg(p));
        }
        return ok(success(new JSONObject().put("current_datetime", Catalogue.time(now)).put("user", a.msisdn)
                .put("msisdn", a.msisdn).put("user_account", new JSONObject().put("balance", Catalogue.money(a.balance))
                        .put("expires", Catalogue.time(now + 365 * DAY)))
                .put("owned_devices", devices(a, s)).put("owned_content", owned).put("vod_packages", packages)));
    }

    private Reply history(Account a, Map<String, String> f) throws Exception {
        List<Account.Order> newestFirst = new ArrayList<>(a.orders);
        Collections.reverse(newestFirst);
        List<Account.Order> page = page(newestFirst, f);
        if (page == null) {
            return new Reply(204, null);
        }
        JSONArray out = new JSONArray();
        for (Account.Order o : page) {
            out.put(orderRow(a, o, true));
        }
        return ok(success(out));
    }

    private Reply settings(Account a, Map<String, String> f) throws Exception {
        if (f.containsKey("flag")) {
            if (!get(f, "flag").matches("[01]")) {
                return fail(400, "flag must be 0 or 1");
            }
            a.notificationFlag = get(f, "flag");
        } else if (f.containsKey("language")) {
            if (get(f, "language").isEmpty()) {
                return fail(400, "language missing");
            }
            a.language = get(f, "language");
        }
        return ok(new JSONObject().put("status", "Success").put("language", a.language)
                .put("notification_flag", a.notificationFlag));
    }

    private Reply feedback(Account a, Map<String, String> f) throws Exception {
        if (get(f, "title", "message", "comment").isEmpty() && get(f, "rating").isEmpty()) {
            return fail(400, "Empty feedback");
        }
        Map<String, String> row = new java.util.LinkedHashMap<>(f);
        row.remove("auth");
        row.put("msisdn", a.msisdn);
        srv.feedback.add(row);
        return ok(success("Thank you for your feedback"));
    }

    /** The picture comes as form field "image", Base64 (JPEG bytes). */
    private Reply storePicture(Account a, Map<String, String> f) throws Exception {
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(get(f, "image"));
        } catch (IllegalArgumentException e) {
            picture = null;
        }
        if (picture == null || picture.length == 0) {
            return fail(400, "No picture");
        }
        a.picture = picture;
        return ok(success(cat.base + "media/profiles/" + a.msisdn));
    }

    // ---- favorites ----

    private Reply favorites(Account a, Map<String, String> f) throws Exception {
        List<Account.Favorite> page = page(new ArrayList<>(a.favorites.values()), f);
        if (page == null) {
            return new Reply(204, null);
        }
        JSONArray out = new JSONArray();
        for (Account.Favorite fav : page) {
            JSONObject s = cat.services.get(fav.serviceId);
            JSONObject info = cat.service(s, a, false, now);
            if (fav.contentType.equals("video")) {
                JSONObject withVideos = cat.service(s, a, true, now);
                info = new JSONObject().put("service", info).put("video", cat.video(s, cat.video(s, fav.contentId), a, now))
                        .put("videos", withVideos.getJSONArray("videos"));
            }
            out.put(new JSONObject().put("id", fav.id).put("username", a.msisdn).put("content_id", fav.contentId)
                    .put("service_id", fav.serviceId).put("content_type", fav.contentType)
                    .put("created", Catalogue.time(fav.created)).put("info", info));
        }
        return ok(success(out));
    }

    private Reply addFavorite(Account a, Map<String, String> f) throws Exception {
        String type = get(f, "content_type", "type").toLowerCase();
        String serviceId = type.equals("service") ? get(f, "content_id", "service_id") : get(f, "service_id");
        JSONObject s = cat.services.get(serviceId);
        JSONObject v = s == null || !type.equals("video") ? null : cat.video(s, get(f, "content_id", "video_id"));
        if (s == null || !(type.equals("service") || v != null)) {
            return fail(400, "Unknown content");
        }
        String contentId = v == null ? serviceId : v.getString("id");
        Account.Favorite fav = a.findFavorite(type, contentId, serviceId);
        if (fav == null) {
            fav = new Account.Favorite();
            fav.id = srv.nextId();
            fav.contentType = type;
            fav.contentId = contentId;
            fav.serviceId = serviceId;
            fav.created = now;
            a.favorites.put(fav.id, fav);
        }
        return ok(success(fav.id));
    }

    private Reply removeFavorite(Account a, Map<String, String> f) throws Exception {
        if (a.favorites.remove(get(f, "fav_id")) == null) {
            return fail(400, "Unknown favorite");
        }
        return ok(success("Removed"));
    }

    // ---- notifications ----

    private List<JSONObject> visibleNotes(Account a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < cat.notifications.length(); i++) {
            if (!a.clearedNotes.contains(cat.notifications.getJSONObject(i).getString("id"))) {
                out.add(cat.notifications.getJSONObject(i));
            }
        }
        return out;
    }

    private Reply notifications(Account a, Map<String, String> f) throws Exception {
        List<JSONObject> page = page(visibleNotes(a), f);
        if (page == null) {
            return new Reply(204, null);
        }
        JSONArray out = new JSONArray();
        for (JSONObject n : page) {
            JSONObject s = cat.services.get(n.getString("service_id"));
            out.put(new JSONObject().put("id", n.getString("id")).put("name", n.getString("name"))
                    .put("subtitle", n.getString("subtitle")).put("content_type", n.getString("content_type"))
                    .put("content_id", n.getString("content_id")).put("service_id", n.getString("service_id"))
                    .put("service_type", s == null ? "" : s.getString("type"))
                    .put("is_read", a.readNotes.contains(n.getString("id")) ? "1" : "0")
                    .put("logo", cat.logo("n", n.getString("id"))).put("created", n.getString("created"))
                    .put("is_popup", n.optString("popup", "0")).put("is_trial", n.optString("trial", "0")));
        }
        return ok(new JSONObject().put("status", "Success").put("notifications", out));
    }

    private Reply clearNotification(Account a, Map<String, String> f) throws Exception {
        String id = get(f, "id", "notification_id");
        List<JSONObject> visible = visibleNotes(a);
        boolean found = false;
        for (JSONObject n : visible) {
            if (id.equals("-1") || n.getString("id").equals(id)) {
                a.clearedNotes.add(n.getString("id"));
                found = true;
            }
        }
        if (!found && !id.equals("-1")) {
            return fail(400, "Unknown notification");
        }
        return ok(success(String.valueOf(visibleNotes(a).size())));
    }

    private Reply readNotification(Account a, Map<String, String> f) throws Exception {
        String id = get(f, "id", "notification_id");
        for (JSONObject n : visibleNotes(a)) {
            if (n.getString("id").equals(id)) {
                a.readNotes.add(id);
                return ok(success("Read"));
            }
        }
        return fail(400, "Unknown notification");
    }

    // ---- devices ----

    private Reply releaseDevice(Account a, Map<String, String> f) throws Exception {
        String deviceId = get(f, "device_id");
        if (!a.devices.containsKey(deviceId)) {
            return fail(400, "Unknown device");
        }
        if (!f.containsKey("verification_code")) {
            a.code = newCode();
            a.wrongCodes = 0;
            a.pendingDeviceId = deviceId;
            return ok(success("Release code sent to " + a.msisdn));
        }
        if (a.code.isEmpty() || !a.code.equals(get(f, "verification_code")) || !deviceId.equals(a.pendingDeviceId)) {
            return fail(400, "Wrong code");
        }
        a.code = "";
        a.devices.remove(deviceId);
        srv.sessions.values().removeIf(x -> x.msisdn.equals(a.msisdn) && deviceId.equals(x.deviceId));
        return ok(success("Device released"));
    }

    private Reply linkDevice(Account a, Account.Session s, Map<String, String> f) throws Exception {
        String code = get(f, "link_code", "code");
        Account owner = null;
        for (Account other : srv.accounts.values()) {
            if (other != a && code.equals(other.linkCode)) {
                owner = other;
            }
        }
        if (owner == null) {
            return fail(400, "Wrong link code");
        }
        if (owner.devices.size() >= Integer.parseInt(cat.setting("max_devices"))) {
            return fail(406, "Too many devices");
        }
        Account.Device d = a.devices.remove(s.deviceId);
        if (d != null) {
            owner.devices.put(d.id, d);
        }
        s.msisdn = owner.msisdn;
        return ok(success("Device linked to " + owner.msisdn));
    }
}
