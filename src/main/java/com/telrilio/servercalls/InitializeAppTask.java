/*
 * Fetches startup data from the configured HTTPS bootstrap endpoint on a background thread, saves
 * session values and feature flags to SharedPreferences, and rebuilds the local tables for
 * bundles, services, videos, prices, bundle-service links, playlist, menu and VOD packages from
 * the JSON reply. doInBackground builds a form POST from the language argument and stored
 * preferences, reads the reply, and stops early on a non-200, empty, status-less or update-url
 * reply. It then processes each section in a fixed order, and each section clears its tables
 * before inserting. onPostExecute passes the task name, status code and raw body to the
 * StatusCallback.
 */
package com.telrilio.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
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
import com.telrilio.database.VodPackagesVideosStore;

import model.BundleEntry;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.MenuItem2;
import model.PackageItem;
import model.PackageModel;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

/**
 * Each execute() takes the UI language as its only argument. The StatusCallback given to the
 * constructor is invoked on the main thread once the background work ends, whether it succeeded or
 * not.
 */
public class InitializeAppTask extends AsyncTask<String, Void, Void> {

    StatusCallback callback;
    /**
     * Raw reply text. It stays "" when the run fails before the body is read, and that empty
     * string is what the callback then receives.
     */
    String responseBody = "";
    /**
     * HTTP status of the reply. It is 0 if no status was obtained, or 105 when the timeout handler
     * writes it.
     */
    int responseCode = 0;
    String pushToken = "";
    Context context;
    SharedPreferences prefs;
    /**
     * Passed as the first argument to the callback. Being static, it is the same for every
     * instance.
     */
    public static String taskName = "InitializeApp";
    /**
     * Static, so every instance shares it. It is set true only in the general exception handler
     * and is not cleared anywhere in this class, so after one failed run it stays true for later
     * runs in the same process.
     */
    public static boolean hadError = false;

    public InitializeAppTask(Context context_, StatusCallback _callback) {
        super();

        context = context_;
        callback = _callback;
        // Mode 0 is Context.MODE_PRIVATE. Every read and write in doInBackground goes through this
        // one SharedPreferences instance.
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    /**
     * Expects params[0] to hold the language code; with no argument the array access throws and
     * the general handler sets hadError. Every exit returns null, so the outcome is carried only
     * by responseCode, responseBody, the preferences and the database tables.
     */
    @Override
    protected Void doInBackground(String... params) {
        HttpsURLConnection connection = null;
        try {
            long timeStart = System.currentTimeMillis();

            // The stored session token is sent back to the server, and on a full reply the reply's
            // auth value replaces it further down.
            String auth = prefs.getString("auth", "");
            AppUtils.refreshAppState(context);
            pushToken = prefs.getString(AppConfig.FIREBASE_TOKEN_KEY, "");
            // Concatenating with "" means a null versionName becomes the text "null" rather than a
            // null reference.
            String packageName = "" + AppUtils.getPackageInfo(context).versionName;
            String SDKversion = Build.VERSION.RELEASE;
            if (packageName == null) {
                packageName = "" + AppUtils.getPackageInfo(context).versionName;
            }
            Log.v("app version", packageName);
            String request = AppConfig.BOOTSTRAP_URL;

            URL url = new URL(request);

            // A LinkedHashMap keeps insertion order, so the body fields appear in the order they
            // are put, for example is_login=1&language=en&auth=...
            Map<String, String> params2 = new LinkedHashMap<>();
            params2.put("is_login", "1");
            // Both branches send language, auth and is_test. Only this branch sends the push token
            // and names the version field device_appversion, while the other branch names it
            // device_version and sends no push token.
            if (AppConfig.STATUS_ON.equals("1")) {
                params2.put("language", params[0]);
                Log.v("language", params[0]);
                params2.put("auth", auth);
                Log.v("auth initialize", auth.isEmpty() ? "empty" : "present");
                params2.put("device_pushtoken", pushToken);
                Log.v("device_pushtoken", pushToken.isEmpty() ? "empty" : "present");
                params2.put("device_appversion", packageName);
                Log.v("device version in", packageName);
                // An empty is_test value is defaulted to STATUS_OFF and committed at once, so the
                // default persists even if the request later fails. A full reply can overwrite it
                // further down.
                if (prefs.getString(AppConfig.IS_TEST_KEY, "").equals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConfig.IS_TEST_KEY, AppConfig.STATUS_OFF);
                    editor.commit();
                }
                params2.put("is_test", "" + prefs.getString(AppConfig.IS_TEST_KEY, ""));
            } else {
                params2.put("language", params[0]);
                Log.v("language", params[0]);
                params2.put("auth", auth);
                Log.v("auth", auth.isEmpty() ? "empty" : "present");
                params2.put("device_version", packageName);
                Log.v("device version", packageName);
                if (prefs.getString(AppConfig.IS_TEST_KEY, "").equals("")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConfig.IS_TEST_KEY, AppConfig.STATUS_OFF);
                    editor.commit();
                }
                params2.put("is_test", "" + prefs.getString(AppConfig.IS_TEST_KEY, ""));
            }


            // Each key and value is URL-encoded as UTF-8 and pairs are joined with '&'. For
            // example, a space becomes '+' and an '&' inside a token becomes %26, so values cannot
            // break the field layout.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : params2.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // The cast requires BOOTSTRAP_URL to be an https URL; a plain http URL throws
            // ClassCastException, which the general handler catches.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The same limit applies to both connecting and reading. Either one expiring throws
            // SocketTimeoutException, which is handled below by setting code 105.
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            // getOutputStream already opens the connection and sends the body, so the connect()
            // call after it has no further effect.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            try {

                // If reading the status throws an IOException, it is read once more. A second
                // failure propagates to the outer handlers, leaving responseCode at 0.
                responseCode = connection.getResponseCode();
            } catch (IOException ex) {
                responseCode = connection.getResponseCode();
            }

            StringBuffer buffer = new StringBuffer();
            BufferedInputStream inputStream = null;
            // Only a 200 reads the normal stream. Any other status reads the error stream, so a
            // server error body still reaches the callback in responseBody.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(connection.getInputStream());
            } else {
                inputStream = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine drops line terminators, so the body is the lines concatenated. Whitespace
            // between JSON tokens is not needed, so parsing is unaffected.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            responseBody = buffer.toString();

            Log.v("timeee doInBackground", String.valueOf(System.currentTimeMillis() - timeStart));
            Log.v("status", "status: " + responseCode);
            Log.v("InitializeAppResponse", "length: " + responseBody.length());
            // For a non-200 reply, the body is kept for the callback, but no preferences or tables
            // are changed.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            long timeStartjasonloop = System.currentTimeMillis();
            if (responseBody.equals("")) {
                return null;
            }

            long timeStartJason = System.currentTimeMillis();
            JSONObject json = new JSONObject(responseBody);
            // The run proceeds only when "status" exists and is not JSON null. Its actual value is
            // not examined.
            if (json.isNull("status")) {
                return null;
            }

            // A non-null "url" ends the run here after saving the version, the url and the "k"
            // entry. Auth, user data and all tables stay as they were. If "version" is missing,
            // getString throws before commit, so nothing from this block is saved.
            if (!json.isNull("url")) {


                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.MOBILE_VERSION_KEY, json.getString("version"));
                editor.putString(AppConfig.MOBILE_URL_KEY, json.getString("url"));
                editor.putString("k", "k");
                editor.commit();
                return null;
            }


            // One editor collects every session value and commits once, further down. A required
            // key such as auth, user, msisdn, the three intervals, link_code or is_update that is
            // missing makes getString throw into the general handler before that commit, so none
            // of these writes are saved.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("auth", json.getString("auth"));
            Log.v("auth initialize", "received");
            editor.putString("user", json.getString("user"));
            Log.v("user", "" + json.getString("user"));
            editor.putString("msisdn", json.getString("msisdn"));
            Log.v("msisdn sharedpref", json.getString("msisdn"));
            // The locally read app version is stored here, not a value taken from the reply.
            editor.putString("device_appversion", packageName);
            Log.v("device_appversion", "" + packageName);
            editor.putString("bundles_interval", json.getString("bundles_interval"));
            Log.v("bundles_interval", "" + json.getString("bundles_interval"));
            editor.putString("services_interval", json.getString("services_interval"));
            Log.v("services_interval", "" + json.getString("services_interval"));
            editor.putString("refresh_interval", json.getString("refresh_interval"));
            Log.v("refresh_interval", "" + json.getString("refresh_interval"));
            editor.putString("link_code", json.getString("link_code"));
            Log.v("link_device sharedpref", "" + json.getString("link_code"));
            // Optional keys are guarded with isNull and skipped when absent or null. Unguarded
            // keys are required.
            if (!json.isNull("referral_code")) {
                editor.putString("referral_code", json.getString("referral_code"));
                Log.v("referral_code sharedpref", json.getString("referral_code"));
            }
            editor.putString("is_update", json.getString("is_update"));
            Log.v("is_update sharedpref", "" + json.getString("is_update"));
            // The balance is stored only when STATUS_ON is not "1". getInt accepts a number or a
            // numeric string and truncates, so a user_balance of 12.7 or "12.7" is stored as "12".
            // A non-numeric value throws.
            if (!AppConfig.STATUS_ON.equals("1")) {
                editor.putString("balance", String.valueOf(json.getInt("user_balance")));
                Log.v("user_balance", "" + json.getString("user_balance"));
            }
            // When "modules" is present, its four preview and package flags are required, while
            // Login_Streak and Mobile_Money are optional.
            if (!json.isNull("modules")) {
                JSONObject modules = json.getJSONObject("modules");
                String VodPackages = modules.getString("VOD_Packages");
                editor.putString(AppConfig.VOD_PACKAGES_KEY, VodPackages);
                Log.v("VOD_Packages", "" + VodPackages);
                String MultilayerServices = modules.getString("Multilayer_Services");
                editor.putString(AppConfig.MULTILAYER_SERVICES_KEY, MultilayerServices);
                Log.v("Multilayer_Services", "" + MultilayerServices);
                String LivePreview = modules.getString("Preview_Live_Channel");
                editor.putString(AppConfig.LIVE_PREVIEW_KEY, LivePreview);
                Log.v("Preview_Live_Channel", "" + LivePreview);
                String VodPreview = modules.getString("Preview_Vod");
                editor.putString(AppConfig.VOD_PREVIEW_KEY, VodPreview);
                Log.v("Preview_Vod", "" + VodPreview);
                if (!modules.isNull("Login_Streak")) {
                    editor.putString(AppConfig.LOYALTY_STREAK_KEY, modules.getString("Login_Streak"));
                    Log.v("LoginStreakModule", "" + modules.getString("Login_Streak"));
                }
                if (!modules.isNull("Mobile_Money")) {
                    editor.putString(AppConfig.MOBILE_MONEY_KEY, modules.getString("Mobile_Money"));
                    editor.putString(AppConfig.MOBILE_MONEY_KEY, modules.getString("Mobile_Money"));
                    Log.v("MobileMoney", "" + modules.getString("Mobile_Money"));
                }
            }
            if (!json.isNull("login_counter")) {
                editor.putString(AppConfig.LOGIN_COUNTER_KEY, json.getString("login_counter"));
                Log.v("login_counter", "" + json.getString("login_counter"));
            }
            if (!json.isNull("is_test")) {
                editor.putString(AppConfig.IS_TEST_KEY, json.getString("is_test"));
                Log.v("ApliTVIsTest", "" + json.getString("is_test"));
            }
            // A missing or null store_link falls back to AppConfig.APK_DOWNLOAD_URL. Likewise,
            // items_interval falls back to "10".
            if (!json.isNull("store_link")) {
                editor.putString(AppConfig.STORE_LINK_KEY, json.getString("store_link"));
                Log.v("StoreLinkPref", "" + json.getString("store_link"));
            } else {
                editor.putString(AppConfig.STORE_LINK_KEY, AppConfig.APK_DOWNLOAD_URL);
            }
            if (!json.isNull("items_interval")) {
                editor.putString(AppConfig.ITEMS_INTERVAL_KEY, json.getString("items_interval"));
                Log.v("items_interval", "" + json.getString("items_interval"));
            } else {
                editor.putString(AppConfig.ITEMS_INTERVAL_KEY, "10");
            }

            // These six status values are reset to "0" on every run that gets this far.
            editor.putString(AppConfig.CHANNELS_STATUS_KEY, "0");
            editor.putString(AppConfig.BUNDLES_STATUS_KEY, "0");

            editor.putString(AppConfig.MOVIE_STATUS_KEY, "0");
            editor.putString(AppConfig.SERIES_STATUS_KEY, "0");
            editor.putString(AppConfig.CLIPS_STATUS_KEY, "0");
            editor.putString(AppConfig.PLAYS_STATUS_KEY, "0");

            // commit writes synchronously on this background thread. It happens before any table
            // is rebuilt, so the preferences stay saved even if a later section throws.
            editor.commit();


            Log.v("timeee Jason Time", String.valueOf(System.currentTimeMillis() - timeStartJason));

            long timeinsertBundles = System.currentTimeMillis();
            // "bundles" is required. If it is missing, the exception occurs before the bundle
            // tables are opened, so they keep their previous contents.
            JSONArray bundles = json.getJSONArray("bundles");

            BundleDao bundleDao = new BundleDao(context);
            BundlePriceDao bundlePriceDao = new BundlePriceDao(context);
            bundleDao.open();
            bundlePriceDao.open();
            // Both bundle tables are emptied first, so afterwards they hold only the bundles from
            // this reply.
            bundleDao.deleteAll();
            bundlePriceDao.deleteAll();

            for (int i = 0; i < bundles.length(); i++) {
                // Each bundle has its own try, so a malformed entry is logged and skipped while
                // the loop continues. The bundle row is inserted before its prices are parsed, so
                // a bundle with bad prices keeps its row plus any prices inserted before the
                // failure.
                try {
                    BundleInfo b = new BundleInfo();
                    b.id = bundles.getJSONObject(i).getString("bundle_id");
                    b.name = bundles.getJSONObject(i).getString("bundle_name");
                    b.description = bundles.getJSONObject(i).getString("bundle_description");
                    b.logo = bundles.getJSONObject(i).getString("logo");
                    b.status = bundles.getJSONObject(i).getString("status");
                    b.fromSearch = "0";
                    b.isHotnew = bundles.getJSONObject(i).getString("is_hotnew");
                    b.logoBig = bundles.getJSONObject(i).getString("logo_big");
                    b.isApproved = bundles.getJSONObject(i).getString("is_approved");

                    bundleDao.insertBundle(b);

                    JSONArray prices = bundles.getJSONObject(i).getJSONArray("prices");
                    // The table was already emptied above, so this only has an effect when the
                    // same bundle_id appears twice. For example, with two entries for id "7", the
                    // second entry's prices replace the first's.
                    bundlePriceDao.deleteByBundleId(b.id);
                    for (int bi = 0; bi < prices.length(); bi++) {
                        BundlePrice bp = new BundlePrice();
                        bp.balance = prices.getJSONObject(bi).getString("balance");
                        bp.duration = prices.getJSONObject(bi).getString("duration");
                        bp.disconnectTime = prices.getJSONObject(bi).getString("disconnect_time");
                        bp.planModel = prices.getJSONObject(bi).getString("plan_model");
                        bp.oldBalance = prices.getJSONObject(bi).getString("old_balance");
                        // double_play and one_time are assigned only when present and non-null.
                        // Otherwise the field keeps the BundlePrice default.
                        if (!prices.getJSONObject(bi).isNull("double_play")) {
                            bp.doublePlay = prices.getJSONObject(bi).getString("double_play");
                        }

                        if (!prices.getJSONObject(bi).isNull("one_time")) {
                            bp.oneTime = prices.getJSONObject(bi).getString("one_time");
                        }
                        // This ties the price row to its bundle, so prices can be looked up per
                        // bundle.
                        bp.bundleId = b.id;

                        bundlePriceDao.insertPrice(bp);
                    }
                } catch (Exception e) {
                    Log.v("SQLITE INSERT BUNDLES", "" + e.getMessage());
                }
            }
            bundlePriceDao.close();
            bundleDao.close();

            Log.v("timeee timeinsertBundlessss", String.valueOf(System.currentTimeMillis() - timeinsertBundles));


            long timeinsertServices = System.currentTimeMillis();
            JSONArray jservices;
            ServicesDao servicesDatabase = new ServicesDao(context);

            ServicesPricesStore servicesPricesStore = new ServicesPricesStore(context);
            servicesPricesStore.open();
            servicesDatabase.open();
            // Services, service prices and videos are cleared before "services" is read. If that
            // key is missing, the run ends in the general handler with these tables empty, while
            // the bundles are already refreshed.
            servicesDatabase.clearServices();
            servicesPricesStore.clearServicePrices();

            VideoDatabase videoDB = new VideoDatabase(context);
            videoDB.open();
            videoDB.deleteAllVideos();

            // Services, their videos and their prices are collected in memory and written in three
            // batch calls after the loop, instead of one insert per item.
            ArrayList<ServiceInfo> servicesList = new ArrayList<>();
            ArrayList<VideoInfo> videosChannelsList = new ArrayList<>();
            ArrayList<ServiceItem> pricesList = new ArrayList<>();

            jservices = json.getJSONArray("services");

            for (int i = 0; i < jservices.length(); i++) {
                try {
                    ServiceInfo service = new ServiceInfo();
                    service.id = jservices.getJSONObject(i).getString("service_id");
                    service.name = jservices.getJSONObject(i).getString("service_name");
                    service.description = jservices.getJSONObject(i).getString("service_description");
                    service.type = jservices.getJSONObject(i).getString("service_type");
                    service.logo = jservices.getJSONObject(i).getString("logo");
                    service.isPpm = jservices.getJSONObject(i).getString("is_ppm");
                    service.isPpv = jservices.getJSONObject(i).getString("is_ppv");
                    service.isFree = jservices.getJSONObject(i).getString("is_free");
                    service.status = jservices.getJSONObject(i).getString("status");
                    service.favId = jservices.getJSONObject(i).getString("fav_id");
                    service.isFav = jservices.getJSONObject(i).getString("is_fav");
                    service.logoBig = jservices.getJSONObject(i).getString("logo_big");
                    if (!jservices.getJSONObject(i).isNull("service_price")) {
                        service.price = jservices.getJSONObject(i).getString("service_price");
                    }
                    if (!jservices.getJSONObject(i).isNull("is_bookmark")) {
                        service.isBookmark = jservices.getJSONObject(i).getString("is_bookmark");
                    }
                    service.link = "";
                    service.isMovie = jservices.getJSONObject(i).getString("is_movie");
                    service.isOwnership = jservices.getJSONObject(i).getString("is_ownership");
                    service.fromSearch = "0";
                    service.isHotnew = jservices.getJSONObject(i).getString("is_hotnew");
                    service.isVideosParent = jservices.getJSONObject(i).getString("is_videos_parent");
                    service.serviceCategorie = jservices.getJSONObject(i).getString("service_categorie");
                    // The service is added before its videos and prices are parsed. A failure
                    // later in the same entry keeps the service, along with whatever videos and
                    // prices were already added.
                    servicesList.add(service);
                    // The videos array is optional per service. When it is absent or null, the
                    // service simply has no video rows.
                    if (!jservices.getJSONObject(i).isNull("videos")) {
                        JSONArray videos = jservices.getJSONObject(i).getJSONArray("videos");
                        for (int vi = 0; vi < videos.length(); vi++) {
                            VideoInfo video = new VideoInfo();
                            video.videoId = videos.getJSONObject(vi).getString("video_id");
                            video.videoName = videos.getJSONObject(vi).getString("video_name");
                            video.videoTitle = videos.getJSONObject(vi).getString("video_title");
                            video.videoDescription = videos.getJSONObject(vi).getString("video_description");
                            video.videoDuration = videos.getJSONObject(vi).getString("video_duration");
                            video.logo = videos.getJSONObject(vi).getString("logo");
                            video.videoPrice = videos.getJSONObject(vi).getString("video_price");
                            video.status = videos.getJSONObject(vi).getString("status");
                            video.videoTrailer = videos.getJSONObject(vi).getString("video_trailer");
                            video.isTrailer = videos.getJSONObject(vi).getString("is_trailer");
                            video.isHotnew = videos.getJSONObject(vi).getString("is_hotnew");
                            video.oldVideoPrice = videos.getJSONObject(vi).getString("old_video_price");
                            if (!videos.getJSONObject(vi).isNull("pk_id")) {
                                video.pkId = videos.getJSONObject(vi).getString("pk_id");
                            }
                            if (!videos.getJSONObject(vi).isNull("is_movie")) {
                                video.isMovie = videos.getJSONObject(vi).getString("is_movie");
                            }
                            if (!videos.getJSONObject(vi).isNull("is_bookmark")) {
                                video.isBookmark = videos.getJSONObject(vi).getString("is_bookmark");
                            }
                            if (!videos.getJSONObject(vi).isNull("fav_id")) {
                                video.favId = videos.getJSONObject(vi).getString("fav_id");
                            }
                            if (!videos.getJSONObject(vi).isNull("is_fav")) {
                                video.isFav = videos.getJSONObject(vi).getString("is_fav");
                            }
                            video.logoBig = videos.getJSONObject(vi).getString("logo_big");
                            video.rating = videos.getJSONObject(vi).getString("rating");
                            video.duration = videos.getJSONObject(vi).getString("duration");
                            // Each video carries its parent service id, so the videos stay grouped
                            // by service after the batch insert.
                            video.serviceId = service.id;
                            video.fromSearch = "0";
                            videosChannelsList.add(video);
                            videoDB.getVideoById(video.videoId + "_" + video.serviceId);
                        }
                    }
                    // "prices" is required per service. If it is missing, the catch below logs it
                    // and the service is kept without prices.
                    JSONArray prices = jservices.getJSONObject(i).getJSONArray("prices");
                    for (int pi = 0; pi < prices.length(); pi++) {
                        ServiceItem plan = new ServiceItem();
                        plan.serviceId = service.id;
                        plan.balance = prices.getJSONObject(pi).getString("balance");
                        plan.duration = prices.getJSONObject(pi).getString("duration");
                        plan.disconnectTime = prices.getJSONObject(pi).getString("disconnect_time");
                        plan.planModel = prices.getJSONObject(pi).getString("plan_model");
                        plan.oldBalance = prices.getJSONObject(pi).getString("old_balance");
                        if (!prices.getJSONObject(pi).isNull("one_time")) {
                            plan.oneTime = prices.getJSONObject(pi).getString("one_time");
                        }

                        pricesList.add(plan);
                    }
                } catch (Exception e) {
                    Log.v("SQLITE INSERT SERVICESssss", "" + e.getMessage());
                }
            }

            // The batch writes happen only here, after every service has been parsed. An exception
            // thrown by one of these calls skips the later sections and saveRefreshTime.
            servicesDatabase.replaceServices(servicesList);
            videoDB.insertVideos(videosChannelsList);
            servicesPricesStore.replaceServicePrices(pricesList);
            videoDB.close();
            servicesPricesStore.close();
            servicesDatabase.close();

            Log.v("timeee servicevidTime", String.valueOf(System.currentTimeMillis() - timeinsertServices));

            long Bundleser = System.currentTimeMillis();
            // Each element is a bundle_id and service_id pair. A malformed pair is logged and
            // skipped, and the valid pairs are saved together by saveAll.
            JSONArray jBundleServices = json.getJSONArray("bundle_services");

            BundleServiceDao bundleServiceDao = new BundleServiceDao(context);
            bundleServiceDao.open();
            bundleServiceDao.deleteAll();

            ArrayList<BundleEntry> bundleServiceArrayList = new ArrayList<>();
            for (int i = 0; i < jBundleServices.length(); i++) {
                try {
                    BundleEntry b = new BundleEntry();
                    b.bundleId = jBundleServices.getJSONObject(i).getString("bundle_id");
                    b.serviceId = jBundleServices.getJSONObject(i).getString("service_id");
                    bundleServiceArrayList.add(b);

                } catch (Exception e) {
                    Log.v("INSERT BUNDLES SERVICES", "" + e.getMessage());
                }
            }
            bundleServiceDao.saveAll(bundleServiceArrayList);
            bundleServiceDao.close();

            Log.v("timeee BundlesServices", String.valueOf(System.currentTimeMillis() - Bundleser));

            long Playlist = System.currentTimeMillis();
            JSONArray jPlaylist = json.getJSONArray("playlist");

            PlaylistStore playlistStore = new PlaylistStore(context);
            playlistStore.open();
            // Unlike services, playlist entries are written one at a time as they are parsed,
            // after the table is cleared.
            playlistStore.clearPlaylist();

            for (int i = 0; i < jPlaylist.length(); i++) {
                try {
                    Channel b = new Channel();
                    b.serviceId = jPlaylist.getJSONObject(i).getString("service_id");
                    b.serviceName = jPlaylist.getJSONObject(i).getString("service_name");

                    b.url = jPlaylist.getJSONObject(i).getString("url");
                    b.logo = jPlaylist.getJSONObject(i).getString("logo");

                    playlistStore.replacePlaylistItem(b);

                } catch (Exception e) {
                    Log.v("SQLITE INSERT Playlist", "" + e.getMessage());
                }
            }
            playlistStore.close();
            Log.v("timeee Playlist", String.valueOf(System.currentTimeMillis() - Playlist));


            // "menu" is required. The server's "order" value is stored as text in orderNb without
            // being converted to a number.
            JSONArray jMenu = json.getJSONArray("menu");
            MenuStore mnu = new MenuStore(context);
            mnu.open();
            mnu.clearMenu();
            for (int i = 0; i < jMenu.length(); i++) {
                try {
                    MenuItem2 m = new MenuItem2();
                    m.id = jMenu.getJSONObject(i).getString("id");
                    m.name = jMenu.getJSONObject(i).getString("name");
                    m.logo = jMenu.getJSONObject(i).getString("logo");
                    m.orderNb = jMenu.getJSONObject(i).getString("order");
                    m.mobileLogo = jMenu.getJSONObject(i).getString("mobile_logo");
                    m.mobileColor = jMenu.getJSONObject(i).getString("mobile_color");
                    mnu.insertMenuItem(m);
                    Log.v("Initialize ", m.name + " " + m.orderNb + " " + m.mobileLogo + " " + m.mobileColor + " ");
                } catch (Exception e) {
                    Log.v("SQLITE INSERT MENU", "" + e.getMessage());
                }
            }
            mnu.close();

            long timeinsertPackages = System.currentTimeMillis();
            // The three package stores are opened and emptied together. They are then refilled
            // first with the packages available for sale and then with the user's purchased
            // packages.
            VodPackageDao pkgDao = new VodPackageDao(context);
            VodPackageTypeDao pkgTypeDao = new VodPackageTypeDao(context);
            VodPackagesVideosStore pkgVideoStore = new VodPackagesVideosStore(context);

            pkgDao.open();
            pkgTypeDao.open();
            pkgVideoStore.open();

            pkgDao.deleteAll();
            pkgTypeDao.deleteAll();
            pkgVideoStore.clearVodPackageVideos();

            ArrayList<Object> vodPackages = new ArrayList<>();

            // Both package arrays are optional. When one is absent or null, its rows are simply
            // not recreated in the cleared tables.
            if (!json.isNull("vod_packages")) {
                JSONArray vPackages = json.getJSONArray("vod_packages");
                for (int i = 0; i < vPackages.length(); i++) {
                    try {
                        JSONObject p = vPackages.getJSONObject(i);
                        PackageItem pk = new PackageItem();
                        pk.packageId = p.getString("pkg_id");
                        // Available packages have no user purchase, so packageUserId and
                        // purchaseDate are "" and isPurchased is "0". A missing one_time value
                        // becomes "0".
                        pk.packageUserId = "";
                        pk.price = p.getString("pkg_price");
                        if (!p.isNull("pkg_label")) {
                            pk.label = p.getString("pkg_label");
                        }
                        pk.isPurchased = "0";
                        pk.purchaseDate = "";
                        pk.duration = p.getString("pkg_duration");
                        if (!p.isNull("one_time")) {
                            pk.oneTime = p.getString("one_time");
                        } else {
                            pk.oneTime = "0";
                        }

                        // The package row is inserted before its types are parsed. A bad type
                        // entry therefore keeps the package along with the types inserted before
                        // it.
                        pkgDao.insert(pk);

                        JSONArray types = p.getJSONArray("types");
                        for (int t = 0; t < types.length(); t++) {
                            JSONObject type = types.getJSONObject(t);
                            PackageTypeModel typeRec = new PackageTypeModel();
                            typeRec.packageId = pk.packageId;
                            typeRec.type = type.getString("video_type_id");
                            // For unpurchased packages, vodRemaining is left "" and only the
                            // package quantity from pkg_quantity is kept.
                            typeRec.vodRemaining = "";
                            typeRec.vodQuantity = type.getString("pkg_quantity");
                            pkgTypeDao.insert(typeRec);
                        }
                    } catch (Exception e) {
                        Log.v("SQLITE INSERT Packages", e.getMessage());
                    }
                }
            }

            // Purchased entries reference the package through pkg_id_fk and are marked isPurchased
            // "1". purchaseDate is set only when pkg_usr_created is non-null.
            if (!json.isNull("vod_purchased_packages")) {
                JSONArray vPackages = json.getJSONArray("vod_purchased_packages");
                for (int i = 0; i < vPackages.length(); i++) {
                    try {
                        JSONObject p = vPackages.getJSONObject(i);

                        PackageItem pk = new PackageItem();
                        pk.packageId = p.getString("pkg_id_fk");
                        pk.packageUserId = p.getString("pkg_usr_id");
                        pk.price = p.getString("pkg_usr_price");
                        pk.isPurchased = "1";
                        if (!p.isNull("pkg_usr_created")) {
                            pk.purchaseDate = p.getString("pkg_usr_created");
                        }
                        pk.duration = p.getString("pkg_usr_duration");
                        if (!p.isNull("one_time")) {
                            pk.oneTime = p.getString("one_time");
                        } else {
                            pk.oneTime = "0";
                        }

                        pkgDao.insert(pk);

                        JSONArray types = p.getJSONArray("types");
                        for (int t = 0; t < types.length(); t++) {
                            JSONObject type = types.getJSONObject(t);
                            PackageTypeModel typeRec = new PackageTypeModel();
                            typeRec.packageId = pk.packageId;
                            // Purchased type rows also carry packageUserId. This keeps two
                            // purchases of the same package apart, for example package "3" bought
                            // twice with pkg_usr_id "10" and "11".
                            typeRec.packageUserId = pk.packageUserId;
                            typeRec.type = type.getString("usr_video_type_id");
                            typeRec.vodRemaining = type.getString("usr_type_remaining");
                            typeRec.vodQuantity = type.getString("usr_type_quantity");
                            pkgTypeDao.insert(typeRec);
                        }

                        // has() is true even when VOD holds JSON null. In that case getJSONArray
                        // throws and the catch logs it, leaving the package and type rows already
                        // inserted.
                        if (p.has("VOD")) {
                            JSONArray videos = p.getJSONArray("VOD");
                            for (int v = 0; v < videos.length(); v++) {
                                JSONObject video = videos.getJSONObject(v);
                                PackageModel pVideo = new PackageModel();
                                // Video rows link to the individual purchase through
                                // packageUserId, not to the package id.
                                pVideo.packageUserId = pk.packageUserId;
                                pVideo.videoId = video.getString("video_id_fk");
                                pkgVideoStore.replaceVodPackageVideo(pVideo);
                            }
                        }
                    } catch (Exception e) {
                        Log.v("SQLITE INSERT Packages", e.getMessage());
                    }
                }
            }

            pkgVideoStore.close();
            pkgTypeDao.close();
            pkgDao.close();

            Log.v("timeee Packages TIme", String.valueOf(System.currentTimeMillis() - timeinsertPackages));

            // The refresh time is saved only when every section has completed without an exception
            // escaping to the handlers below.
            AppUtils.saveRefreshTime(context);

            Log.v("timeee splash", String.valueOf(System.currentTimeMillis() - timeStartjasonloop));

            return null;
        } catch (java.net.SocketTimeoutException e) {
            responseCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + responseCode);
            return null;
        } catch (Exception e) {
            hadError = true;
            Log.v("RefreshService Async", "" + e.getMessage());
            return null;
        }
    }

    /**
     * Runs on the main thread after doInBackground returns, reading the fields that the background
     * thread wrote.
     */
    @Override
    protected void onPostExecute(Void result) {
        callback.onResult(taskName, responseCode, responseBody);
        Log.v("onPostExecute", "onPostExecute");
    }
}
