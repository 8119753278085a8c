/*
 * Posts a bootstrap request on a background thread, identifying the client either by the stored
 * auth token or, when there is none, by the device's wlan0 MAC address. On a 200 JSON reply that
 * has a status field, it stores session and module settings in shared preferences. It then
 * rebuilds local tables for live services with their prices and videos, the playlist, and VOD
 * packages. A reply that carries a url only stores version and url and stops there. doInBackground
 * sets responseCode and responseBody, and onPostExecute hands them with TAG to the StatusCallback
 * on the UI thread.
 */
package com.telrilio.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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
import model.PackageModel;
import model.PackageTypeModel;

/**
 * The String parameters are read by position: the first one is the language sent with every
 * request. There is no progress type and no result value; outcomes go through the fields and the
 * listener.
 */
public class RefreshTask2 extends AsyncTask<String, Void, Void> {

	/**
	 * Stays "" when an exception happens before the reply is read, and is passed to the listener
	 * unchanged either way.
	 */
	String responseBody = "";
	/**
	 * Stays 0 when no response code was obtained, for example when opening the connection throws.
	 */
	int responseCode = 0;
	/**
	 * Set only by the outer catch; a failing service, playlist or package record is logged and
	 * skipped without setting it.
	 */
	public boolean failed = false;
	/**
	 * Sent as the first argument of onResult, so a shared listener can tell which task reported.
	 */
	public static String TAG = "ChannelsPullToRefresh";
	Context context;
	StatusCallback listener;
	/**
	 * Read for the auth token and test flag, and written with the values the server returns.
	 */
	SharedPreferences prefs;

	public RefreshTask2(Context context, StatusCallback listener) {
		this.context = context;
		this.listener = listener;
		// Opened in the constructor, so on the thread that creates the task, before execute.
		this.prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Every branch reads states[0], so executing with no argument throws
	 * ArrayIndexOutOfBoundsException; the outer catch turns that into failed = true with
	 * responseCode 0.
	 */
	@Override
	protected Void doInBackground(String... states) {

		try {

			// An empty token means no session yet, and selects the device-identity branch below.
			String auth = prefs.getString("auth", "");

			String device_version = "" + AppUtils.getPackageInfo(context).versionName;
			String systemVertion = android.os.Build.VERSION.RELEASE;

			if (device_version == null) {
				device_version = "" + AppUtils.getPackageInfo(context).versionName;
			}
			Log.v("app version", "" + device_version);

			URL url = new URL(AppConfig.BOOTSTRAP_URL);

			// LinkedHashMap keeps insertion order, so the form fields go out in the order they are
			// put, with is_login always first.
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("is_login", "0");

			if (!auth.equals("")) {
				// Both token branches send language, auth and is_test; they differ only in naming
				// the version field device_appversion or device_version.
				if (AppConfig.STATUS_ON.equals("1")) {
					params.put("language", states[0]);
					Log.v("language", "" + states[0]);
					params.put("auth", auth);
					params.put("device_appversion", device_version);
					Log.v("device version in", "" + device_version);

					String istest_pref = this.prefs.getString(AppConfig.IS_TEST_KEY, "");
					params.put("is_test", "" + istest_pref);
				} else {
					params.put("language", states[0]);
					Log.v("auth language", "" + states[0]);
					params.put("auth", auth);
					params.put("device_version", device_version);
					Log.v("device version", "" + device_version);
					params.put("is_test", "" + this.prefs.getString(AppConfig.IS_TEST_KEY, ""));
				}
			} else {
				// Extract device Mac Address
				String mac = "";

				// If the MAC lookup throws, the error is logged and the request still goes out
				// with an empty username and device_id.
				try {
					mac = AppUtils.getMacAddress("wlan0");

				} catch (Exception e) {
					Log.v("get device id", "" + e.getMessage());
				}

				// Without a token, the MAC is sent as both username and device_id, and device_type
				// is always "Mobile".
				params.put("language", states[0]);
				params.put("username", mac);
				params.put("device_id", mac);
				params.put("device_type", "Mobile");
				params.put("device_version", device_version);
				params.put("is_test", "" + this.prefs.getString(AppConfig.IS_TEST_KEY, ""));

				Log.v("auth language", "" + states[0]);
				Log.v("username", "" + mac);
				Log.v("device id", "" + mac);
				Log.v("type", "Mobile");
				Log.v("version number", "" + device_version);
				Log.v("is_test", "" + this.prefs.getString(AppConfig.IS_TEST_KEY, ""));
			}

			// Builds a form-encoded body by URL-encoding each key and value in UTF-8 and joining
			// pairs with '&'; for example is_login "0" then language "en" gives
			// "is_login=0&language=en".
			StringBuilder postData = new StringBuilder();
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (postData.length() != 0) {
					postData.append('&');
				}
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			byte[] postDataBytes = postData.toString().getBytes("UTF-8");

			// The cast needs BOOTSTRAP_URL to be an https URL; otherwise a ClassCastException
			// reaches the outer catch and sets failed.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			// The same READ_TIMEOUT value limits both connecting and each read.
			conn.setConnectTimeout(AppConfig.READ_TIMEOUT);
			conn.setReadTimeout(AppConfig.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// setDoOutput(true) has to come before getOutputStream, and the body is written before
			// the response code is requested.
			conn.getOutputStream().write(postDataBytes);

			conn.connect();
			// Blocks until the status line arrives; the code is kept in the field even if parsing
			// fails later.
			responseCode = conn.getResponseCode();
			InputStream in;
			StringBuffer sb = new StringBuffer();

			// A non-200 reply is read from the error stream, so the listener still receives the
			// server's body text.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = new BufferedInputStream(conn.getInputStream());
			} else {
				in = new BufferedInputStream(conn.getErrorStream());
			}

			// read the result from this input stream

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			// readLine strips line breaks, so a multi-line body is joined without separators.
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			responseBody = sb.toString();
			Log.v("status", "status: " + responseCode);
			Log.v("llll", "" + responseBody);

			// Only a 200 with a non-empty body is parsed; any other reply leaves preferences and
			// tables untouched. A body that is not valid JSON throws here, so failed is set while
			// responseCode stays 200.
			if (responseCode == HttpURLConnection.HTTP_OK && !responseBody.equals("")) {
				JSONObject Jobject = new JSONObject(responseBody);
				// isNull is true both for an absent key and for JSON null, so a reply without
				// status skips all storage without setting failed.
				if (!Jobject.isNull("status")) {
					// A url in the reply stores only version and url, then returns. Auth, tables
					// and refresh time are left as they were, and a missing version throws before
					// commit.
					if (!Jobject.isNull("url")) {
						Editor editor = this.prefs.edit();
						editor.putString(AppConfig.MOBILE_VERSION_KEY, Jobject.getString("version"));
						editor.putString(AppConfig.MOBILE_URL_KEY, Jobject.getString("url"));
						editor.putString("k", "k");
						editor.commit();
						return null;
					}

					// auth, user, msisdn and the three interval keys are required; if any is
					// missing, getString throws before commit, none of these edits are saved, and
					// failed is set.
					Editor editor = this.prefs.edit();

					editor.putString("auth", Jobject.getString("auth"));

					editor.putString("user", Jobject.getString("user"));
					Log.v("user", "" + Jobject.getString("user"));

					editor.putString("msisdn", Jobject.getString("msisdn"));
					Log.v("msisdn sharedpref", Jobject.getString("msisdn"));

					editor.putString("bundles_interval", Jobject.getString("bundles_interval"));
					Log.v("bundles_interval", "" + Jobject.getString("bundles_interval"));

					editor.putString("services_interval", Jobject.getString("services_interval"));
					Log.v("services_interval", Jobject.getString("services_interval"));

					editor.putString("refresh_interval", Jobject.getString("refresh_interval"));
					Log.v("refresh_interval", "" + Jobject.getString("refresh_interval"));

					// user_balance is read with getInt, which accepts numbers and numeric strings;
					// for example 12.7 truncates to 12 and is stored as "12".
					if (!AppConfig.STATUS_ON.equals("1")) {
						editor.putString("balance", String.valueOf(Jobject.getInt("user_balance")));
						Log.v("user_balance", "" + Jobject.getString("user_balance"));
					}

					// Inside modules, the four keys VOD_Packages, Multilayer_Services,
					// Preview_Live_Channel and Preview_Vod are required; Login_Streak and
					// Mobile_Money are stored only when present.
					if (!Jobject.isNull("modules")) {
						JSONObject modules = Jobject.getJSONObject("modules");

						String vod_packages_status = modules.getString("VOD_Packages");
						editor.putString(AppConfig.VOD_PACKAGES_KEY, vod_packages_status);
						Log.v("VOD_Packages", "" + vod_packages_status);

						String Multilayer_Services = modules.getString("Multilayer_Services");
						editor.putString(AppConfig.MULTILAYER_SERVICES_KEY, Multilayer_Services);
						Log.v("Multilayer_Services", "" + Multilayer_Services);

						String Preview_Live_Channel = modules.getString("Preview_Live_Channel");
						editor.putString(AppConfig.LIVE_PREVIEW_KEY, Preview_Live_Channel);
						Log.v("Preview_Live_Channel", "" + Preview_Live_Channel);

						String Preview_Vod = modules.getString("Preview_Vod");
						editor.putString(AppConfig.VOD_PREVIEW_KEY, Preview_Vod);
						Log.v("Preview_Vod", "" + Preview_Vod);

						if (!modules.isNull("Login_Streak")) {
							editor.putString(AppConfig.LOYALTY_STREAK_KEY, modules.getString("Login_Streak"));
							Log.v("LoginStreakModule", "" + modules.getString("Login_Streak"));
						}
						
						if (!modules.isNull("Mobile_Money")) {
							editor.putString(AppConfig.MOBILE_MONEY_KEY, modules.getString("Mobile_Money"));
							Log.v("MobileMoney", "" + modules.getString("Mobile_Money"));
						}

					}

					if (!Jobject.isNull("login_counter")) {
						editor.putString(AppConfig.LOGIN_COUNTER_KEY, Jobject.getString("login_counter"));
						Log.v("login_counter", "" + Jobject.getString("login_counter"));
					}

					if (!Jobject.isNull("is_test")) {
						editor.putString(AppConfig.IS_TEST_KEY, Jobject.getString("is_test"));
						Log.v("ApliTVIsTest", "" + Jobject.getString("is_test"));
					}

					if (!Jobject.isNull("referral_code")) {
						editor.putString("referral_code", Jobject.getString("referral_code"));
						Log.v("referral_code sharedpref", Jobject.getString("referral_code"));
					}

					if (!Jobject.isNull("store_link")) {
						editor.putString(AppConfig.STORE_LINK_KEY, Jobject.getString("store_link"));
						Log.v("StoreLinkPref", "" + Jobject.getString("store_link"));
					}

					// When items_interval is absent or null, "10" is stored instead.
					if (!Jobject.isNull("items_interval")) {
						editor.putString(AppConfig.ITEMS_INTERVAL_KEY, Jobject.getString("items_interval"));
						Log.v("items_interval", "" + Jobject.getString("items_interval"));
					} else {
						editor.putString(AppConfig.ITEMS_INTERVAL_KEY, "10");
					}

					// Reset to "0" on every reply that reaches this point.
					editor.putString(AppConfig.CHANNELS_STATUS_KEY, "0");

					// Preferences are committed synchronously before the table work, so they are
					// kept even if a later step throws.
					editor.commit();

					// Live prices and services are deleted before the services array is read; if
					// that array is missing, the tables stay empty and the outer catch sets
					// failed.
					ServicesDao services_database = new ServicesDao(context);
					ServicesPricesStore table_services_prices = new ServicesPricesStore(
							context);
					table_services_prices.open();
					services_database.open();
					table_services_prices.deleteLiveServicePrices();
					services_database.deleteLiveServices();
					
					
					

					// Each service is handled in its own try. A bad record is logged and skipped,
					// but rows already written for it, such as the service row, stay stored.
					JSONArray jsonarray_service = Jobject.getJSONArray("services");
					for (int i = 0; i < jsonarray_service.length(); i++) {

						try {
							JSONObject object_channel = jsonarray_service.getJSONObject(i);
							// Services of any other type are skipped entirely, with no rows,
							// prices or videos.
							if (object_channel.getString("service_type").equals("live")) {
								model.ServiceInfo service_info = new model.ServiceInfo();
								service_info.id = object_channel.getString("service_id");
								service_info.name = object_channel.getString("service_name");
								service_info.description = object_channel.getString("service_description");
								service_info.type = object_channel.getString("service_type");
								service_info.logo = object_channel.getString("logo");
								service_info.isPpm = object_channel.getString("is_ppm");
								service_info.isPpv = object_channel.getString("is_ppv");
								service_info.isFree = object_channel.getString("is_free");
								service_info.status = object_channel.getString("status");
								service_info.favId = object_channel.getString("fav_id");
								service_info.isFav = object_channel.getString("is_fav");
								service_info.logoBig = object_channel.getString("logo_big");

								// Optional fields keep the model's default when the key is absent
								// or null.
								if (!object_channel.isNull("service_price")) {
									service_info.price = object_channel.getString("service_price");
								}

								if (!object_channel.isNull("is_bookmark")) {
									service_info.isBookmark = object_channel.getString("is_bookmark");
								}
								// link is always stored empty and fromSearch "0" for services
								// loaded by this refresh.
								service_info.link = "";

								service_info.isMovie = object_channel.getString("is_movie");
								service_info.isOwnership = object_channel.getString("is_ownership");
								service_info.fromSearch = "0";
								service_info.isHotnew = object_channel.getString("is_hotnew");
								service_info.isVideosParent = object_channel
										.getString("is_videos_parent");
								service_info.serviceCategorie = object_channel
										.getString("service_categorie");

								services_database.replaceService(service_info);

								// prices is required for a live service; each price row is tied to
								// the service through service_info.id.
								JSONArray jsonarray_prices = object_channel.getJSONArray("prices");
								for (int j = 0; j < jsonarray_prices.length(); j++) {

									JSONObject object_price = jsonarray_prices.getJSONObject(j);

									model.ServiceItem services = new model.ServiceItem();

									services.serviceId = service_info.id;
									services.balance = object_price.getString("balance");
									services.duration = object_price.getString("duration");
									services.disconnectTime = object_price.getString("disconnect_time");
									services.planModel = object_price.getString("plan_model");
									services.oldBalance = object_price.getString("old_balance");
									if (!jsonarray_prices.getJSONObject(j).isNull("one_time")) {
										services.oneTime = jsonarray_prices.getJSONObject(j).getString("one_time");
									}

									table_services_prices.replaceServicePrice(services);
								}

								// Video deletion runs only for live services in this reply, so
								// only those services' video rows are targeted before the
								// reinsert.
								VideoDatabase table_videos = new VideoDatabase(context);
								table_videos.open();
								table_videos.deleteByService(service_info.id);

								// videos is optional; without it, the service ends with no video
								// rows after the delete above.
								if (!object_channel.isNull("videos")) {
									JSONArray jsonarray_videos = object_channel.getJSONArray("videos");
									for (int k = 0; k < jsonarray_videos.length(); k++) {
										JSONObject object_videos = jsonarray_videos.getJSONObject(k);
										model.VideoInfo video_info = new model.VideoInfo();

										video_info.videoId = object_videos.getString("video_id");
										video_info.videoName = object_videos.getString("video_name");
										video_info.videoTitle = object_videos.getString("video_title");
										video_info.videoDescription = object_videos.getString("video_description");
										video_info.videoDuration = object_videos.getString("video_duration");
										video_info.logo = object_videos.getString("logo");
										video_info.videoPrice = object_videos.getString("video_price");
										video_info.status = object_videos.getString("status");
										video_info.videoTrailer = object_videos.getString("video_trailer");
										video_info.isTrailer = object_videos.getString("is_trailer");
										video_info.isHotnew = object_videos.getString("is_hotnew");

										video_info.oldVideoPrice = object_videos.getString("old_video_price");

										if (!object_videos.isNull("pk_id")) {
											video_info.pkId = object_videos.getString("pk_id");
										}
										
										if (!object_videos.isNull("is_bookmark")) {
											video_info.isBookmark = object_videos.getString("is_bookmark");
										}
										if (!object_videos.isNull("is_movie")) {
											video_info.isMovie = object_videos.getString("is_movie");
										}
										
										if (!object_videos.isNull("fav_id")) {
											video_info.favId = object_videos.getString("fav_id");
										}
										if (!object_videos.isNull("is_fav")) {
											video_info.isFav = object_videos.getString("is_fav");
										}

										video_info.logoBig = object_videos.getString("logo_big");
										video_info.rating = object_videos.getString("rating");
										video_info.duration = object_videos.getString("duration");
										video_info.fromSearch = "0";
										table_videos.insertVideo(video_info);
									}
								}

								table_videos.close();
							}

						}

						catch (Exception e) {
							Log.v("SQLITE INSERT SERVICES", "" + e.getMessage());

						}
					}
					table_services_prices.close();
					services_database.close();
					
					
					
					
					//Playlist Channels
					JSONArray jsonarray = Jobject.getJSONArray("playlist");

					PlaylistStore table_channels = new PlaylistStore(context);
					table_channels.open();
					// The playlist is cleared once, then each entry is stored in its own try, so a
					// malformed entry is logged and skipped.
					table_channels.clearPlaylist();
					for (int i = 0; i < jsonarray.length(); i++) {

						try {
							model.Channel channel_object = new model.Channel();
							channel_object.serviceId = jsonarray.getJSONObject(i).getString("service_id");
							channel_object.serviceName = jsonarray.getJSONObject(i).getString("service_name");
							channel_object.url = jsonarray.getJSONObject(i).getString("url");
							channel_object.logo = jsonarray.getJSONObject(i).getString("logo");

							table_channels.replacePlaylistItem(channel_object);
						}

						catch (Exception e) {
							Log.v("SQLITE INSERT Playlist", "" + e.getMessage());
						}
					}
					table_channels.close();

					
					
					
					
					//VOD Packages
					VodPackageDao vod_packages_database = new VodPackageDao(context);
					VodPackageTypeDao vod_package_types_database = new VodPackageTypeDao(context);
					VodPackagesVideosStore vod_packages_videos_database = new VodPackagesVideosStore(context);
					
					// All three VOD tables are emptied before either package array is read, so a
					// reply without both arrays leaves them empty.
					vod_packages_database.open();
					vod_package_types_database.open();
					vod_packages_videos_database.open();
					
					vod_packages_database.deleteAll();
					vod_package_types_database.deleteAll();
					vod_packages_videos_database.clearVodPackageVideos();
					
					List<PackageItem> vod_packages = new ArrayList<model.PackageItem>();
					
					// Available packages are stored with isPurchased "0", an empty user package
					// id, and oneTime "0" when absent.
					if (!Jobject.isNull("vod_packages")) {
						JSONArray vod_packages_array = Jobject.getJSONArray("vod_packages");
						for (int i = 0; i < vod_packages_array.length(); i++) {

							try {
								JSONObject vod_package = vod_packages_array.getJSONObject(i);
								PackageItem vod_package_object = new PackageItem();

								vod_package_object.packageId = vod_package.getString("pkg_id");
								vod_package_object.packageUserId = "";
								vod_package_object.price = vod_package.getString("pkg_price");
								
								if (!vod_package.isNull("pkg_label")) {
									vod_package_object.label = vod_package.getString("pkg_label");
								}
								vod_package_object.isPurchased = "0";
								vod_package_object.purchaseDate = "";
								vod_package_object.duration = vod_package.getString("pkg_duration");
								
								if (!vod_package.isNull("one_time")) {
									vod_package_object.oneTime = vod_package.getString("one_time");
								}
								else {
									vod_package_object.oneTime = "0";
								}

								vod_packages_database.insert(vod_package_object);
								
								// types is required; if it is missing, the package row is already
								// inserted but has no type rows.
								JSONArray package_types = vod_package.getJSONArray("types");
								for(int j=0 ; j < package_types.length() ; j++) {
									JSONObject type_object = package_types.getJSONObject(j);
									
									PackageTypeModel type_model = new PackageTypeModel();
									type_model.packageId = vod_package_object.packageId;
									type_model.type = type_object.getString("video_type_id");
									type_model.vodRemaining = "";
									type_model.vodQuantity = type_object.getString("pkg_quantity");
									
									vod_package_types_database.insert(type_model);
								}
								
								
							} catch (Exception e) {
								Log.v("SQLITE INSERT Packages", e.getMessage());
							}
						}
						
					}
					
					// Purchased packages use pkg_usr_id as packageUserId, which links their type
					// rows and video rows to this purchase.
					if (!Jobject.isNull("vod_purchased_packages")) {
						JSONArray vod_packages_array = Jobject.getJSONArray("vod_purchased_packages");
						for (int i = 0; i < vod_packages_array.length(); i++) {

							try {
								JSONObject vod_package = vod_packages_array.getJSONObject(i);
								PackageItem vod_package_object = new PackageItem();

								vod_package_object.packageId = vod_package.getString("pkg_id_fk");
								vod_package_object.packageUserId = vod_package.getString("pkg_usr_id");
								vod_package_object.price = vod_package.getString("pkg_usr_price");
								// Both available and purchased entries go into the same package
								// table; isPurchased is what tells them apart.
								vod_package_object.isPurchased = "1";
								
								if (!vod_package.isNull("pkg_usr_created")) {
									vod_package_object.purchaseDate = vod_package.getString("pkg_usr_created");
								}
								vod_package_object.duration = vod_package.getString("pkg_usr_duration");
								
								if (!vod_package.isNull("one_time")) {
									vod_package_object.oneTime = vod_package.getString("one_time");
								}
								else {
									vod_package_object.oneTime = "0";
								}

								vod_packages_database.insert(vod_package_object);
								
								JSONArray package_types = vod_package.getJSONArray("types");
								for(int j=0 ; j < package_types.length() ; j++) {
									JSONObject type_object = package_types.getJSONObject(j);
									
									PackageTypeModel type_model = new PackageTypeModel();
									type_model.packageId = vod_package_object.packageId;
									type_model.packageUserId = vod_package_object.packageUserId;
									type_model.type = type_object.getString("usr_video_type_id");
									type_model.vodRemaining = type_object.getString("usr_type_remaining");
									type_model.vodQuantity = type_object.getString("usr_type_quantity");
									
									vod_package_types_database.insert(type_model);
								}
								
								// has is also true for an explicit null, in which case
								// getJSONArray throws and the record's catch logs it after the
								// package and type rows were inserted.
								if (vod_package.has("VOD")) {
									JSONArray package_videos = vod_package.getJSONArray("VOD");
									for(int j=0 ; j < package_videos.length() ; j++) {
										JSONObject video_object = package_videos.getJSONObject(j);
										
										PackageModel videos_model = new PackageModel();
										videos_model.packageUserId = vod_package_object.packageUserId;
										videos_model.videoId = video_object.getString("video_id_fk");
										
										vod_packages_videos_database.replaceVodPackageVideo(videos_model);
									}
								}
								
								
							} catch (Exception e) {
								Log.v("SQLITE INSERT Packages", e.getMessage());
							}
						}
						
					}
					
					// The stores are closed in the reverse of the order they were opened.
					vod_packages_videos_database.close();
					vod_package_types_database.close();
					vod_packages_database.close();
					
					
					

					// SAVE REFRESH TIME
					AppUtils.saveRefreshTime(context);

				}

			}

		} catch (Exception e) {

			// Fields set before the failure keep their values, so the listener can get a real code
			// and body together with a failed task.
			failed = true;
			Log.v("RefreshService Async", "" + e.getMessage());

		}

		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground, including after a failure; listener must be
	 * non-null, and failed is not passed to it.
	 */
	@Override
	protected void onPostExecute(Void result) {
		listener.onResult(TAG, responseCode, responseBody);
		Log.v("onPostExecute", "onPostExecute");
	}

	

}
