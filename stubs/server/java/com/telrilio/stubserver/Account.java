// Backend stand-in for tests (stubs/server): one subscriber's state kept in memory.
// Start command: com.telrilio.stubserver.BackendServer.start() (sets System property streambox.server).
package com.telrilio.stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A subscriber (by msisdn): balance, devices, entitlements, orders, favorites, bookmarks, settings. */
class Account {

    /** A device of the account, as registration or linking reported it. */
    static class Device {
        String id, type = "Mobile", os = "Android", osVersion = "", appVersion = "";
    }

    /** An auth token: pending until the SMS code is confirmed, then active. */
    static class Session {
        String token, msisdn, deviceId;
        boolean active;
        /** The catalogue changed since this session's last bootstrap: the app must start again. */
        boolean stale;
        Device device;
    }

    /** One order: an entitlement of its owner, or a gift sent (giftTo set) that the recipient owns. */
    static class Order {
        String orderId, type, serviceId = "", bundleId = "", pkgId = "", pkgUsrId = "", videoId = "",
                objectName = "", price = "0", duration = "0", disconnectTime = "0", isRenew = "0", giftTo = "";
        long created, expires;
        /** Package quota: video type id → {remaining, quantity}. */
        final Map<String, int[]> types = new LinkedHashMap<>();
        final List<String> vod = new ArrayList<>();

        boolean active(long now) {
            return expires > now;
        }
    }

    /** A favorite row. */
    static class Favorite {
        String id, contentType, contentId, serviceId;
        long created;
    }

    final String msisdn;
    boolean activated;
    String code = "", pendingDeviceId = "";
    int wrongCodes;
    double balance;
    String language = "en", notificationFlag = "1", referralCode, referredBy = "", linkCode;
    int logins;
    byte[] picture;
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Order> owned = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Favorite> favorites = new LinkedHashMap<>();
    /** "serviceId/videoId" → position in ms (-1 = finished). */
    final Map<String, Long> bookmarks = new LinkedHashMap<>();
    final Set<String> readNotes = new HashSet<>(), clearedNotes = new HashSet<>(), previewed = new HashSet<>();

    Account(String msisdn) {
        this.msisdn = msisdn;
    }

    /** The active entitlement of the given type and ids, or null. */
    Order find(String type, String id, String videoId, long now) {
        for (Order o : owned) {
            if (!o.active(now) || !o.type.equals(type)) {
                continue;
            }
            String key = type.equals("bundle") ? o.bundleId : type.equals("package") ? o.pkgId : o.serviceId;
            if (key.equals(id) && (videoId == null || o.videoId.equals(videoId))) {
                return o;
            }
        }
        return null;
    }

    Order findPackage(String pkgUsrId) {
        for (Order o : owned) {
            if (o.type.equals("package") && o.pkgUsrId.equals(pkgUsrId)) {
                return o;
            }
        }
        return null;
    }

    Favorite findFavorite(String contentType, String contentId, String serviceId) {
        for (Favorite f : favorites.values()) {
            if (f.contentType.equals(contentType) && f.contentId.equals(contentId)
                    && (serviceId == null || f.serviceId.equals(serviceId))) {
                return f;
            }
        }
        return null;
    }

    Long bookmark(String serviceId, String videoId) {
        return bookmarks.get(serviceId + "/" + videoId);
    }
}
