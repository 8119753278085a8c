package com.telrilio.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.VodPackagesVideosStore;

import com.telrilio.servercalls.PackageRecord;
import com.telrilio.servercalls.PackageTypeRecord;
import com.telrilio.servercalls.PackageVideoRecord;
import com.telrilio.servercalls.PlanRecord;
import com.telrilio.servercalls.PlaylistEntry;
import com.telrilio.servercalls.ServiceRecord;
import com.telrilio.servercalls.VideoRecord;

/**
 * Pulls the bootstrap data for one VOD section and stores it in preferences and the local
 * databases. It runs in the background and reports the HTTP result to a StatusCallback on the main
 * thread.
 */
public class RefreshTask extends AsyncTask<String, Void, Void> {

    Context context;
    SharedPreferences prefs;
    StatusCallback callback;

    /**
     * These stay 0 and "" when the request never gets a response, and they are what onPostExecute
     * passes on.
     */
    int responseCode = 0;
    String responseBody = "";

    public static String logTag = "VODPullToRefresh";

    /**
     * Set only by the outer catch. It is public so the caller can check it after the task has
     * finished.
     */
    public boolean failed = false;

    public RefreshTask(Context context, StatusCallback callback) {
        this.context = context;
        this.callback = callback;
        // All stored values go to the private preferences file named by AppConfig.PREFS_NAME.
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // params[0] is the section selector and params[1] the language. Fewer than two params
            // throws, and the outer catch then sets failed.
            String extra = params[0];
            String auth = prefs.getString("auth", "");

            // Concatenating with "" turns a null versionName into the text "null", so versionName
            // is never null from here on.
            String versionName = "" + AppUtils.getPackageInfo2(context).versionName;

            String deviceVersion = android.os.Build.VERSION.RELEASE;
            String url = AppConfig.BOOTSTRAP_URL;

            if (versionName == null) {
                versionName = "" + AppUtils.getPackageInfo2(context).versionName;
            }
            Log.v("app version", "" + versionName);
            URL uri = new URL(url);
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("is_login", "0");

            // An empty stored "auth" means no session yet. In that case the device is identified
            // by the wlan0 MAC address, sent as both username and device_id.
            if (!auth.equals("")) {
                // Both auth branches send the same fields, except that the version goes under
                // "device_appversion" when STATUS_ON is "1" and under "device_version" otherwise.
                if (AppConfig.STATUS_ON.equals("1")) {
                    parameters.put("language", params[1]);
                    Log.v("auth language", "" + params[1]);
                    parameters.put("auth", auth);
                    Log.v("auth initialize", "<hidden>");
                    parameters.put("device_appversion", versionName);
                    Log.v("device version in", "" + versionName);
                    parameters.put("is_test", "" + prefs.getString(AppConfig.IS_TEST_KEY, ""));
                } else {
                    parameters.put("language", params[1]);
                    Log.v("auth language", "" + params[1]);
                    parameters.put("auth", auth);
                    Log.v("auth", "<hidden>");
                    parameters.put("device_version", versionName);
                    Log.v("device version", "" + versionName);
                    parameters.put("is_test", "" + prefs.getString(AppConfig.IS_TEST_KEY, ""));
                }
            } else {
                String username = "";
                // If reading the MAC address fails, username stays "" and the request is still
                // sent with empty username and device_id.
                try {
                    username = AppUtils.getMacAddress("wlan0");
                } catch (Exception ex) {
                    Log.v("get device id", ex.getMessage());
                }
                parameters.put("language", params[1]);
                Log.v("language", "" + params[1]);
                parameters.put("username", username);
                parameters.put("device_id", username);
                parameters.put("device_type", "Mobile");
                parameters.put("device_version", versionName);
                parameters.put("is_test", "" + prefs.getString(AppConfig.IS_TEST_KEY, ""));
                Log.v("username", "" + username);
                Log.v("device id", "" + username);
                Log.v("type", "Mobile");
                Log.v("version number", "" + versionName);
                Log.v("is_test", "" + prefs.getString(AppConfig.IS_TEST_KEY, ""));
            }
            final StringBuilder postData = new StringBuilder();
            // The LinkedHashMap keeps the insertion order, so the form fields are sent in the
            // order they were put. Keys and values are URL-encoded as UTF-8, and String.valueOf
            // turns a null value into the text "null".
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            HttpsURLConnection connection = (HttpsURLConnection) uri.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The form body is written before connect(). Writing to the output stream already
            // opens the connection, so the later connect() call has no further effect.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            responseCode = connection.getResponseCode();
            StringBuffer bufferContent = new StringBuffer();
            BufferedInputStream buffer;
            // For non-200 codes the body is read from getErrorStream, so error text from the
            // server reaches the callback too.
            if (responseCode == 200) {
                buffer = new BufferedInputStream(connection.getInputStream());
            } else {
                buffer = new BufferedInputStream(connection.getErrorStream());
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(buffer));
            String line;
            while ((line = br.readLine()) != null) {
                bufferContent.append(line);
            }
            responseBody = bufferContent.toString();
            Log.v("status", "status: " + responseCode);
            Log.v("llll", "" + responseBody);
            JSONObject result;
            // Only an HTTP 200 with a non-empty body is parsed. An error body is still kept in
            // responseBody and handed to the callback.
            if (responseCode == 200 && !responseBody.equals("")) {
                result = new JSONObject(responseBody);
                SharedPreferences.Editor ed;
                // A response without "status" is ignored: nothing is stored and the refresh time
                // is not saved. Only a non-null "status" leads to either the update branch or the
                // full data branch.
                if (!result.isNull("status")) {
                    // A non-null "url" marks an update response. Only the version, url and "k" are
                    // saved here; services, playlists and packages stay untouched, and the refresh
                    // time is not saved.
                    if (!result.isNull("url")) {
                        ed = prefs.edit();
                        ed.putString(AppConfig.MOBILE_VERSION_KEY, result.getString("version"));
                        ed.putString(AppConfig.MOBILE_URL_KEY, result.getString("url"));
                        ed.putString("k", "k");
                        ed.commit();
                    } else {
                        ed = prefs.edit();
                        ed.putString("auth", result.getString("auth"));
                        Log.v("auth initialize", "<hidden>");
                        ed.putString("user", result.getString("user"));
                        Log.v("user", "" + result.getString("user"));
                        ed.putString("msisdn", result.getString("msisdn"));
                        Log.v("msisdn sharedpref", "" + result.getString("msisdn"));
                        ed.putString("bundles_interval", result.getString("bundles_interval"));
                        Log.v("bundles_interval", "" + result.getString("bundles_interval"));
                        ed.putString("services_interval", result.getString("services_interval"));
                        Log.v("services_interval", "" + result.getString("services_interval"));
                        ed.putString("refresh_interval", result.getString("refresh_interval"));
                        Log.v("refresh_interval", "" + result.getString("refresh_interval"));
                        // The balance is read with getInt, so a non-numeric "user_balance" throws.
                        // That drops the whole refresh into the outer catch before commit, and
                        // none of these preferences are saved.
                        if (!AppConfig.STATUS_ON.equals("1")) {
                            ed.putString("balance", String.valueOf(result.getInt("user_balance")));
                            Log.v("user_balance", "" + result.getString("user_balance"));
                        }

                        // The four module flags are read with getString and are required whenever
                        // "modules" is present. Login_Streak and Mobile_Money are optional.
                        if (!result.isNull("modules")) {
                            JSONObject modules = result.getJSONObject("modules");
                            String vodPackages = modules.getString("VOD_Packages");
                            ed.putString(AppConfig.VOD_PACKAGES_KEY, vodPackages);
                            Log.v("VOD_Packages", "" + vodPackages);
                            String multiLayerServices = modules.getString("Multilayer_Services");
                            ed.putString(AppConfig.MULTILAYER_SERVICES_KEY, multiLayerServices);
                            Log.v("Multilayer_Services", "" + multiLayerServices);
                            String livePreview = modules.getString("Preview_Live_Channel");
                            ed.putString(AppConfig.LIVE_PREVIEW_KEY, livePreview);
                            Log.v("Preview_Live_Channel", "" + livePreview);
                            String vodPreview = modules.getString("Preview_Vod");
                            ed.putString(AppConfig.VOD_PREVIEW_KEY, vodPreview);
                            Log.v("Preview_Vod", "" + vodPreview);
                            if (!modules.isNull("Login_Streak")) {
                                ed.putString(AppConfig.LOYALTY_STREAK_KEY, modules.getString("Login_Streak"));
                                Log.v("LoginStreakModule", "" + modules.getString("Login_Streak"));
                            }
                            if (!modules.isNull("Mobile_Money")) {
                                ed.putString(AppConfig.MOBILE_MONEY_KEY, modules.getString("Mobile_Money"));
                                Log.v("MobileMoney", "" + modules.getString("Mobile_Money"));
                            }
                        }
                        if (!result.isNull("login_counter")) {
                            ed.putString(AppConfig.LOGIN_COUNTER_KEY, result.getString("login_counter"));
                            Log.v("login_counter", "" + result.getString("login_counter"));
                        }
                        if (!result.isNull("is_test")) {
                            ed.putString(AppConfig.IS_TEST_KEY, result.getString("is_test"));
                            Log.v("ApliTVIsTest", "" + result.getString("is_test"));
                        }
                        if (!result.isNull("referral_code")) {
                            ed.putString("referral_code", result.getString("referral_code"));
                            Log.v("referral_code sharedpref", "" + result.getString("referral_code"));
                        }
                        if (!result.isNull("store_link")) {
                            ed.putString(AppConfig.STORE_LINK_KEY, result.getString("store_link"));
                            Log.v("StoreLinkPref", "" + result.getString("store_link"));
                        }

                        if (!result.isNull("items_interval")) {
                            ed.putString(AppConfig.ITEMS_INTERVAL_KEY, result.getString("items_interval"));
                            Log.v("items_interval", "" + result.getString("items_interval"));
                        } else {
                            // Without "items_interval" the value falls back to "10", so the key is
                            // always written on a full refresh.
                            ed.putString(AppConfig.ITEMS_INTERVAL_KEY, "10");
                        }

                        // The first param selects which section's status key is reset to "0": "0"
                        // clips, "1" movies, "2" series, "3" plays. Any other value resets none of
                        // them, and the same value filters services by "is_movie" below.
                        if (extra.equals("0")) {
                            ed.putString(AppConfig.CLIPS_STATUS_KEY, "0");
                        }
                        if (extra.equals("1")) {
                            ed.putString(AppConfig.MOVIE_STATUS_KEY, "0");
                        }
                        if (extra.equals("2")) {
                            ed.putString(AppConfig.SERIES_STATUS_KEY, "0");
                        }
                        if (extra.equals("3")) {
                            ed.putString(AppConfig.PLAYS_STATUS_KEY, "0");
                        }

                        // Preferences are committed before any database work starts. A later
                        // failure in services, playlist or packages therefore still leaves the new
                        // auth, intervals and section status in place.
                        ed.commit();
                        ServiceDatabase serviceDB = new ServiceDatabase(context);
                        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(context);

                        servicesPricesStore.b();
                        serviceDB.b();

                        servicesPricesStore.f(extra);
                        serviceDB.i(extra);
                        JSONArray services = result.getJSONArray("services");
                        for (int i = 0; i < services.length(); i++) {
                            // Each service is parsed inside its own try, so a missing key or a
                            // failed insert drops only that service and the loop goes on. If the
                            // error is thrown after serviceDB.k(serv), the service row is already
                            // stored while its prices or videos are only partly written.
                            try {
                                JSONObject channel = services.getJSONObject(i);
                                if (!channel.getString("service_type").equals("vod"))
                                    continue;
                                // Only services whose "is_movie" string equals the first param are
                                // stored, so one run refreshes a single section. Services of any
                                // other type than "vod" were skipped on the line above.
                                if (channel.getString("is_movie").equals(extra)) {
                                    ServiceRecord serv = new ServiceRecord();
                                    serv.a = channel.getString("service_id");
                                    serv.b = channel.getString("service_name");
                                    serv.c = channel.getString("service_description");
                                    serv.d = channel.getString("service_type");
                                    serv.e = channel.getString("logo");
                                    serv.f = channel.getString("is_ppm");
                                    serv.g = channel.getString("is_ppv");
                                    serv.h = channel.getString("is_free");
                                    serv.i = channel.getString("status");
                                    serv.p = channel.getString("fav_id");
                                    serv.q = channel.getString("is_fav");
                                    serv.r = channel.getString("logo_big");
                                    if (!channel.isNull("service_price"))
                                        serv.j = channel.getString("service_price");
                                    if (!channel.isNull("is_bookmark")) {
                                        serv.v = channel.getString("is_bookmark");
                                    }
                                    serv.k = "";
                                    serv.l = channel.getString("is_movie");
                                    serv.m = channel.getString("is_ownership");
                                    serv.n = "0";
                                    serv.o = channel.getString("is_hotnew");
                                    serv.t = channel.getString("is_videos_parent");
                                    serv.s = channel.getString("service_categorie");

                                    serviceDB.k(serv);

                                    // "prices" is required here. If the key is absent, the
                                    // exception skips this service's prices and videos, but its
                                    // service row stays stored.
                                    JSONArray pricesArr = channel.getJSONArray("prices");
                                    for (int j = 0; j < pricesArr.length(); j++) {
                                        JSONObject price = pricesArr.getJSONObject(j);
                                        PlanRecord plan = new PlanRecord();
                                        plan.d = serv.a;
                                        plan.b = price.getString("balance");
                                        plan.a = price.getString("duration");
                                        plan.c = price.getString("disconnect_time");
                                        plan.e = price.getString("plan_model");
                                        plan.f = price.getString("old_balance");
                                        // "one_time" is optional. When it is null or absent,
                                        // plan.g keeps whatever default PlanRecord gives it.
                                        if (!pricesArr.getJSONObject(j).isNull("one_time"))
                                            plan.g = pricesArr.getJSONObject(j).getString("one_time");

                                        servicesPricesStore.g(plan);
                                    }
                                    // A new VideoDatabase is created for every matching service.
                                    // The service id is passed to d() before that service's videos
                                    // are inserted, and each video row carries the same id in
                                    // vi.h.
                                    VideoDatabase videoDB = new VideoDatabase(context);
                                    videoDB.b();
                                    videoDB.d(serv.a);
                                    if (!channel.isNull("videos")) {
                                        JSONArray videos = channel.getJSONArray("videos");
                                        for (int k = 0; k < videos.length(); k++) {
                                            JSONObject video = videos.getJSONObject(k);
                                            VideoRecord vi = new VideoRecord();
                                            vi.a = video.getString("video_id");
                                            vi.b = video.getString("video_name");
                                            vi.c = video.getString("video_title");
                                            vi.d = video.getString("video_description");
                                            vi.e = video.getString("video_duration");
                                            vi.f = video.getString("logo");
                                            vi.g = video.getString("video_price");
                                            vi.i = video.getString("status");
                                            vi.j = video.getString("video_trailer");
                                            vi.k = video.getString("is_trailer");
                                            vi.m = video.getString("is_hotnew");
                                            vi.s = video.getString("old_video_price");
                                            if (!video.isNull("pk_id"))
                                                vi.t = video.getString("pk_id");
                                            if (!video.isNull("is_movie"))
                                                vi.w = video.getString("is_movie");
                                            if (!video.isNull("is_bookmark"))
                                                vi.u = video.getString("is_bookmark");
                                            if (!video.isNull("fav_id"))
                                                vi.o = video.getString("fav_id");
                                            if (!video.isNull("is_fav"))
                                                vi.n = video.getString("is_fav");
                                            vi.p = video.getString("logo_big");
                                            vi.q = video.getString("rating");
                                            vi.r = video.getString("duration");
                                            vi.h = serv.a;
                                            vi.l = "0";

                                            videoDB.h(vi);
                                        }
                                    }
                                    videoDB.a();
                                }
                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                            }

                        }
                        servicesPricesStore.a();
                        serviceDB.a();
                        // "playlist" is required. If it is missing, the outer catch ends the task,
                        // so packages are not refreshed and the refresh time is not saved.
                        JSONArray playlist = result.getJSONArray("playlist");
                        PlaylistStore play = new PlaylistStore(context);
                        play.b();
                        play.c();
                        // Each playlist entry has its own try, so a bad entry is only logged and
                        // skipped.
                        for (int i = 0; i < playlist.length(); i++) {
                            try {
                                PlaylistEntry list = new PlaylistEntry();
                                list.a = playlist.getJSONObject(i).getString("service_id");
                                list.b = playlist.getJSONObject(i).getString("service_name");
                                list.d = playlist.getJSONObject(i).getString("url");
                                play.d(list);
                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Playlist", "" + ex.getMessage());
                            }
                        }
                        play.a();
                        VodPackageDao vp = new VodPackageDao(context);
                        VodPackageTypeDao vt = new VodPackageTypeDao(context);
                        VodPackagesVideosStore vpv = new VodPackagesVideosStore(context);
                        vp.b();
                        vt.b();
                        vpv.b();
                        vp.d();
                        vt.d();
                        vpv.c();
                        List<String> videosIDs = new ArrayList<>();
                        // Packages and purchased packages go into the same vp and vt stores.
                        // Offered packages are marked by e = "0" and an empty b; purchased ones by
                        // e = "1", with the user package id in b.
                        if (!result.isNull("vod_packages")) {
                            JSONArray vod_packages = result.getJSONArray("vod_packages");
                            for (int i = 0; i < vod_packages.length(); i++) {
                                try {
                                    JSONObject vod_package = vod_packages.getJSONObject(i);
                                    PackageRecord pg = new PackageRecord();
                                    pg.a = vod_package.getString("pkg_id");
                                    pg.b = "";
                                    pg.d = vod_package.getString("pkg_price");
                                    if (!vod_package.isNull("pkg_label"))
                                        pg.c = vod_package.getString("pkg_label");
                                    pg.e = "0";
                                    pg.f = "";
                                    pg.g = vod_package.getString("pkg_duration");
                                    // When "one_time" is absent, "0" is stored, so j is never left
                                    // unset for a package row.
                                    if (!vod_package.isNull("one_time"))
                                        pg.j = vod_package.getString("one_time");
                                    else
                                        pg.j = "0";
                                    vp.f(pg);
                                    JSONArray types = vod_package.getJSONArray("types");
                                    for (int j = 0; j < types.length(); j++) {
                                        JSONObject type = types.getJSONObject(j);
                                        PackageTypeRecord pt = new PackageTypeRecord();
                                        // Type rows point to their package through pt.a. For
                                        // offered packages pt.b stays unset and pt.e is empty,
                                        // because the remaining count exists only for purchased
                                        // ones.
                                        pt.a = pg.a;
                                        pt.c = type.getString("video_type_id");
                                        pt.e = "";
                                        pt.d = type.getString("pkg_quantity");
                                        vt.f(pt);
                                    }
                                } catch (Exception ex) {
                                    // Log.v is passed ex.getMessage() directly here, unlike the
                                    // other logs that prepend "". A null message from the
                                    // exception goes straight to the logger.
                                    Log.v("SQLITE INSERT Packages", ex.getMessage());
                                }
                            }
                        }
                        if (!result.isNull("vod_purchased_packages")) {
                            JSONArray vod_packages = result.getJSONArray("vod_purchased_packages");
                            for (int i = 0; i < vod_packages.length(); i++) {
                                try {
                                    JSONObject vod_package = vod_packages.getJSONObject(i);
                                    PackageRecord pg = new PackageRecord();
                                    pg.a = vod_package.getString("pkg_id_fk");
                                    pg.b = vod_package.getString("pkg_usr_id");
                                    pg.d = vod_package.getString("pkg_usr_price");
                                    pg.e = "1";
                                    if (!vod_package.isNull("pkg_usr_created"))
                                        pg.f = vod_package.getString("pkg_usr_created");
                                    pg.g = vod_package.getString("pkg_usr_duration");

                                    if (!vod_package.isNull("one_time"))
                                        pg.j = vod_package.getString("one_time");
                                    else
                                        pg.j = "0";

                                    vp.f(pg);
                                    JSONArray types = vod_package.getJSONArray("types");
                                    for (int j = 0; j < types.length(); j++) {
                                        JSONObject type = types.getJSONObject(j);
                                        PackageTypeRecord pt = new PackageTypeRecord();
                                        pt.a = pg.a;
                                        pt.b = pg.b;
                                        pt.c = type.getString("usr_video_type_id");
                                        pt.e = type.getString("usr_type_remaining");
                                        pt.d = type.getString("usr_type_quantity");
                                        vt.f(pt);
                                    }
                                    // The key "VOD" is checked with has(), not isNull(). A present
                                    // but JSON-null value would therefore reach getJSONArray and
                                    // throw, which skips the rest of that package.
                                    if (vod_package.has("VOD")) {
                                        JSONArray videos = vod_package.getJSONArray("VOD");
                                        for (int j = 0; j < videos.length(); j++) {
                                            JSONObject video = videos.getJSONObject(j);
                                            PackageVideoRecord pv = new PackageVideoRecord();
                                            // Package videos are keyed by the user package id
                                            // (pg.b), not by pkg_id_fk. Only purchased packages
                                            // produce rows in vpv.
                                            pv.a = pg.b;
                                            pv.b = video.getString("video_id_fk");
                                            vpv.d(pv);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT Packages", ex.getMessage());
                                }
                            }
                        }
                        vpv.a();
                        vt.a();
                        vp.a();
                        // The refresh time is saved only after every store in the full data branch
                        // has been reached. Individual items that failed inside their own try do
                        // not stop it.
                        AppUtils.saveRefreshTime(context);
                    }
                }
            }

        } catch (Exception e) {
            failed = true;
            Log.v("RefreshService Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The callback always runs, even when failed is true. It receives the tag, the last HTTP
        // code (0 if no response was read) and the raw body ("" if none was read).
        this.callback.onResult(logTag, responseCode, responseBody);
        Log.v("onPostExecute", "onPostExecute");
    }
}
