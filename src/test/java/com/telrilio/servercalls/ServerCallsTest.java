/*
 * Runs the app's server-call AsyncTasks directly against the local backend, with no app screens.
 * Each test builds a task around a Reply and runs it with run, then checks the reported name,
 * status code and JSON body. It also compares them with the app's database tables, its preferences
 * and the server's own records. The server starts once for the class and is reset before each
 * test, which also registers MSISDN and stores its session under "auth" for the tasks to send.
 */
package com.telrilio.servercalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.telrilio.classes.AppConfig;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.MenuStore;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.stubserver.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telrilio.StreamBoxTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * The server calls against the backend stand-in: bootstrap and pull-to-refresh fill the tables,
 * orders are paid, and the status codes the screens branch on.
 */
@RunWith(StreamBoxTestRunner.class)
@Config(application = Application.class)
public class ServerCallsTest {
    static final String MSISDN = "963911000111";
    /**
     * Started once for all tests, in startServer.
     */
    static BackendServer server;

    Context context;
    Activity activity;
    SharedPreferences prefs;
    /**
     * Every run overwrites it; the order test passes a fresh Reply for its bootstrap so its own
     * checks start from clean values.
     */
    final Reply reply = new Reply();

    /** Keeps the last result a task reported. */
    static class Reply implements StatusCallback {
        String name;
        /**
         * -1 until a task reports.
         */
        int code = -1;
        String body;

        @Override
        public void onResult(String name, int statusCode, String response) {
            this.name = name;
            this.code = statusCode;
            this.body = response;
        }

        JSONObject json() throws Exception {
            // Throws if the body is not a JSON object.
            return new JSONObject(body);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @Before
    public void setUp() {
        // AppConfig's URLs are fixed when the class loads, so the server must already be running
        // then; this check comes first so a mismatch fails before anything else runs.
        assertTrue("AppConfig was loaded before the stand-in started: " + AppConfig.BOOTSTRAP_URL,
                AppConfig.BOOTSTRAP_URL.startsWith(server.baseUrl()));
        server.reset();
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // The session token of the registered user, swapped for an unknown one in the 401 case.
        prefs.edit().putString("auth", server.register(MSISDN)).commit();
    }

    /** Runs a task on its worker thread, then delivers onPostExecute on the paused main looper. */
    @SafeVarargs
    static <P> void run(AsyncTask<P, Void, Void> task, P... params) throws Exception {
        // execute runs doInBackground on a worker thread; get blocks up to 10 s and throws on a
        // timeout.
        task.execute(params);
        task.get(10, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, which runs nothing until it is idled, so the
        // Reply is only set after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String[] pair(String key, String value) {
        return new String[]{key, value};
    }

    /**
     * Totals the lengths of the arrays under key across items, a missing array counting 0; prices
     * of 2, none and 3 give 5.
     */
    static int sum(JSONArray items, String key) throws Exception {
        int n = 0;
        for (int i = 0; i < items.length(); i++) {
            n += items.getJSONObject(i).optJSONArray(key) == null ? 0 : items.getJSONObject(i).getJSONArray(key).length();
        }
        return n;
    }

    int liveServices() {
        ServicesDao dao = new ServicesDao(context);
        dao.open();
        int n = dao.getLiveServices("100", "0").size();
        dao.close();
        return n;
    }

    int vodServices(String isMovie) {
        ServicesDao dao = new ServicesDao(context);
        dao.open();
        int n = dao.getVodServicesByMovieFlag(isMovie).size();
        dao.close();
        return n;
    }

    @Test
    public void bootstrapFillsEveryTableTheAppReads() throws Exception {
        // "en" is the language passed to the bootstrap.
        run(new InitializeAppTask(context, reply), "en");
        assertEquals(InitializeAppTask.taskName, reply.name);
        assertEquals(200, reply.code);
        JSONObject sent = reply.json();
        assertEquals(MSISDN, prefs.getString("msisdn", ""));
        // A first bootstrap stores is_update as "0".
        assertEquals("0", prefs.getString("is_update", ""));
        assertEquals(sent.getString("items_interval"), prefs.getString(AppConfig.ITEMS_INTERVAL_KEY, ""));
        assertNotNull("a complete bootstrap saves the refresh time", prefs.getString("refresh_time", null));

        JSONArray services = sent.getJSONArray("services");
        int live = 0, videos = 0;
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            live += s.getString("service_type").equals("live") ? 1 : 0;
            JSONArray v = s.optJSONArray("videos");
            for (int j = 0; v != null && j < v.length(); j++) {
                // Only videos whose is_trailer is "0" count, since trailers are expected to be
                // left out of the videos table.
                videos += v.getJSONObject(j).getString("is_trailer").equals("0") ? 1 : 0;
            }
        }
        assertEquals(live, liveServices());
        // The test expects every non-live service to carry a movie flag from 0 to 3, so the four
        // counts add up to the rest.
        assertEquals(services.length() - live, vodServices("0") + vodServices("1") + vodServices("2") + vodServices("3"));

        BundleDao bundles = new BundleDao(context);
        BundlePriceDao bundlePrices = new BundlePriceDao(context);
        BundleServiceDao bundleServices = new BundleServiceDao(context);
        ServicesPricesStore servicePrices = new ServicesPricesStore(context);
        VideoDatabase videoDb = new VideoDatabase(context);
        PlaylistStore playlist = new PlaylistStore(context);
        MenuStore menu = new MenuStore(context);
        VodPackageDao packages = new VodPackageDao(context);
        VodPackageTypeDao packageTypes = new VodPackageTypeDao(context);
        bundles.open();
        bundlePrices.open();
        bundleServices.open();
        servicePrices.open();
        videoDb.open();
        playlist.open();
        menu.open();
        packages.open();
        packageTypes.open();
        // Each table must hold exactly what the bootstrap sent: a row per array entry, or per
        // nested entry where sum is used.
        assertEquals(sent.getJSONArray("bundles").length(), bundles.getBundles("100", "0").size());
        assertEquals(sum(sent.getJSONArray("bundles"), "prices"), bundlePrices.getAllPrices().size());
        assertEquals(sent.getJSONArray("bundle_services").length(), bundleServices.getAll().size());
        assertEquals(sum(services, "prices"), servicePrices.getAllServicePrices().size());
        assertEquals(videos, videoDb.getAllVideos().size());
        assertEquals(sent.getJSONArray("playlist").length(), playlist.getPlaylistItems().size());
        assertEquals(sent.getJSONArray("menu").length(), menu.getMenuItems().size());
        assertEquals(sent.getJSONArray("vod_packages").length(), packages.getAllPackages().size());
        assertEquals(sum(sent.getJSONArray("vod_packages"), "types"), packageTypes.getAllTypes().size());
        bundles.close();
        bundlePrices.close();
        bundleServices.close();
        servicePrices.close();
        videoDb.close();
        playlist.close();
        menu.close();
        packages.close();
        packageTypes.close();
    }

    int videosOf(String serviceId) {
        VideoDatabase videoDb = new VideoDatabase(context);
        videoDb.open();
        int n = videoDb.getVideosByService(serviceId).size();
        videoDb.close();
        return n;
    }

    @Test
    public void pullToRefreshRefillsItsOwnSectionOnly() throws Exception {
        run(new InitializeAppTask(context, reply), "en");
        int live = liveServices(), movies = vodServices("1"), series = vodServices("2"), movieVideos = videosOf("101");
        assertTrue(movieVideos > 0);
        // Removed so that the refresh below must write it again.
        prefs.edit().remove("refresh_time").commit();

        run(new RefreshTask2(context, reply), "en");
        assertEquals(RefreshTask2.TAG, reply.name);
        assertEquals(200, reply.code);
        // Section "1" and language "en".
        run(new RefreshTask(context, reply), "1", "en");
        assertEquals(200, reply.code);
        assertNotNull(prefs.getString("refresh_time", null));
        // Counts unchanged: refreshing refills rows without dropping or duplicating them.
        assertEquals(live, liveServices());
        assertEquals(movies, vodServices("1"));
        assertEquals(series, vodServices("2"));
        assertEquals(movieVideos, videosOf("101"));
    }

    @Test
    public void orderIsRefusedUnpaidThenPaidAndTheLinkIsGiven() throws Exception {
        run(new InitializeAppTask(context, new Reply()), "en");
        // Each parameter is a key/value pair.
        String[][] order = {pair("service_id", "12"), pair("duration", "720"), pair("balance", "500"),
                pair("disconnect_time", "0")};

        run(new MakeServicePurchaseLinkCall(activity, reply, "12"), order);
        // Without credit the order is refused with 403 and code "-6".
        assertEquals(403, reply.code);
        assertEquals("-6", reply.json().getString("code"));

        server.credit(MSISDN, 500);
        run(new MakeServicePurchaseLinkCall(activity, reply, "12"), order);
        assertEquals(MakeServicePurchaseLinkCall.callName, reply.name);
        assertEquals(200, reply.code);
        assertEquals("Success", reply.json().getString("status"));
        assertTrue(reply.json().getString("msg").startsWith(server.baseUrl()));
        ServicesDao dao = new ServicesDao(context);
        dao.open();
        assertEquals("unlocked", dao.getServiceById("12").status);
        dao.close();
        // A 500 credit and a 500 order leave the balance at zero.
        assertEquals(0.0, server.balance(MSISDN), 0.001);

        server.credit(MSISDN, 500);
        run(new ServicePurchaseTask(activity, reply), order);
        assertEquals(ServicePurchaseTask.REQUEST_NAME, reply.name);
        // A second order for content already owned answers 409, still with its link.
        assertEquals("owned content answers 409 with its link", 409, reply.code);
        assertTrue(reply.json().getString("msg").startsWith(server.baseUrl()));
    }

    @Test
    public void packageQuotaRunsOutWith403() throws Exception {
        // Exactly the package price of 250.
        server.credit(MSISDN, 250);
        run(new MakeServicePurchaseCall(activity, reply), pair("pkg_id", "1"), pair("pkg_price", "250"),
                pair("pkg_duration", "720"));
        assertEquals(200, reply.code);
        // The user's package entry, whose pkg_usr_id ties each watch to it.
        JSONObject pkg = reply.json().getJSONArray("msg").getJSONObject(0);
        String[][] movies = {{"101", "1001"}, {"101", "1002"}, {"102", "1003"}, {"103", "1005"}};
        for (int i = 0; i < movies.length; i++) {
            run(new WatchVodFromPackageCall(activity, reply), pair("pkg_usr_id_fk", pkg.getString("pkg_usr_id")),
                    pair("pkg_price", "250"), pair("pkg_duration", "720"), pair("video_id", movies[i][1]),
                    pair("service_id", movies[i][0]));
            // The package allows three titles, so the fourth call gets 403.
            assertEquals(i < 3 ? 200 : 403, reply.code);
        }
        // Read from the last reply, the refused one.
        assertEquals("-43", reply.json().getString("code"));
    }

    @Test
    public void pagingEndsWith204AChangedCatalogueIs203AndAnUnknownSessionIs401() throws Exception {
        // Page offset "4" returns one bundle, and offset "8" returns nothing with 204.
        run(new LoadMoreBundlesCall(activity, reply), "4");
        assertEquals(200, reply.code);
        assertEquals(1, reply.json().getJSONArray("bundles").length());
        run(new LoadMoreBundlesCall(activity, reply), "8");
        assertEquals(204, reply.code);

        server.catalogueChanged();
        run(new LoadMoreBundlesCall(activity, reply), "4");
        // After the catalogue changes, the same page answers 203.
        assertEquals(203, reply.code);

        prefs.edit().putString("auth", "unknown").commit();
        run(new GetConnectedDevicesTask(activity, reply));
        assertEquals(GetConnectedDevicesTask.label, reply.name);
        // An unknown session answers 401.
        assertEquals(401, reply.code);
    }

    @Test
    public void releasingADeviceTakesOnlyTheCodeSent() throws Exception {
        String device = server.devices(MSISDN).get(0);
        // The first call asks the server to issue a code for the release.
        run(new ReleaseUserDeviceTask(activity, reply, ReleaseUserDeviceTask.releaseDevicePostName), device);
        assertEquals(200, reply.code);
        String code = server.issuedCode(MSISDN);
        // Picks a code that surely differs: "1111" if the issued one is "0000", otherwise "0000".
        String wrong = code.equals("0000") ? "1111" : "0000";

        run(new ReleaseUserDeviceTask(activity, reply, ReleaseUserDeviceTask.releaseDeviceCodeName), device, wrong);
        // A wrong code answers 400 and the device stays.
        assertEquals(400, reply.code);
        assertEquals(1, server.devices(MSISDN).size());
        run(new ReleaseUserDeviceTask(activity, reply, ReleaseUserDeviceTask.releaseDeviceCodeName), device, code);
        assertEquals(200, reply.code);
        assertEquals(0, server.devices(MSISDN).size());
    }

    @Test
    public void autoRenewSwitchesOneOrderOrAllOfThem() throws Exception {
        // 1100 covers the service at 400 plus the bundle at 700.
        server.credit(MSISDN, 1100);
        run(new ServicePurchaseTask(activity, reply), pair("service_id", "13"), pair("duration", "720"),
                pair("balance", "400"), pair("disconnect_time", "0"));
        String serviceOrder = reply.json().getString("orderid");
        run(new ApiAccess(activity, reply), pair("bundle_id", "1"), pair("balance", "700"), pair("duration", "720"),
                pair("disconnect_time", "0"));
        assertEquals(ApiAccess.REQUEST_NAME, reply.name);
        assertEquals(200, reply.code);
        String bundleOrder = reply.json().getString("orderid");

        // The single form passes the order id, then "1"; only that order changes.
        run(new SubscriptionRenewTask(activity, reply), serviceOrder, "1");
        assertEquals(SubscriptionRenewTask.requestName, reply.name);
        assertEquals(serviceOrder, reply.json().getString("orderid"));
        assertEquals("1", server.renew(MSISDN, "service", "13", null));
        assertEquals("0", server.renew(MSISDN, "bundle", "1", null));

        JSONArray all = new JSONArray().put(new JSONObject().put("order_id", serviceOrder))
                .put(new JSONObject().put("order_id", bundleOrder));
        // The bulk form passes "1" first, then a JSON array of order_id objects.
        run(new SubscriptionRenewTask(activity, reply), "1", all.toString());
        assertEquals(200, reply.code);
        assertEquals(2, reply.json().getJSONArray("orderid").length());
        // The bulk call switched the bundle order on as well.
        assertEquals("1", server.renew(MSISDN, "bundle", "1", null));
    }

    @Test
    public void favoriteAddedIsListedWithTheIdGiven() throws Exception {
        // Arguments: type, video id, service id; the server stores them as "video:102/1003",
        // service first.
        run(new FavoriteAddTask(activity, reply), "video", "1003", "102");
        assertEquals(FavoriteAddTask.callName, reply.name);
        assertEquals(200, reply.code);
        String favId = reply.json().getString("msg");
        assertEquals("[video:102/1003]", server.favorites(MSISDN).toString());

        run(new UserFavoritesTask(activity, reply), "0");
        JSONObject listed = reply.json().getJSONArray("msg").getJSONObject(0);
        // The list gives back the same id the add returned.
        assertEquals(favId, listed.getString("id"));
        run(new RemoveUserFavoritesTask(activity, reply), favId);
        assertEquals(200, reply.code);
        // Removing by that id leaves no favourites.
        assertTrue(server.favorites(MSISDN).isEmpty());
    }
}
