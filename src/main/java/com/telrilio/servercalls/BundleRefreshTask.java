/*
 * Sends a form-encoded POST to the bootstrap URL on a background thread, then turns a successful
 * reply into local state. The request carries the language from params[0], plus either the saved
 * auth value or, when none is saved, the address read from "wlan0" as username and device id. A
 * 200 reply with a non-empty JSON body that has "status" leads down one of two paths. If it also
 * has "url", only the announced version and link are saved. Otherwise the session and module
 * fields go into SharedPreferences, and the bundle, service, playlist and VOD package stores are
 * cleared and filled from the reply's arrays. The status code and raw body are handed to
 * StatusCallback on the main thread in every case, and the public failed flag marks a run where an
 * exception reached the outer catch.
 */
package com.telrilio.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VodPackagesVideosStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import model.BundleEntry;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.PackageItem;
import model.PackageModel;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class BundleRefreshTask extends AsyncTask<String, Void, Void> {
    /**
     * Passed as the first argument to StatusCallback.onResult, so a shared callback can tell which
     * request produced the result.
     */
    public static String TAG = "BundlePullToRefresh";
    Context context;
    SharedPreferences prefs;
    StatusCallback callback;

    /**
     * Written on the background thread and read in onPostExecute. It stays empty if the task fails
     * before the body is read, and otherwise holds the full body, including for non-200 replies.
     */
    String response = "";
    /**
     * Stays 0 when the task fails before getResponseCode returns, for example on a connect
     * timeout. A callback can use that 0 to tell "no reply at all" apart from an HTTP error code.
     */
    int responseCode = 0;
    /**
     * Set only by the outermost catch. Exceptions caught inside the per-item loops are logged and
     * skipped, so they leave this false.
     */
    public boolean failed = false;

    public BundleRefreshTask(Context context, StatusCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        // Mode 0 is Context.MODE_PRIVATE. Every read and write of "auth", "is_test" and the other
        // keys in this task goes through this one preferences object.
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }


    @Override
    protected Void doInBackground(String... params) {
        try {
            // An empty default means "never logged in". That choice decides whether the request
            // identifies the device by its saved auth value or by the wlan0 address.
            String auth = prefs.getString("auth", "");
            //get app version
            String deviceappversion = "" + AppUtils.getPackageInfo(context).versionName;
            String osversion = android.os.Build.VERSION.RELEASE;
            if (deviceappversion == null) {
                deviceappversion = "" + AppUtils.getPackageInfo(context).versionName;
            }

            Log.v("app version", "" + deviceappversion);

            String refresh_url = AppConfig.BOOTSTRAP_URL;
            URL url = new URL(refresh_url);

            // LinkedHashMap keeps insertion order, so the body fields appear in the order they are
            // put. With auth saved and STATUS_ON "1", the body starts
            // "is_login=0&language=…&auth=…".
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("is_login", "0");


            if (!auth.equals("")) {

                // The two logged-in branches differ only in the key used for the app version:
                // "device_appversion" when STATUS_ON is "1", and "device_version" otherwise.
                if (AppConfig.STATUS_ON.equals("1")) {

                    data.put("language", params[0]);
                    Log.v("language", "" + params[0]);
                    data.put("auth", auth);
                    Log.v("auth initialize", "<hidden>");
                    data.put("device_appversion", deviceappversion);
                    Log.v("device version in", "" + deviceappversion);
                    // Sends back the is_test value saved from an earlier reply, or an empty string
                    // before any reply has stored one.
                    String is_test = "" + prefs.getString(AppConfig.IS_TEST_KEY, "");
                    data.put("is_test", is_test);

                } else {

                    data.put("language", params[0]);
                    Log.v("auth language", "" + params[0]);
                    data.put("auth", auth);
                    Log.v("auth", "<hidden>");
                    data.put("device_version", deviceappversion);
                    Log.v("device version", "" + deviceappversion);
                    String is_test = "" + prefs.getString(AppConfig.IS_TEST_KEY, "");
                    data.put("is_test", is_test);
                }

            } else {

                // Starts empty so that, if reading the address throws, the request still goes out
                // with empty username and device_id values rather than aborting.
                String macAddress = "";

                try {
                    macAddress = AppUtils.getMacAddress("wlan0");
                } catch (Exception ex) {
                    Log.v("get device id", "" + ex.getMessage());
                }


                // Without auth, the same address is sent as both username and device_id, and
                // device_type is always "Mobile".
                data.put("language", params[0]);
                data.put("username", macAddress);
                data.put("device_id", macAddress);
                data.put("device_type", "Mobile");
                data.put("device_version", deviceappversion);
                String is_test = "" + prefs.getString(AppConfig.IS_TEST_KEY, "");
                data.put("is_test", is_test);

                Log.v("auth language", "" + params[0]);
                Log.v("username", "" + macAddress);
                Log.v("device id", "" + macAddress);
                Log.v("type", "Mobile");
                Log.v("version number", "" + deviceappversion);
                Log.v("is_test", "" + is_test);
            }


            // Builds an application/x-www-form-urlencoded body. The '&' is added only before the
            // second and later pairs, and URLEncoder turns a space into '+'. For example,
            // {is_login=0, language=en us} becomes "is_login=0&language=en+us".
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : data.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // The body is encoded to UTF-8 bytes once here and written unchanged below.
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // The cast requires BOOTSTRAP_URL to use https. With a plain http URL the cast throws
            // ClassCastException, which the outer catch turns into failed = true.
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // The same READ_TIMEOUT value bounds both the time to connect and the time between
            // reads.
            urlConnection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            urlConnection.setReadTimeout(AppConfig.READ_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // Opening the output stream already connects and sends the body. The connect() call
            // that follows then does nothing, because HttpURLConnection ignores connect() once
            // connected.
            urlConnection.getOutputStream().write(postDataBytes);

            urlConnection.connect();

            // Blocks until the server replies. The code is stored in the field before the body is
            // read, so onPostExecute still reports it even if reading or parsing fails later.
            responseCode = urlConnection.getResponseCode();

            final StringBuffer sb = new StringBuffer();

            BufferedInputStream in;

            // For any code other than 200, the body comes from the error stream, so the server's
            // error text still reaches the callback through response.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                in = new BufferedInputStream(urlConnection.getInputStream());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String inputLine;
            // readLine strips line breaks, so a multi-line body is joined into one line. That
            // makes no difference to JSON parsing.
            while ((inputLine = br.readLine()) != null) {
                sb.append(inputLine);
            }

            response = sb.toString();
            Log.v("BundlePullToRefresh Response", "" + response);

            Log.v("status", "status: " + responseCode);

            // Only a 200 with a non-empty body is parsed. Every other code skips all storage and
            // just passes the code and body on to the callback.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                if (!response.equals("")) {
                    JSONObject user = new JSONObject(response);
                    // The "status" key must be present and non-null, but its value is never read.
                    // Any non-null status allows processing to continue.
                    if (!user.isNull("status")) {
                        // A reply that carries "url" is treated as a version announcement. It
                        // saves "version" (which must then also be present) and the link, and
                        // leaves the session fields and every database store untouched.
                        if (!user.isNull("url")) {
                            //store the announced app version and its download link
                            SharedPreferences.Editor mEditor = prefs.edit();
                            mEditor.putString(AppConfig.MOBILE_VERSION_KEY, user.getString("version"));
                            mEditor.putString(AppConfig.MOBILE_URL_KEY, user.getString("url"));
                            mEditor.putString("k", "k");
                            // commit() writes synchronously and returns only when done, which is
                            // acceptable here because the task already runs off the main thread.
                            mEditor.commit();
                        } else {
                            //shared preferences to hold the userobject
                            SharedPreferences.Editor mEditor = prefs.edit();

                            // auth, user, msisdn and the three interval keys are required. A
                            // missing one throws JSONException, which aborts the refresh with
                            // failed = true.
                            mEditor.putString("auth", user.getString("auth"));
                            Log.v("auth initialize", "<hidden>");
                            mEditor.putString("user", user.getString("user"));
                            Log.v("user", "" + user.getString("user"));
                            mEditor.putString("msisdn", user.getString("msisdn"));

                            Log.v("msisdn sharedpref", "" + user.getString("msisdn"));

                            mEditor.putString("bundles_interval", user.getString("bundles_interval"));
                            Log.v("bundles_interval", "" + user.getString("bundles_interval"));
                            mEditor.putString("services_interval", user.getString("services_interval"));
                            Log.v("services_interval", "" + user.getString("services_interval"));
                            mEditor.putString("refresh_interval", user.getString("refresh_interval"));
                            Log.v("refresh_interval", "" + user.getString("refresh_interval"));

                            // The balance is stored only when STATUS_ON is not "1". getInt throws
                            // if user_balance is absent or not numeric, which also aborts before
                            // the commit.
                            if (!AppConfig.STATUS_ON.equals("1")) {
                                mEditor.putString("balance", String.valueOf(user.getInt("user_balance")));
                                Log.v("user_balance", "" + user.getString("user_balance"));
                            }
                            //set modules
                            if (!user.isNull("modules")) {
                                // Inside "modules", the four keys VOD_Packages,
                                // Multilayer_Services, Preview_Live_Channel and Preview_Vod are
                                // required. Login_Streak and Mobile_Money are optional and, when
                                // absent, keep their earlier saved values.
                                JSONObject user_modules = user.getJSONObject("modules");

                                //vod packages
                                String vod_packages = user_modules.getString("VOD_Packages");
                                mEditor.putString(AppConfig.VOD_PACKAGES_KEY, vod_packages);
                                Log.v("VOD_Packages", "" + vod_packages);
                                //multilayer services
                                String multilayer_services = user_modules.getString("Multilayer_Services");
                                mEditor.putString(AppConfig.MULTILAYER_SERVICES_KEY, multilayer_services);
                                Log.v("Multilayer_Services", "" + multilayer_services);
                                //Live Channel Preview
                                String live_channel = user_modules.getString("Preview_Live_Channel");
                                mEditor.putString(AppConfig.LIVE_PREVIEW_KEY, live_channel);
                                Log.v("Preview_Live_Channel", "" + live_channel);
                                //Vod Preview
                                String vod_preview = user_modules.getString("Preview_Vod");
                                mEditor.putString(AppConfig.VOD_PREVIEW_KEY, vod_preview);
                                Log.v("Preview_Vod", "" + vod_preview);

                                if (!user_modules.isNull("Login_Streak")) {
                                    String loyalty_module = user_modules.getString("Login_Streak");
                                    mEditor.putString(AppConfig.LOYALTY_STREAK_KEY, loyalty_module);
                                    Log.v("LoginStreakModule", "" + user_modules.getString("Login_Streak"));
                                }

                                if (!user_modules.isNull("Mobile_Money")) {
                                    String mobile_money_module = user_modules.getString("Mobile_Money");
                                    mEditor.putString(AppConfig.MOBILE_MONEY_KEY, mobile_money_module);
                                    Log.v("MobileMoney", "" + user_modules.getString("Mobile_Money"));
                                }
                            }

                            // login_counter, is_test, referral_code and store_link are each
                            // optional. When one is missing or null, its earlier saved value is
                            // left as it was.
                            if (!user.isNull("login_counter")) {
                                String login_counter = user.getString("login_counter");
                                mEditor.putString(AppConfig.LOGIN_COUNTER_KEY, login_counter);
                                Log.v("login_counter", "" + user.getString("login_counter"));
                            }

                            if (!user.isNull("is_test")) {
                                mEditor.putString(AppConfig.IS_TEST_KEY, user.getString("is_test"));
                                Log.v("DemoAppIsTest", "" + user.getString("is_test"));
                            }

                            if (!user.isNull("referral_code")) {
                                mEditor.putString("referral_code", user.getString("referral_code"));
                                Log.v("referral_code sharedpref", "" + user.getString("referral_code"));
                            }

                            if (!user.isNull("store_link")) {
                                mEditor.putString(AppConfig.STORE_LINK_KEY, user.getString("store_link"));
                                Log.v("StoreLinkPref", "" + user.getString("store_link"));
                            }

                            // Unlike the other optional keys, items_interval gets a default: a
                            // reply without it stores "10" and overwrites any earlier value.
                            if (!user.isNull("items_interval")) {
                                mEditor.putString(AppConfig.ITEMS_INTERVAL_KEY, user.getString("items_interval"));
                                Log.v("items_interval", "" + user.getString("items_interval"));
                            } else {
                                mEditor.putString(AppConfig.ITEMS_INTERVAL_KEY, "10");
                            }

                            // BUNDLES_STATUS_KEY is reset to "0" on every successful login reply.
                            // The commit happens before any database work, so the preferences are
                            // saved even if a database step below fails.
                            mEditor.putString(AppConfig.BUNDLES_STATUS_KEY, "0");
                            mEditor.commit();

                            // "bundles" is required. Because this read comes after the commit, a
                            // missing array leaves the new preferences saved, opens no store and
                            // sets failed = true.
                            JSONArray bundles = user.getJSONArray("bundles");

                            //initialize bundle database
                            BundleDao bundleDao = new BundleDao(context);
                            BundlePriceDao bundlePriceDao = new BundlePriceDao(context);

                            bundleDao.open();
                            bundlePriceDao.open();

                            //clear bundles data
                            bundlePriceDao.deleteAll();
                            bundleDao.deleteAll();

                            //insert  bundles into database
                            for (int l = 0; l < bundles.length(); l++) {

                                // The try is per bundle, so one malformed entry is logged and
                                // skipped without stopping the others. A bundle whose "prices"
                                // array is missing is still inserted, because insertBundle runs
                                // before that array is read.
                                try {
                                    BundleInfo bundle = new BundleInfo();
                                    bundle.id = bundles.getJSONObject(l).getString("bundle_id");
                                    bundle.name = bundles.getJSONObject(l).getString("bundle_name");
                                    bundle.description = bundles.getJSONObject(l).getString("bundle_description");
                                    bundle.logo = bundles.getJSONObject(l).getString("logo");
                                    bundle.status = bundles.getJSONObject(l).getString("status");
                                    // Rows written by this refresh are always marked "0", not
                                    // coming from a search.
                                    bundle.fromSearch = "0";
                                    bundle.isHotnew = bundles.getJSONObject(l).getString("is_hotnew");
                                    bundle.logoBig = bundles.getJSONObject(l).getString("logo_big");
                                    bundle.isApproved = bundles.getJSONObject(l).getString("is_approved");
                                    bundleDao.insertBundle(bundle);

                                    JSONArray prices = bundles.getJSONObject(l).getJSONArray("prices");
                                    bundlePriceDao.deleteByBundleId(bundle.id);

                                    for (int p = 0; p < prices.length(); p++) {
                                        BundlePrice bundle_price = new BundlePrice();

                                        bundle_price.balance = prices.getJSONObject(p).getString("balance");
                                        bundle_price.duration = prices.getJSONObject(p).getString("duration");
                                        bundle_price.disconnectTime = prices.getJSONObject(p).getString("disconnect_time");
                                        bundle_price.planModel = prices.getJSONObject(p).getString("plan_model");
                                        bundle_price.oldBalance = prices.getJSONObject(p).getString("old_balance");
                                        // double_play and one_time are optional. When either is
                                        // absent, the BundlePrice field keeps whatever default the
                                        // model gives it.
                                        if (!prices.getJSONObject(p).isNull("double_play")) {
                                            bundle_price.doublePlay = prices.getJSONObject(p).getString("double_play");
                                        }
                                        if (!prices.getJSONObject(p).isNull("one_time")) {
                                            bundle_price.oneTime = prices.getJSONObject(p).getString("one_time");
                                        }
                                        // Each price is linked to its bundle through the bundle's
                                        // id, which is read from "bundle_id" above.
                                        bundle_price.bundleId = bundle.id;
                                        bundlePriceDao.insertPrice(bundle_price);
                                    }
                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT BUNDLES", "" + ex.getMessage());
                                }
                            }

                            // Both stores are closed once all bundles have been processed, before
                            // the service stores are opened.
                            bundlePriceDao.close();
                            bundleDao.close();

                            ServicesDao serviceDatabase = new ServicesDao(context);
                            ServicesPricesStore servicesPricesStore = new ServicesPricesStore(context);

                            servicesPricesStore.open();
                            serviceDatabase.open();


                            //clear services and their prices
                            servicesPricesStore.deleteLiveServicePrices();
                            serviceDatabase.clearServices();

                            JSONArray services = user.getJSONArray("services");

                            //insert live services into sqlite db
                            for (int i = 0; i < services.length(); i++) {
                                try {
                                    JSONObject json_service = services.getJSONObject(i);

                                    String service_type = json_service.getString("service_type");
                                    // Only entries whose service_type is "live" are stored.
                                    // Entries of any other type are passed over without a log
                                    // line.
                                    if (service_type.equals("live")) {
                                        ServiceInfo live_service = new ServiceInfo();

                                        live_service.id = json_service.getString("service_id");
                                        live_service.name = json_service.getString("service_name");
                                        live_service.description = json_service.getString("service_description");
                                        live_service.type = json_service.getString("service_type");
                                        live_service.logo = json_service.getString("logo");
                                        live_service.isPpm = json_service.getString("is_ppm");
                                        live_service.isPpv = json_service.getString("is_ppv");
                                        live_service.isFree = json_service.getString("is_free");
                                        live_service.status = json_service.getString("status");
                                        live_service.logoBig = json_service.getString("logo_big");
                                        // service_price and is_bookmark are optional. All other
                                        // keys read here are required, and a missing one skips
                                        // that service through the catch below.
                                        if (!json_service.isNull("service_price")) {
                                            live_service.price = json_service.getString("service_price");
                                        }

                                        if (!json_service.isNull("is_bookmark")) {
                                            live_service.isBookmark = json_service.getString("is_bookmark");
                                        }

                                        // The link is always stored empty from this reply.
                                        // Playlist URLs are kept separately, in the playlist
                                        // store.
                                        live_service.link = "";
                                        live_service.isMovie = json_service.getString("is_movie");
                                        live_service.isOwnership = json_service.getString("is_ownership");
                                        live_service.fromSearch = "0";
                                        live_service.isHotnew = json_service.getString("is_hotnew");
                                        live_service.isVideosParent = json_service.getString("is_videos_parent");
                                        live_service.serviceCategorie = json_service.getString("service_categorie");
                                        live_service.favId = json_service.getString("fav_id");
                                        live_service.isFav = json_service.getString("is_fav");

                                        // The service row is written before its "prices" array is
                                        // read. A service with a missing or malformed prices array
                                        // is therefore still stored, and only its prices are lost.
                                        serviceDatabase.replaceService(live_service);

                                        JSONArray service_prices = json_service.getJSONArray("prices");

                                        // adds prices
                                        for (int k = 0; k < service_prices.length(); k++) {
                                            JSONObject json_prices = service_prices.getJSONObject(k);

                                            ServiceItem price = new ServiceItem();
                                            price.serviceId = live_service.id;
                                            price.balance = json_prices.getString("balance");
                                            price.duration = json_prices.getString("duration");
                                            price.disconnectTime = json_prices.getString("disconnect_time");
                                            price.planModel = json_prices.getString("plan_model");
                                            price.oldBalance = json_prices.getString("old_balance");
                                            // Reads the same element as json_prices, so one_time
                                            // comes from the current price entry. When it is
                                            // absent, the ServiceItem default is kept.
                                            if (!service_prices.getJSONObject(k).isNull("one_time")) {
                                                price.oneTime = service_prices.getJSONObject(k).getString("one_time");
                                            }

                                            servicesPricesStore.replaceServicePrice(price);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                                }
                            }

                            servicesPricesStore.close();
                            serviceDatabase.close();

                            //starting the bundle services code

                            JSONArray bundle_services = user.getJSONArray("bundle_services");

                            BundleServiceDao bundleServiceDao = new BundleServiceDao(context);
                            bundleServiceDao.open();
                            //clear bundle services
                            bundleServiceDao.deleteAll();

                            // Entries are collected first and written with a single saveAll after
                            // the loop. An entry missing either id is skipped before it is added,
                            // so the rest of the list is still saved.
                            ArrayList<BundleEntry> list = new ArrayList<BundleEntry>();
                            //insert bundle services into db
                            for (int l = 0; l < bundle_services.length(); l++) {
                                try {
                                    JSONObject bundle_service = bundle_services.getJSONObject(l);
                                    BundleEntry bundleEntry = new BundleEntry();
                                    bundleEntry.bundleId = bundle_service.getString("bundle_id");
                                    bundleEntry.serviceId = bundle_service.getString("service_id");

                                    list.add(bundleEntry);
                                } catch (Exception ex) {
                                    Log.v("INSERT BUNDLES SERVICES", "" + ex.getMessage());
                                }
                            }
                            bundleServiceDao.saveAll(list);
                            //close bundleservice
                            bundleServiceDao.close();

                            //getting the vod playlist
                            JSONArray playlist = user.getJSONArray("playlist");

                            PlaylistStore playlistStore = new PlaylistStore(context);
                            playlistStore.open();
                            //clear PlaylistData
                            playlistStore.clearPlaylist();

                            for (int p = 0; p < playlist.length(); p++) {
                                try {
                                    Channel playlist_item = new Channel();

                                    playlist_item.serviceId = playlist.getJSONObject(p).getString("service_id");
                                    playlist_item.serviceName = playlist.getJSONObject(p).getString("service_name");
                                    playlist_item.url = playlist.getJSONObject(p).getString("url");
                                    playlist_item.logo = playlist.getJSONObject(p).getString("logo");
                                    playlistStore.replacePlaylistItem(playlist_item);

                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT Playlist", "" + ex.getMessage());
                                }
                            }

                            playlistStore.close();

                            //Packages
                            VodPackageDao packageDao = new VodPackageDao(context);
                            VodPackageTypeDao packageTypeDao = new VodPackageTypeDao(context);
                            // Declared final, although nothing in this method captures it in an
                            // inner class.
                            final VodPackagesVideosStore videosStore = new VodPackagesVideosStore(context);

                            // The package, type and video stores are all opened before any
                            // clearing. They are closed together at the end, in reverse order of
                            // opening.
                            packageDao.open();
                            packageTypeDao.open();
                            videosStore.open();

                            // packageDao is cleared only through deletePurchased, while the type
                            // and video stores are cleared in full.
                            packageDao.deletePurchased();
                            packageTypeDao.deleteAll();
                            videosStore.clearVodPackageVideos();

                            List<PackageItem> vodPackages = new ArrayList<>();

                            // "vod_packages" is optional. When it is absent, no offered packages
                            // are inserted, but the clearing above has still run.
                            if (!user.isNull("vod_packages")) {
                                JSONArray vod_packages = user.getJSONArray("vod_packages");

                                for (int l = 0; l < vod_packages.length(); l++) {

                                    try {
                                        JSONObject package_item = vod_packages.getJSONObject(l);

                                        PackageItem item = new PackageItem();
                                        item.packageId = package_item.getString("pkg_id");
                                        // An offered package has no user-specific id, purchase
                                        // state or purchase date, so these are set to "", "0" and
                                        // "". The purchased branch below sets them from the reply
                                        // instead.
                                        item.packageUserId = "";
                                        item.price = package_item.getString("pkg_price");
                                        if (!package_item.isNull("pkg_label")) {
                                            item.label = package_item.getString("pkg_label");
                                        }
                                        item.isPurchased = "0";
                                        item.purchaseDate = "";
                                        item.duration = package_item.getString("pkg_duration");
                                        // When one_time is absent it defaults to "0". For example,
                                        // a package without the key is stored with oneTime "0",
                                        // not left at the model's default.
                                        if (!package_item.isNull("one_time")) {
                                            item.oneTime = package_item.getString("one_time");
                                        } else {
                                            item.oneTime = "0";
                                        }
                                        // The package row is inserted before its "types" array is
                                        // read. A missing types array skips only the types, not
                                        // the package.
                                        packageDao.insert(item);

                                        //packages types
                                        JSONArray types = package_item.getJSONArray("types");

                                        for (int t = 0; t < types.length(); t++) {
                                            JSONObject types_item = types.getJSONObject(t);

                                            PackageTypeModel packageTypeModel = new PackageTypeModel();
                                            packageTypeModel.packageId = item.packageId;
                                            packageTypeModel.type = types_item.getString("video_type_id");
                                            // An offered package has no usage yet, so vodRemaining
                                            // is empty and only the quantity from pkg_quantity is
                                            // stored.
                                            packageTypeModel.vodRemaining = "";
                                            packageTypeModel.vodQuantity = types_item.getString("pkg_quantity");

                                            packageTypeDao.insert(packageTypeModel);
                                        }
                                    } catch (Exception ex) {
                                        Log.v("SQLITE INSERT Packages", "" + ex.getMessage());
                                    }
                                }
                            }
                            //PURCHASED packages
                            if (!user.isNull("vod_purchased_packages")) {
                                JSONArray purchased_packages = user.getJSONArray("vod_purchased_packages");

                                for (int l = 0; l < purchased_packages.length(); l++) {

                                    try {
                                        JSONObject package_item = purchased_packages.getJSONObject(l);

                                        PackageItem item = new PackageItem();
                                        item.packageId = package_item.getString("pkg_id_fk");
                                        item.packageUserId = package_item.getString("pkg_usr_id");
                                        item.price = package_item.getString("pkg_usr_price");
                                        item.isPurchased = "1";
                                        // The purchase date is optional. When it is absent,
                                        // purchaseDate keeps the PackageItem default rather than
                                        // the "" used for offered packages.
                                        if (!package_item.isNull("pkg_usr_created")) {
                                            item.purchaseDate = package_item.getString("pkg_usr_created");
                                        }
                                        item.duration = package_item.getString("pkg_usr_duration");
                                        if (!package_item.isNull("one_time")) {
                                            item.oneTime = package_item.getString("one_time");
                                        } else {
                                            item.oneTime = "0";
                                        }
                                        packageDao.insert(item);

                                        //package types
                                        JSONArray types = package_item.getJSONArray("types");

                                        for (int t = 0; t < types.length(); t++) {
                                            JSONObject types_item = types.getJSONObject(t);

                                            PackageTypeModel packageTypeModel = new PackageTypeModel();
                                            packageTypeModel.packageId = item.packageId;
                                            // Purchased types also carry packageUserId, plus the
                                            // remaining and total counts from usr_type_remaining
                                            // and usr_type_quantity. This lets several purchases
                                            // of the same pkg_id be told apart.
                                            packageTypeModel.packageUserId = item.packageUserId;
                                            packageTypeModel.type = types_item.getString("usr_video_type_id");
                                            packageTypeModel.vodRemaining = types_item.getString("usr_type_remaining");
                                            packageTypeModel.vodQuantity = types_item.getString("usr_type_quantity");

                                            packageTypeDao.insert(packageTypeModel);
                                        }

                                        // has() is true even when "VOD" holds JSON null. In that
                                        // case getJSONArray throws, the catch logs it, and the
                                        // package and types inserted above are kept without
                                        // videos.
                                        if (package_item.has("VOD")) {
                                            JSONArray packageVideos = package_item.getJSONArray("VOD");
                                            for (int p = 0; p < packageVideos.length(); p++) {
                                                JSONObject videosItem = packageVideos.getJSONObject(p);

                                                final PackageModel packageModel = new PackageModel();
                                                // Each video is keyed by the purchase's
                                                // packageUserId, not by the package id, so each
                                                // purchase has its own set of video rows.
                                                packageModel.packageUserId = item.packageUserId;
                                                packageModel.videoId = videosItem.getString("video_id_fk");
                                                videosStore.replaceVodPackageVideo(packageModel);
                                            }

                                        }
                                    } catch (Exception ex) {
                                        Log.v("SQLITE INSERT Packages", "" + ex.getMessage());
                                    }
                                }
                            }

                            videosStore.close();
                            packageTypeDao.close();
                            packageDao.close();

                            // Reached only after the full login branch has run. The
                            // version-announcement branch and every failed run leave the saved
                            // refresh time unchanged.
                            AppUtils.saveRefreshTime(context);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // response and responseCode keep whatever was set before the exception. A parse
            // failure after a 200 reply therefore still reports 200 and the body, with failed set
            // to true.
            failed = true;
            Log.v("RefreshService Async", "" + ex.getMessage());
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void param) {
        // Runs on the main thread after doInBackground returns, on success and failure alike. The
        // callback receives a response code of 0 and an empty body when the request never got a
        // reply.
        callback.onResult(TAG,responseCode,response);
        Log.v("onPostExecute", "onPostExecute");
    }
}
