/*
 * Sends one form-encoded POST to the bootstrap URL on a background thread and uses the JSON reply
 * to rewrite the locally stored VOD data. doInBackground picks its request fields from the stored
 * auth value, reads the whole reply, and on a 200 reply with a "status" key either saves version
 * and url settings or saves account settings and then replaces services, prices, videos, playlist
 * and packages in the local stores. The responseCode and responseBody fields are filled on the
 * worker thread and then handed to the callback by onPostExecute on the main thread. Any exception
 * outside the per-item try blocks stops the work and sets failed, but the callback is still called
 * with whatever code and body were captured.
 */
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
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.VodPackagesVideosStore;

import model.PackageItem;
import model.PackageTypeModel;
import model.PackageModel;
import model.ServiceItem;
import model.Channel;
import model.ServiceInfo;
import model.VideoInfo;

/**
 * The String varargs carry the inputs: params[0] is the category selector used as extra and
 * params[1] is the language. Both must be present, because reading a missing index throws and
 * lands in the outer catch of doInBackground.
 */
public class RefreshTask extends AsyncTask<String, Void, Void> {

    /**
     * Used to open preferences and every local store, and to read the package info and MAC
     * address.
     */
    Context context;
    SharedPreferences prefs;
    /**
     * Receives the tag, status code and raw body once the task has finished.
     */
    StatusCallback callback;

    /**
     * Stays 0 when the task fails before getResponseCode returns, so a caller can tell that no
     * reply was read.
     */
    int responseCode = 0;
    /**
     * Holds the raw reply for any status. It stays empty when nothing was read.
     */
    String responseBody = "";

    /**
     * Sent as the first argument of the callback, so the receiver can tell which request produced
     * the result.
     */
    public static String logTag = "VODPullToRefresh";

    /**
     * Set to true only by the outer catch. An error inside one service, playlist entry or package
     * is logged and leaves this false.
     */
    public boolean failed = false;

    /**
     * The preferences file is opened once here. doInBackground reads auth and is_test from it and
     * writes the new settings back to the same file.
     */
    public RefreshTask(Context context, StatusCallback callback) {
        this.context = context;
        this.callback = callback;
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // extra takes part in four places: it picks which status key is reset, which stored
            // services and prices are deleted, which reply services are kept (by comparing with
            // is_movie), and it is the key for those deletes.
            String extra = params[0];
            // An empty auth value means no login has been stored yet. That selects the anonymous
            // branch, which identifies the device instead.
            String auth = prefs.getString("auth", "");

            String versionName = "" + AppUtils.getPackageInfo(context).versionName;

            String deviceVersion = android.os.Build.VERSION.RELEASE;
            String url = AppConfig.BOOTSTRAP_URL;

            if (versionName == null) {
                versionName = "" + AppUtils.getPackageInfo(context).versionName;
            }
            Log.v("app version", "" + versionName);
            URL uri = new URL(url);
            // A LinkedHashMap keeps insertion order, so the encoded body always begins with
            // is_login and then lists the other keys in the order they are put.
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("is_login", "0");

            // The two authenticated branches send the same fields. The only difference is the key
            // for the app version: device_appversion when AppConfig.STATUS_ON is "1", otherwise
            // device_version.
            if (!auth.equals("")) {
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
                // When no auth is stored, the wlan0 MAC address is sent as both username and
                // device_id. If the lookup throws, both stay empty and the request is still sent.
                String username = "";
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
            // Each key and value is URL-encoded as UTF-8 and the pairs are joined with '&', which
            // is added only before the second pair and later ones. For example, is_login=0 and
            // language=en give "is_login=0&language=en". String.valueOf turns a null value into
            // the text "null".
            final StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            // The cast assumes an https URL. With an http URL it throws ClassCastException, which
            // the outer catch handles.
            HttpsURLConnection connection = (HttpsURLConnection) uri.openConnection();
            // The read timeout value is used for both the connect and the read limit.
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // getOutputStream opens the connection itself, so the body is written before connect()
            // is called. connect() then has no further effect on an open connection.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            // This blocks until the status line arrives. The status decides which stream the body
            // is read from.
            responseCode = connection.getResponseCode();
            StringBuffer bufferContent = new StringBuffer();
            BufferedInputStream buffer;
            // Only a 200 status reads the normal input stream. For every other status the error
            // stream is used, so the callback still gets the error body text.
            if (responseCode == 200) {
                buffer = new BufferedInputStream(connection.getInputStream());
            } else {
                buffer = new BufferedInputStream(connection.getErrorStream());
            }
            // readLine removes line breaks, so a multi-line reply is joined into one string. This
            // does not change how the JSON is parsed.
            BufferedReader br = new BufferedReader(new InputStreamReader(buffer));
            String line;
            while ((line = br.readLine()) != null) {
                bufferContent.append(line);
            }
            responseBody = bufferContent.toString();
            Log.v("status", "status: " + responseCode);
            Log.v("llll", "" + responseBody);
            JSONObject result;
            // Only a non-empty 200 reply is parsed. Any other reply skips all local updates and
            // goes to the callback unchanged.
            if (responseCode == 200 && !responseBody.equals("")) {
                result = new JSONObject(responseBody);
                SharedPreferences.Editor ed;
                // Nothing is stored unless the reply has a non-null "status". A non-null "url"
                // then selects the version branch, and without it the full data refresh runs.
                if (!result.isNull("status")) {
                    // The version branch saves only the version, the url and the "k" entry. It
                    // does not touch any database and does not save the refresh time.
                    if (!result.isNull("url")) {
                        ed = prefs.edit();
                        ed.putString(AppConfig.MOBILE_VERSION_KEY, result.getString("version"));
                        ed.putString(AppConfig.MOBILE_URL_KEY, result.getString("url"));
                        ed.putString("k", "k");
                        ed.commit();
                    } else {
                        // Every preference write below is held in this editor until the commit
                        // further down. If a required key such as user or msisdn is missing,
                        // getString throws before that commit and none of these settings are
                        // saved.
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
                        // The balance is saved only when AppConfig.STATUS_ON is not "1". getInt
                        // throws if user_balance is not numeric, and that stops the whole refresh.
                        if (!AppConfig.STATUS_ON.equals("1")) {
                            ed.putString("balance", String.valueOf(result.getInt("user_balance")));
                            Log.v("user_balance", "" + result.getString("user_balance"));
                        }

                        // When modules is present, its four flags VOD_Packages,
                        // Multilayer_Services, Preview_Live_Channel and Preview_Vod are required.
                        // Login_Streak and Mobile_Money are saved only when they are non-null.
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

                        // If the reply has no items_interval, the value "10" is stored, so the key
                        // always exists after a successful refresh.
                        if (!result.isNull("items_interval")) {
                            ed.putString(AppConfig.ITEMS_INTERVAL_KEY, result.getString("items_interval"));
                            Log.v("items_interval", "" + result.getString("items_interval"));
                        } else {
                            ed.putString(AppConfig.ITEMS_INTERVAL_KEY, "10");
                        }

                        // Only the status key that matches extra is reset to "0", so extra "2"
                        // resets only SERIES_STATUS_KEY. A value outside "0" to "3" resets no key,
                        // but the rest of the refresh still runs.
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

                        // commit writes synchronously before any database work starts, so the new
                        // settings stay saved even if a later step throws.
                        ed.commit();
                        ServicesDao serviceDB = new ServicesDao(context);
                        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(context);

                        // Both stores must be open before the deletes. They stay open across the
                        // whole service loop and are closed after it.
                        servicesPricesStore.open();
                        serviceDB.open();

                        // Only the prices and services for the current extra are deleted. Other
                        // categories keep their rows, and this category is then rebuilt from the
                        // reply.
                        servicesPricesStore.deleteVodServicePrices(extra);
                        serviceDB.deleteVodServicesByMovie(extra);
                        // The services array is required. If it is missing, the exception goes to
                        // the outer catch after the deletes above have already run.
                        JSONArray services = result.getJSONArray("services");
                        for (int i = 0; i < services.length(); i++) {
                            // Each service is parsed inside its own try, so a missing key or a
                            // failed insert drops only that service and the loop goes on. If the
                            // error is thrown after serviceDB.replaceService(serv), the service
                            // row is already stored while its prices or videos are only partly
                            // written.
                            try {
                                JSONObject channel = services.getJSONObject(i);
                                // Reply services that are not "vod", or whose is_movie differs
                                // from extra, are skipped. For example, with extra "1" only vod
                                // services with is_movie "1" are stored.
                                if (!channel.getString("service_type").equals("vod"))
                                    continue;
                                if (channel.getString("is_movie").equals(extra)) {
                                    ServiceInfo serv = new ServiceInfo();
                                    serv.id = channel.getString("service_id");
                                    serv.name = channel.getString("service_name");
                                    serv.description = channel.getString("service_description");
                                    serv.type = channel.getString("service_type");
                                    serv.logo = channel.getString("logo");
                                    serv.isPpm = channel.getString("is_ppm");
                                    serv.isPpv = channel.getString("is_ppv");
                                    serv.isFree = channel.getString("is_free");
                                    serv.status = channel.getString("status");
                                    serv.favId = channel.getString("fav_id");
                                    serv.isFav = channel.getString("is_fav");
                                    serv.logoBig = channel.getString("logo_big");
                                    // service_price and is_bookmark are optional. When they are
                                    // null, the ServiceInfo fields keep their defaults.
                                    if (!channel.isNull("service_price"))
                                        serv.price = channel.getString("service_price");
                                    if (!channel.isNull("is_bookmark")) {
                                        serv.isBookmark = channel.getString("is_bookmark");
                                    }
                                    // link and fromSearch are set to fixed values and are not read
                                    // from the reply.
                                    serv.link = "";
                                    serv.isMovie = channel.getString("is_movie");
                                    serv.isOwnership = channel.getString("is_ownership");
                                    serv.fromSearch = "0";
                                    serv.isHotnew = channel.getString("is_hotnew");
                                    serv.isVideosParent = channel.getString("is_videos_parent");
                                    serv.serviceCategorie = channel.getString("service_categorie");

                                    serviceDB.replaceService(serv);

                                    // The prices array is required for each kept service. Every
                                    // entry becomes a ServiceItem linked to the service through
                                    // serv.id.
                                    JSONArray pricesArr = channel.getJSONArray("prices");
                                    for (int j = 0; j < pricesArr.length(); j++) {
                                        JSONObject price = pricesArr.getJSONObject(j);
                                        ServiceItem plan = new ServiceItem();
                                        plan.serviceId = serv.id;
                                        plan.balance = price.getString("balance");
                                        plan.duration = price.getString("duration");
                                        plan.disconnectTime = price.getString("disconnect_time");
                                        plan.planModel = price.getString("plan_model");
                                        plan.oldBalance = price.getString("old_balance");
                                        // "one_time" is optional. When it is null or absent,
                                        // plan.oneTime keeps whatever default ServiceItem gives it.
                                        if (!pricesArr.getJSONObject(j).isNull("one_time"))
                                            plan.oneTime = pricesArr.getJSONObject(j).getString("one_time");

                                        servicesPricesStore.replaceServicePrice(plan);
                                    }
                                    // A new VideoDatabase is created for every matching service.
                                    // The service id is passed to d() before that service's videos
                                    // are inserted, and each video row carries the same id in
                                    // vi.serviceId.
                                    VideoDatabase videoDB = new VideoDatabase(context);
                                    videoDB.open();
                                    // The stored videos of this service are deleted before the
                                    // reply's videos are inserted. A service whose "videos" is
                                    // null therefore ends up with no stored videos.
                                    videoDB.deleteByService(serv.id);
                                    if (!channel.isNull("videos")) {
                                        JSONArray videos = channel.getJSONArray("videos");
                                        for (int k = 0; k < videos.length(); k++) {
                                            JSONObject video = videos.getJSONObject(k);
                                            VideoInfo vi = new VideoInfo();
                                            vi.videoId = video.getString("video_id");
                                            vi.videoName = video.getString("video_name");
                                            vi.videoTitle = video.getString("video_title");
                                            vi.videoDescription = video.getString("video_description");
                                            vi.videoDuration = video.getString("video_duration");
                                            vi.logo = video.getString("logo");
                                            vi.videoPrice = video.getString("video_price");
                                            vi.status = video.getString("status");
                                            vi.videoTrailer = video.getString("video_trailer");
                                            vi.isTrailer = video.getString("is_trailer");
                                            vi.isHotnew = video.getString("is_hotnew");
                                            vi.oldVideoPrice = video.getString("old_video_price");
                                            // pk_id, is_movie, is_bookmark, fav_id and is_fav are
                                            // optional for each video. Every other key read here
                                            // is required, and a missing one drops the current
                                            // service at the catch below.
                                            if (!video.isNull("pk_id"))
                                                vi.pkId = video.getString("pk_id");
                                            if (!video.isNull("is_movie"))
                                                vi.isMovie = video.getString("is_movie");
                                            if (!video.isNull("is_bookmark"))
                                                vi.isBookmark = video.getString("is_bookmark");
                                            if (!video.isNull("fav_id"))
                                                vi.favId = video.getString("fav_id");
                                            if (!video.isNull("is_fav"))
                                                vi.isFav = video.getString("is_fav");
                                            vi.logoBig = video.getString("logo_big");
                                            vi.rating = video.getString("rating");
                                            vi.duration = video.getString("duration");
                                            vi.serviceId = serv.id;
                                            vi.fromSearch = "0";

                                            videoDB.insertVideo(vi);
                                        }
                                    }
                                    videoDB.close();
                                }
                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT SERVICES", "" + ex.getMessage());
                            }

                        }
                        // The price and service stores are closed only once, after every service
                        // has been handled.
                        servicesPricesStore.close();
                        serviceDB.close();
                        // The playlist array is required. The whole stored playlist is cleared and
                        // refilled, and each entry has its own try, so one bad entry is skipped
                        // without stopping the others.
                        JSONArray playlist = result.getJSONArray("playlist");
                        PlaylistStore play = new PlaylistStore(context);
                        play.open();
                        play.clearPlaylist();
                        for (int i = 0; i < playlist.length(); i++) {
                            try {
                                Channel list = new Channel();
                                list.serviceId = playlist.getJSONObject(i).getString("service_id");
                                list.serviceName = playlist.getJSONObject(i).getString("service_name");
                                list.url = playlist.getJSONObject(i).getString("url");
                                play.replacePlaylistItem(list);
                            } catch (Exception ex) {
                                Log.v("SQLITE INSERT Playlist", "" + ex.getMessage());
                            }
                        }
                        play.close();
                        // All three package stores are opened and then fully cleared, whatever
                        // extra is. The stored packages therefore reflect only this reply.
                        VodPackageDao vp = new VodPackageDao(context);
                        VodPackageTypeDao vt = new VodPackageTypeDao(context);
                        VodPackagesVideosStore vpv = new VodPackagesVideosStore(context);
                        vp.open();
                        vt.open();
                        vpv.open();
                        vp.deleteAll();
                        vt.deleteAll();
                        vpv.clearVodPackageVideos();
                        List<String> videosIDs = new ArrayList<>();
                        // Offered packages are stored with isPurchased "0" and no purchase data. A
                        // missing one_time is stored as "0".
                        if (!result.isNull("vod_packages")) {
                            JSONArray vod_packages = result.getJSONArray("vod_packages");
                            for (int i = 0; i < vod_packages.length(); i++) {
                                try {
                                    JSONObject vod_package = vod_packages.getJSONObject(i);
                                    PackageItem pg = new PackageItem();
                                    pg.packageId = vod_package.getString("pkg_id");
                                    pg.packageUserId = "";
                                    pg.price = vod_package.getString("pkg_price");
                                    if (!vod_package.isNull("pkg_label"))
                                        pg.label = vod_package.getString("pkg_label");
                                    pg.isPurchased = "0";
                                    pg.purchaseDate = "";
                                    pg.duration = vod_package.getString("pkg_duration");
                                    if (!vod_package.isNull("one_time"))
                                        pg.oneTime = vod_package.getString("one_time");
                                    else
                                        pg.oneTime = "0";
                                    // The package row is inserted before its types. If a type
                                    // entry throws, the package stays stored with only the types
                                    // read before the error.
                                    vp.insert(pg);
                                    JSONArray types = vod_package.getJSONArray("types");
                                    for (int j = 0; j < types.length(); j++) {
                                        JSONObject type = types.getJSONObject(j);
                                        PackageTypeModel pt = new PackageTypeModel();
                                        // Type rows point to their package through
                                        // pt.packageId. For offered packages pt.packageUserId
                                        // stays unset and pt.vodRemaining is empty, because the
                                        // remaining count exists only for purchased ones.
                                        pt.packageId = pg.packageId;
                                        pt.type = type.getString("video_type_id");
                                        pt.vodRemaining = "";
                                        pt.vodQuantity = type.getString("pkg_quantity");
                                        vt.insert(pt);
                                    }
                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT Packages", ex.getMessage());
                                }
                            }
                        }
                        // Purchased packages take their ids and price from the pkg_usr_* and
                        // pkg_id_fk keys and are marked isPurchased "1". They go into the same
                        // package and type stores as offered packages.
                        if (!result.isNull("vod_purchased_packages")) {
                            JSONArray vod_packages = result.getJSONArray("vod_purchased_packages");
                            for (int i = 0; i < vod_packages.length(); i++) {
                                try {
                                    JSONObject vod_package = vod_packages.getJSONObject(i);
                                    PackageItem pg = new PackageItem();
                                    pg.packageId = vod_package.getString("pkg_id_fk");
                                    pg.packageUserId = vod_package.getString("pkg_usr_id");
                                    pg.price = vod_package.getString("pkg_usr_price");
                                    pg.isPurchased = "1";
                                    if (!vod_package.isNull("pkg_usr_created"))
                                        pg.purchaseDate = vod_package.getString("pkg_usr_created");
                                    pg.duration = vod_package.getString("pkg_usr_duration");

                                    if (!vod_package.isNull("one_time"))
                                        pg.oneTime = vod_package.getString("one_time");
                                    else
                                        pg.oneTime = "0";

                                    vp.insert(pg);
                                    JSONArray types = vod_package.getJSONArray("types");
                                    for (int j = 0; j < types.length(); j++) {
                                        JSONObject type = types.getJSONObject(j);
                                        PackageTypeModel pt = new PackageTypeModel();
                                        pt.packageId = pg.packageId;
                                        pt.packageUserId = pg.packageUserId;
                                        // Purchased type rows carry both ids and the remaining
                                        // count from usr_type_remaining.
                                        pt.type = type.getString("usr_video_type_id");
                                        pt.vodRemaining = type.getString("usr_type_remaining");
                                        pt.vodQuantity = type.getString("usr_type_quantity");
                                        vt.insert(pt);
                                    }
                                    // The VOD list is optional. When it is absent, the purchased
                                    // package gets no rows in the package-video store.
                                    if (vod_package.has("VOD")) {
                                        JSONArray videos = vod_package.getJSONArray("VOD");
                                        for (int j = 0; j < videos.length(); j++) {
                                            JSONObject video = videos.getJSONObject(j);
                                            PackageModel pv = new PackageModel();
                                            // Package videos are keyed by the user package id
                                            // (pg.packageUserId), not by pkg_id_fk. Only purchased packages
                                            // produce rows in vpv.
                                            pv.packageUserId = pg.packageUserId;
                                            pv.videoId = video.getString("video_id_fk");
                                            vpv.replaceVodPackageVideo(pv);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.v("SQLITE INSERT Packages", ex.getMessage());
                                }
                            }
                        }
                        // The stores are closed in the reverse order of opening.
                        vpv.close();
                        vt.close();
                        vp.close();
                        // The refresh time is saved only at the end of the full refresh path. The
                        // version branch, non-200 replies and failures leave it unchanged.
                        AppUtils.saveRefreshTime(context);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception that reaches this catch ends the refresh at that point. Settings that
            // were already committed and store changes that were already written stay in place.
            failed = true;
            Log.v("RefreshService Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.callback.onResult(logTag, responseCode, responseBody);
        Log.v("onPostExecute", "onPostExecute");
    }
}
