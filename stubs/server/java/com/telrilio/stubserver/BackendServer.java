// Backend stand-in for tests (stubs/server): a small HTTPS server on 127.0.0.1 that answers the app's
// crudAPI_mobile endpoints from stubs/server/data/catalogue.json and state kept in memory.
// Start command: com.telrilio.stubserver.BackendServer.start() (one shared instance per JVM; it sets the
// System property streambox.server to "https://127.0.0.1:PORT/", which AppConfig.SERVER_BASE_URL reads).
// By hand: java -cp <test classpath> com.telrilio.stubserver.BackendServer (prints the base URL).
package com.telrilio.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

/**
 * The backend stand-in. Orders and gifts are refused (403, code -6) until a test credits the account;
 * a prepaid card works only once a test has issued it; stream links only for free or owned content.
 */
public class BackendServer {

    private static BackendServer shared;

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account.Session> sessions = new LinkedHashMap<>();
    final Map<String, Double> cards = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    /** Module switches set by a test over the catalogue's (e.g. "Preview_Vod" → "0"). */
    final Map<String, String> modules = new HashMap<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private final Map<String, Integer> calls = new HashMap<>();
    /** Endpoints that answer only after a wait (ms), set by a test, e.g. to run past the app's read timeout. */
    private final Map<String, Long> delays = new HashMap<>();
    String isUpdate = "0";
    /** How far the server's clock runs ahead of the machine's (ms), set by a test. */
    long clockAhead;
    private long ids = 100;
    private HttpsServer server;
    private String baseUrl;
    private Endpoints endpoints;

    /** Starts the shared instance once per JVM (later calls return it) and sets streambox.server. */
    public static synchronized BackendServer start() {
        if (shared == null) {
            try {
                BackendServer s = new BackendServer();
                s.open();
                shared = s;
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            System.setProperty("streambox.server", shared.baseUrl);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    private void open() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("streambox.keystore", "stubs/server/tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // Under Robolectric, Conscrypt is the first security provider and the JDK's own TLS engine
        // then fails to initialise, so the server takes Conscrypt's when it is there.
        SSLContext tls = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine(); // sets up the engine's tables now, before any provider comes in first
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so its dispatcher thread is a daemon too and never holds the JVM.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        endpoints = new Endpoints(this, new Catalogue(
                System.getProperty("streambox.catalogue", "stubs/server/data/catalogue.json"), baseUrl));
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Stops the server; a later start() opens a new one on another port. */
    public void stop() {
        server.stop(0);
        synchronized (BackendServer.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        Endpoints.Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/media/profiles/")) {
                Account a;
                synchronized (this) {
                    a = accounts.get(path.substring("/media/profiles/".length()));
                }
                byte[] picture = a == null ? null : a.picture;
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
                if (picture != null) {
                    ex.getResponseBody().write(picture);
                }
                ex.close();
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String prefix = "/crudAPI_mobile/";
            String name = path.startsWith(prefix) ? path.substring(prefix.length()).replaceAll("/+$", "") : path;
            Long delay;
            synchronized (this) {
                delay = delays.get(name);
            }
            if (delay != null) {
                Thread.sleep(delay);
            }
            synchronized (this) {
                lastForms.put(name, form);
                calls.merge(name, 1, Integer::sum);
                reply = path.startsWith(prefix) && ex.getRequestMethod().equals("POST")
                        ? endpoints.handle(name, form) : Endpoints.fail(404, "Not found: " + path);
            }
        } catch (Exception e) {
            reply = new Endpoints.Reply(500, new JSONObject());
            try {
                reply.body.put("status", "Failed").put("msg", String.valueOf(e));
            } catch (Exception ignored) {
                // the message only helps a reader of the body
            }
        }
        try {
            if (reply.code == 204) {
                ex.sendResponseHeaders(204, -1);
            } else {
                byte[] out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(reply.code, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    // ---- state helpers for Endpoints ----

    Account account(String msisdn) {
        return accounts.computeIfAbsent(msisdn, Account::new);
    }

    String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    String linkCode() {
        String code;
        boolean used;
        do {
            code = String.format("%06d", random.nextInt(1000000));
            used = false;
            for (Account a : accounts.values()) {
                used |= code.equals(a.linkCode);
            }
        } while (used);
        return code;
    }

    String nextId() {
        return String.valueOf(++ids);
    }

    // ---- for tests ----

    /** Forgets every subscriber, card, form and setting (the catalogue stays). */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        cards.clear();
        feedback.clear();
        lastForms.clear();
        calls.clear();
        delays.clear();
        modules.clear();
        isUpdate = "0";
        clockAhead = 0;
        ids = 100;
    }

    /** Adds money to an account (as a payment the test made). */
    public synchronized void credit(String msisdn, double amount) {
        account(msisdn).balance += amount;
    }

    /** Issues a prepaid card; the first use of its number credits the amount. */
    public synchronized void issuePrepaidCard(String cardNumber, double amount) {
        cards.put(cardNumber, amount);
    }

    /** The SMS code last sent to a number (registration or device release), or null; a test delivers it. */
    public synchronized String issuedCode(String msisdn) {
        Account a = accounts.get(msisdn);
        return a == null || a.code.isEmpty() ? null : a.code;
    }

    /** The bootstrap is_update value: "0" none, "1" forced, "2" optional. */
    /** The operator changed the catalogue: every session gets 203 until its app bootstraps again. */
    public synchronized void catalogueChanged() {
        for (Account.Session s : sessions.values()) {
            s.stale = true;
        }
    }

    public synchronized void setUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    /** Makes an endpoint (by its path name) answer only after the given wait; 0 answers at once again. */
    public synchronized void delay(String endpoint, long ms) {
        delays.put(endpoint, ms);
    }

    /** Turns a module of the start payload on ("1") or off ("0") until the next reset. */
    public synchronized void setModule(String name, String value) {
        modules.put(name, value);
    }

    /** Moves the server's clock forward by the given days (its "now" for entitlements and replies). */
    public synchronized void advanceClock(double days) {
        clockAhead += (long) (days * Endpoints.DAY);
    }

    long now() {
        return System.currentTimeMillis() + clockAhead;
    }

    /** A subscriber who has already registered on a device; returns the auth token to put in prefs "auth". */
    public synchronized String register(String msisdn) {
        Account a = account(msisdn);
        Account.Session s = new Account.Session();
        s.token = token();
        s.msisdn = msisdn;
        s.active = true;
        s.device = new Account.Device();
        s.device.id = "device-" + s.token.substring(0, 8);
        s.deviceId = s.device.id;
        sessions.put(s.token, s);
        a.devices.put(s.device.id, s.device);
        a.activated = true;
        if (a.referralCode == null) {
            a.referralCode = "R" + msisdn.substring(Math.max(0, msisdn.length() - 6));
            a.linkCode = linkCode();
        }
        return s.token;
    }

    /**
     * Gives content without payment: type "service", "bundle" or "package" with its id, or "video" with
     * the service id and videoId; it lasts the catalogue's duration and is listed in the history at no cost.
     */
    public synchronized void grant(String msisdn, String type, String id, String videoId) {
        try {
            Account.Order o = new Account.Order();
            o.type = type;
            o.orderId = nextId();
            o.created = now();
            Catalogue cat = catalogue();
            if (type.equals("bundle")) {
                o.bundleId = id;
                o.duration = cat.bundles.get(id).getJSONArray("prices").getJSONArray(0).getString(1);
            } else if (type.equals("package")) {
                o.pkgId = id;
                o.pkgUsrId = nextId();
                o.duration = cat.packages.get(id).getString("duration");
                for (int i = 0; i < cat.packages.get(id).getJSONArray("types").length(); i++) {
                    int qty = Integer.parseInt(cat.packages.get(id).getJSONArray("types").getJSONArray(i).getString(1));
                    o.types.put(cat.packages.get(id).getJSONArray("types").getJSONArray(i).getString(0), new int[]{qty, qty});
                }
            } else {
                o.serviceId = id;
                o.videoId = type.equals("video") ? videoId : "";
                o.duration = type.equals("video") ? cat.video(cat.services.get(id), videoId).getString("hours") : "720";
                o.objectName = type.equals("video") ? cat.video(cat.services.get(id), videoId).getString("name")
                        : cat.services.get(id).getString("name");
            }
            o.expires = o.created + (long) (Catalogue.amount(o.duration) * Endpoints.HOUR);
            account(msisdn).owned.add(o);
            account(msisdn).orders.add(o);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot grant " + type + " " + id, e);
        }
    }

    /** The subscriber's player saved a position (ms) in a video earlier, as the players' bookmark call does. */
    public synchronized void saveBookmark(String msisdn, String serviceId, String videoId, long ms) {
        account(msisdn).bookmarks.put(serviceId + "/" + videoId, ms);
    }

    /** One title of a package granted before goes to a video (as watching it from the package does). */
    public synchronized void takeFromPackage(String msisdn, String pkgId, String serviceId, String videoId) {
        Account.Order p = account(msisdn).find("package", pkgId, null, now());
        int[] quota = p.types.get(catalogue().services.get(serviceId).optString("movie", "0"));
        quota[0]--;
        p.vod.add(videoId);
    }

    /** Whether the number may watch the content now: "service" (own or via a bundle), "bundle", "package", "video". */
    public synchronized boolean owns(String msisdn, String type, String id, String videoId) {
        Account a = accounts.get(msisdn);
        long now = now();
        try {
            return a != null && (type.equals("service") ? catalogue().serviceOwned(a, id, now)
                    : a.find(type, id, type.equals("video") ? videoId : null, now) != null);
        } catch (Exception e) {
            return false;
        }
    }

    /** The auto-renew flag of an owned item (ids as in owns), or null. */
    public synchronized String renew(String msisdn, String type, String id, String videoId) {
        Account a = accounts.get(msisdn);
        Account.Order o = a == null ? null : a.find(type, id, type.equals("video") ? videoId : null, now());
        return o == null ? null : o.isRenew;
    }

    public synchronized double balance(String msisdn) {
        Account a = accounts.get(msisdn);
        return a == null ? 0 : a.balance;
    }

    /** The last form posted to an endpoint, by its path name (e.g. "aplitv_processNewOrder"), or null. */
    public synchronized Map<String, String> lastForm(String endpoint) {
        return lastForms.get(endpoint);
    }

    /** How many requests an endpoint got since the last reset. */
    public synchronized int calls(String endpoint) {
        return calls.getOrDefault(endpoint, 0);
    }

    /** Feedback rows received (form fields without auth, plus msisdn). */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Server-side settings of a number: "language" and "notification_flag". */
    public synchronized Map<String, String> settings(String msisdn) {
        Account a = account(msisdn);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("language", a.language);
        out.put("notification_flag", a.notificationFlag);
        return out;
    }

    /** Favorites of a number as "service:ID" or "video:SERVICEID/VIDEOID". */
    public synchronized List<String> favorites(String msisdn) {
        List<String> out = new ArrayList<>();
        for (Account.Favorite f : account(msisdn).favorites.values()) {
            out.add(f.contentType.equals("video") ? "video:" + f.serviceId + "/" + f.contentId : "service:" + f.serviceId);
        }
        return out;
    }

    /** Saved position (ms) of a video, or null. */
    public synchronized Long bookmark(String msisdn, String serviceId, String videoId) {
        return account(msisdn).bookmark(serviceId, videoId);
    }

    /** "unread", "read" or "cleared" for a catalogue notification id. */
    public synchronized String notificationState(String msisdn, String id) {
        Account a = account(msisdn);
        return a.clearedNotes.contains(id) ? "cleared" : a.readNotes.contains(id) ? "read" : "unread";
    }

    /** Device ids linked to a number. */
    public synchronized List<String> devices(String msisdn) {
        return new ArrayList<>(account(msisdn).devices.keySet());
    }

    /** The code other devices enter to link to this number (null before registration). */
    public synchronized String linkCode(String msisdn) {
        return account(msisdn).linkCode;
    }

    public synchronized byte[] profilePicture(String msisdn) {
        return account(msisdn).picture;
    }

    private Catalogue catalogue() {
        return endpoints.catalogue();
    }
}
