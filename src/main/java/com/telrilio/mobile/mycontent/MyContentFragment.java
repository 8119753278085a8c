/*
 * Shows the user's purchased content as an expandable list grouped into bundles, channels, VOD
 * services, videos and packages, and lets the user change auto-renewal. On creation and on each
 * swipe-to-refresh, FetchContentTask posts the stored auth token to the profile endpoint, rewrites
 * the local device, owned-content, service, video, bundle and package tables from the response,
 * then calls refreshContentList. refreshContentList reads those tables back into groupItems and
 * contentMap and hands them to MyContentAdapter. onSwitchSelected sends a renewal request for one
 * order, and its result returns through onResult, which rebuilds the list locally; syncOrders
 * sends every stored order at once and refetches from the server on success. groupItems and
 * contentMap are cleared and refilled in place, so group positions and ids stay in step between
 * the adapter and the click handler.
 */
package com.telrilio.mobile.mycontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.OwnedContentStore;
import com.telrilio.database.OwnedDevicesStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.DisplayVODServiceDetails;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.ShopBundlesDetailsActivity;
import com.telrilio.mobile.ShopVODDetailsActivity;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringPairCallback;
import com.telrilio.servercalls.SubscriptionRenewTask;

import model.BundleInfo;
import model.BundlePrice;
import model.ContentGroup;
import model.DeviceInfo;
import model.OwnedContent;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback for both the renewal task (StatusCallback.onResult) and the per-order
 * switch (StringPairCallback.onSwitchSelected), so both kinds of event arrive at this fragment
 * instance.
 */
public class MyContentFragment extends Fragment implements StatusCallback,
		StringPairCallback {
	/**
	 * Server clock string from the last successful fetch, later parsed with the pattern yyyy-MM-dd
	 * HH:mm:ss for package expiry. It is static, so every instance shares it, and it keeps the
	 * previous value until a new response sets it.
	 */
	public static String currentServerTime = "";
	ExpandableListView expandableList;
	MyContentAdapter contentAdapter;
	/**
	 * Rows for each group, keyed by the group id string "0" to "4"; each row is an Object[]
	 * exactly as returned by the DAO queries.
	 */
	HashMap<String, ArrayList<Object[]>> contentMap = new HashMap<String, ArrayList<Object[]>>();
	/**
	 * Visible groups in display order. Only non-empty groups are added, so a position in this list
	 * is not the same as the group id.
	 */
	ArrayList<ContentGroup> groupItems = new ArrayList<ContentGroup>();
	SharedPreferences prefs;
	/**
	 * Set to each order id in a successful bulk renewal response in turn, so after the loop it
	 * holds the last one.
	 */
	String lastOrderId;
	/**
	 * True only while a swipe-triggered fetch is running; onPostExecute checks it to stop the
	 * spinner on every path that reaches the status checks.
	 */
	boolean refreshing = false;
	SwipeRefreshLayout refreshLayout;
	LinearLayout emptyLayout;
	/**
	 * Id text from the last clicked row. It is a bundle, service or video id depending on the
	 * group, and openLiveService reads it.
	 */
	String selectedServiceId = "";
	/**
	 * Set when a fetch completes and cleared by a renewal result; it decides whether
	 * refreshContentList expands every group afterwards.
	 */
	boolean contentFetched = false;
	String selectedValue;
	/**
	 * Animated during the first load and hidden at the start of onPostExecute, whatever the fetch
	 * outcome.
	 */
	ImageView loadingIcon;

	/**
	 * Starts a renewal request for one order with this fragment as the callback, so the result
	 * comes back through onResult. The task receives the order id first and the auto-renew flag
	 * second.
	 */
	@Override
	public void onSwitchSelected(String orderid, String autoRenew, String value) {
		selectedValue = value;
		new SubscriptionRenewTask(getActivity(),
				MyContentFragment.this).execute(new String[] { orderid,
				autoRenew });

		Log.v("OnSwitchSelected", "2");
	}

	/**
	 * Reacts only to results tagged with SubscriptionRenewTask.requestName. On 200 the order's
	 * renew flag is written to the local owned-content store and the list is rebuilt from local
	 * tables without a server round trip. On 401, 500 and 400 the adapter redraws from unchanged
	 * data and a dialog explains the failure. Other codes do nothing.
	 */
	@Override
	public void onResult(String requestName, int statusCode, String response) {
		if (requestName.equals(SubscriptionRenewTask.requestName)) {
			try {
				Log.v("Ontaskcomp", "ontaskcompleted");

				// Cleared before rebuilding so that refreshContentList does not expand every group
				// after a renewal change.
				contentFetched = false;
				// The body is parsed before the status is checked, so a body that is not JSON goes
				// straight to the catch and no dialog or redraw happens for any status.
				JSONObject jsonMainNode = new JSONObject(response);
				if (statusCode == 200) {
					Log.v("Status 200", "Status 200");
					Log.v("Status 200", "Status 200");
					// Only orderid and is_renew are filled in; updateRenewStatus receives this
					// partial object.
					OwnedContent oc = new OwnedContent();
					oc.orderId = jsonMainNode.getString("orderid");
					oc.isRenew = jsonMainNode.getString("is_renew");

					OwnedContentStore ocp = new OwnedContentStore(getActivity());
					ocp.open();
					ocp.updateRenewStatus(oc);
					// refreshContentList clears these collections again before rebuilding them
					// from the bundle, service, video and package tables.
					contentMap.clear();
					groupItems.clear();
					refreshContentList();
					ocp.close();
				} else if (statusCode == 401) {
					/** Unauthorized access */
					contentAdapter.notifyDataSetChanged();
					AppUtils.showRegistrationRedirectDialog(
							getActivity(),
							getResources().getString(R.string.failed),
							getResources().getString(
									R.string.unauthorized_access));

				} else if (statusCode == 500) {
					/** Server side error, so try later */
					contentAdapter.notifyDataSetChanged();
					AppUtils.showConfirmationDialogNoFinish(
							getActivity(),
							getResources().getString(R.string.server_issue),
							getResources().getString(R.string.please_try_again_later));
				} else if (statusCode == 400) {

					contentAdapter.notifyDataSetChanged();
					AppUtils.showConfirmationDialog(
							getActivity(),
							getResources().getString(
									R.string.autorenew_title_error),
							getResources().getString(
									R.string.autorenew_subtitle_error));

				}
			} catch (Exception e) {
				Log.e("profile Async", "Error!", e);
			}
		}
	}

	/**
	 * Rebuilds the grouped list from local tables only. Each of the five sources becomes a group
	 * only when its query returns rows, with fixed ids and order: "0" bundles, "1" live channels,
	 * "2" VOD services, "3" videos, "4" packages. For example, if only videos and packages exist,
	 * groupItems holds ids "3" and "4" at positions 0 and 1, and contentMap has just those two
	 * keys.
	 */
	void refreshContentList() {
		BundleDao bundleDao = new BundleDao(getActivity());
		ServicesDao servdb = new ServicesDao(getActivity());
		VideoDatabase videodb = new VideoDatabase(getActivity());
		VodPackageDao packagesDao = new VodPackageDao(getActivity());

		// All four stores are opened before any query and closed only after the last query, before
		// the adapter is updated.
		servdb.open();
		bundleDao.open();
		videodb.open();
		packagesDao.open();
		// Cleared here so callers don't have to; without it, repeated calls would append duplicate
		// groups.
		groupItems.clear();
		contentMap.clear();
		ArrayList<Object[]> bundles = bundleDao.getBundlesWithOwnedContent();
		if (bundles.size() > 0) {
			ContentGroup contentGroup = new ContentGroup();
			contentGroup.id = "0";
			contentGroup.title = getResources().getString(R.string.bundles);
			groupItems.add(contentGroup);
			Log.v("Bundles Size)", " " + bundles.size());
			contentMap.put("0", bundles);
		}

		ArrayList<Object[]> services_live = servdb.getLiveServicesWithOwnedContent();
		if (services_live.size() > 0) {
			ContentGroup contentGroup = new ContentGroup();
			contentGroup.id = "1";
			contentGroup.title = getResources().getString(R.string.channel);
			groupItems.add(contentGroup);
			Log.v("Channels Size)", " " + services_live.size());
			contentMap.put("1", services_live);
		}

		ArrayList<Object[]> services_vod = servdb.getOwnedVodServices();

		if (services_vod.size() > 0) {
			ContentGroup contentGroup = new ContentGroup();
			contentGroup.id = "2";
			contentGroup.title = getResources().getString(R.string.vod);
			groupItems.add(contentGroup);
			Log.v("services_vod.size()",
					"services_vod.size(): " + services_vod.size());
			contentMap.put("2", services_vod);
		}

		ArrayList<Object[]> videos = videodb.getOwnedVideos();
		Log.v("", "" + videos.size());
		if (videos.size() > 0) {
			ContentGroup contentGroup = new ContentGroup();
			contentGroup.id = "3";
			contentGroup.title = getResources().getString(R.string.videos);
			groupItems.add(contentGroup);
			Log.v("videos.size()", "videos.size(): " + videos.size());
			contentMap.put("3", videos);
		}

		ArrayList<Object[]> packages = packagesDao.getPackagesWithContent();
		if (packages.size() > 0) {

			ContentGroup contentGroup = new ContentGroup();
			contentGroup.id = "4";
			contentGroup.title = getResources().getString(R.string.packages);
			groupItems.add(contentGroup);
			Log.v("packages Size)", " " + packages.size());
			contentMap.put("4", packages);
		}

		packagesDao.close();
		servdb.close();
		bundleDao.close();
		videodb.close();

		// Hands the rebuilt collections to the adapter; onChildClick later branches on the group
		// ids set above.
		contentAdapter.updateData(groupItems, contentMap, MyContentFragment.this);

		// Groups are expanded only after a completed fetch. The loop runs to the adapter's group
		// count, so it expands exactly the groups just added.
		if (contentFetched == true) {
			for (int i = 0; i < expandableList.getExpandableListAdapter()
					.getGroupCount(); i++)
				expandableList.expandGroup(i);
		}
	}

	/**
	 * Sends one renewal request that covers every stored order. Each order id is wrapped in an
	 * object with an order_id key, so two orders A and B become
	 * [{"order_id":"A"},{"order_id":"B"}], sent together with the requested flag. Unlike
	 * onSwitchSelected, a 200 response triggers a full server refetch rather than a local rebuild.
	 * Any exception while reading the store or building the array ends the method before a request
	 * is sent.
	 */
	public void syncOrders(String is_autorenew) {
		Log.v("OnSwitchSelected", "1");
		try {
			OwnedContent oc = null;
			/** We fetch saved orders */

			OwnedContentStore ocp = new OwnedContentStore(getActivity());
			ocp.open();
			ArrayList<OwnedContent> ocList = ocp.getOwnedContents();
			JSONArray currArray = new JSONArray();
			for (int b = 0; b < ocList.size(); b++) {
				oc = ocList.get(b);

				JSONObject jOrders = new JSONObject();
				jOrders.put("order_id", oc.orderId);
				Log.v("orderid", "orderid " + oc.orderId);
				currArray.put(jOrders);
			}

			// An inline callback, so these results bypass the fragment's onResult and its
			// requestName check.
			new SubscriptionRenewTask(getActivity(), new StatusCallback() {
				@Override
				public void onResult(String requestName, int statusCode,
						String response) {
					try {
						Log.v("Ontaskcomp", "OnSwitchSelectedHeader");

						JSONObject jsonMainNode = new JSONObject(response);
						if (statusCode == 200) {
							// The response carries a single is_renew value and an orderid array.
							// The same flag is applied to each listed order, reusing one
							// OwnedContent object and opening a fresh store for each order.
							OwnedContent oc = new OwnedContent();
							oc.isRenew = jsonMainNode.getString("is_renew");

							JSONArray ordersArray = jsonMainNode
									.getJSONArray("orderid");

							for (int b = 0; b < ordersArray.length(); b++) {
								lastOrderId = ordersArray.getString(b);
								oc.orderId = lastOrderId;
								Log.v("OrderID", "" + oc.orderId);
								OwnedContentStore ocp = new OwnedContentStore(
										getActivity());
								ocp.open();
								ocp.updateRenewStatus(oc);
								ocp.close();

							}
							// The flag is also kept in preferences under is_renew, apart from the
							// per-order rows.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("is_renew",
									jsonMainNode.getString("is_renew"));
							editor.commit();
							contentMap.clear();
							groupItems.clear();
							// The list is emptied and redrawn before the refetch. refreshing stays
							// false here, so onPostExecute does not touch the swipe spinner for
							// this fetch.
							contentAdapter.notifyDataSetChanged();

							new FetchContentTask().execute();

						} else if (statusCode == 204) {

							// 204, 400, 401 and 500 all show the same auto-renew error dialog; any
							// other status is ignored.
							Log.v("Status", "Status: " + statusCode);

							AppUtils.showConfirmationDialog(
									getActivity(),
									getResources().getString(
											R.string.autorenew_title_error),
									getResources().getString(
											R.string.autorenew_subtitle_error));

						} else if (statusCode == 400) {

							Log.v("Status", "Status: " + statusCode);

							AppUtils.showConfirmationDialog(
									getActivity(),
									getResources().getString(
											R.string.autorenew_title_error),
									getResources().getString(
											R.string.autorenew_subtitle_error));

						} else if (statusCode == 401) {

							Log.v("Status", "Status: " + statusCode);

							AppUtils.showConfirmationDialog(
									getActivity(),
									getResources().getString(
											R.string.autorenew_title_error),
									getResources().getString(
											R.string.autorenew_subtitle_error));

						} else if (statusCode == 500) {

							Log.v("Status", "Status: " + statusCode);

							AppUtils.showConfirmationDialog(
									getActivity(),
									getResources().getString(
											R.string.autorenew_title_error),
									getResources().getString(
											R.string.autorenew_subtitle_error));
						}

					} catch (Exception e) {
						Log.e("profile Async", "Error!", e);
					}
				}
			}).execute(new String[] { is_autorenew, currArray.toString() });

			Log.v("123", "" + currArray.toString());

		} catch (Exception e) {
		}
	}

	/**
	 * Builds the view, wires swipe refresh and row clicks, then starts the first fetch. The
	 * adapter is created over the fragment's own groupItems and contentMap before any fetch, so it
	 * starts empty until FetchContentTask fills those collections. The host activity is cast to
	 * MainActivity for toolbar setup, so this fragment needs that host.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		final View myContentView = inflater.inflate(
				R.layout.mycontent_fragment, container, false);
		((MainActivity) getActivity()).getSupportActionBar()
				.setDisplayShowHomeEnabled(false);

		((MainActivity) getActivity()).setToolbarTitle(getResources()
				.getString(R.string.textView1));
		((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);
		// Fragment-level preferences, written by the syncOrders callback; FetchContentTask reads
		// its own copy.
		prefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME,
				Context.MODE_PRIVATE);

		expandableList = (ExpandableListView) myContentView
				.findViewById(R.id.expandableListView1);
		refreshLayout = (SwipeRefreshLayout) myContentView.findViewById(R.id.swipeRefreshLayout);
		emptyLayout = (LinearLayout) myContentView
				.findViewById(R.id.no_content_linear_layout);
		loadingIcon = (ImageView) myContentView.findViewById(R.id.executing);

		// The animation keeps running until onPostExecute hides the icon. When the device is
		// offline at startup no fetch starts, so the icon stays.
		AppUtils.startLoadingAnimation(getActivity(), loadingIcon);

		refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		/** When swipes down to refresh we fetch data again */
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					// Marks this fetch as user-initiated so onPostExecute stops the spinner. When
					// offline, the spinner is stopped here instead, because no task runs.
					refreshing = true;

					/** We check if network is connected first */
					boolean isConnected = AppUtils
							.isNetworkConnected(getActivity());

					if (isConnected) {
						/** then we cache user profile (Userdata) */

						new FetchContentTask().execute();

					} else {
						refreshLayout.setRefreshing(false);
						AppUtils.showWifiFirstAccessDialog(getActivity());

					}
				} catch (Exception ex) {
					/** We log the problem */
					Log.v("setOnUpdateTask", ex.getMessage());
				}

			}
		});

		contentAdapter = new MyContentAdapter(getActivity(), groupItems,
				contentMap, MyContentFragment.this);

		expandableList.setAdapter(contentAdapter);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				/** get the service clicked */
				TextView serviceId = (TextView) v.findViewById(R.id.service_id);
				// The row's service_id text holds the clicked item's id, whichever group the row
				// belongs to.
				selectedServiceId = serviceId.getText().toString();
				BundleDao bundledao = null;
				BundleInfo serv = null;
				// Branching uses the group's id, not groupPosition, because empty groups are left
				// out. For example, with no bundles, position 0 is the channel group with id "1".
				if (groupItems.get(groupPosition).id.equals("0")) {

					bundledao = new BundleDao(getActivity());
					bundledao.open();
					serv = bundledao.getBundle(selectedServiceId);

					Intent intent = new Intent(getActivity(),
							ShopBundlesDetailsActivity.class);
					Bundle b = new Bundle();
					b.putString("bundleid", serv.id);
					intent.putExtras(b);
					startActivity(intent);


				}

				// Channel and VOD-service rows both look up the service and branch on its stored
				// type: live opens the player, vod opens the details screen, and an unknown id
				// does nothing.
				if (groupItems.get(groupPosition).id.equals("1") || groupItems.get(groupPosition).id.equals("2")) {

					ServicesDao servdb = new ServicesDao(getActivity());
					servdb.open();
					ServiceInfo serviceSelected = servdb.getServiceById(selectedServiceId);
					if (serviceSelected != null) {
						if (serviceSelected.type.equals("live")) {
							openLiveService();
						} else if (serviceSelected.type.equals("vod")) {

							/** For VOD services we show a details page */
							Intent intent = new Intent(getActivity(),
									DisplayVODServiceDetails.class);
							Bundle b = new Bundle();
							b.putString("serviceid", serviceSelected.id);
							intent.putExtras(b);
							startActivity(intent);

						}
					}


					servdb.close();

				}

				// The video's owning service comes from a fresh getOwnedVideos list indexed by
				// childPosition. This depends on that query returning rows in the same order as
				// when the group was built. Any failure, such as an index out of range, is logged
				// and no screen opens.
				if (groupItems.get(groupPosition).id.equals("3")) {
					try {
						VideoDatabase videodb = new VideoDatabase(getActivity());
						videodb.open();

						String belongsTo = "";
						ArrayList<Object[]> videos = videodb.getOwnedVideos();
						VideoInfo v2 = (VideoInfo) videos.get(childPosition)[0];
						belongsTo = v2.serviceId;

						Intent intent = new Intent(getActivity(),
								ShopVODDetailsActivity.class);
						Bundle b = new Bundle();
						b.putString("serviceid", belongsTo);
						b.putString("videoid", selectedServiceId);
						intent.putExtras(b);
						startActivity(intent);

						videodb.close();
					} catch (Exception emm) {
						Log.v("Exception", "" + emm.getMessage());
					}


				}

				// Package rows only log; no screen opens.
				if (groupItems.get(groupPosition).id.equals("4")) {
					Log.v("Packages", "Packages");
				}

				// Returning false leaves the click unhandled, so the list view's own child-click
				// handling still runs.
				return false;
			}
		});

		/** We check if network is connected first */
		boolean isConnected = AppUtils.isNetworkConnected(getActivity());

		// The first fetch starts only when a network is available; otherwise a dialog is shown and
		// the loading icon stays visible.
		if (isConnected) {
			/** then we cache user profile (Userdata) */

			new FetchContentTask().execute();

		} else {
			AppUtils.showWifiFirstAccessDialog(getActivity());

		}

		return myContentView;
	}

	/**
	 * Reads selectedServiceId, so it must run after onChildClick has set it.
	 */
	void openLiveService() {

		AppUtils.openVideoPlayerWatchNow(getActivity(), selectedServiceId, false);

	}

	/**
	 * Fetches the user profile in the background, then on the main thread replaces local tables
	 * with its contents and rebuilds the list. doInBackground only fills response and statusCode;
	 * every decision happens in onPostExecute. statusCode stays 0 if the request throws, and
	 * onPostExecute treats 0 as not connected.
	 */
	class FetchContentTask extends AsyncTask<String, Void, Void> {

		Activity activity;
		String response = "";
		SharedPreferences prefs;
		int statusCode = 0;
		String emptyTitle = "", emptySubtitle = "";

		public FetchContentTask() {

		}

		/**
		 * Stores empty-state titles; this fragment only uses the no-argument constructor.
		 */
		public FetchContentTask(boolean refreshing, String emptyTitle, String emptySubtitle) {
			this.emptyTitle = emptyTitle;
			this.emptySubtitle = emptySubtitle;
		}

		@Override
		protected void onPreExecute() {
			// Preferences are read on the main thread before the background step needs the auth
			// token.
			prefs = getActivity().getSharedPreferences(
					AppConfig.PREFS_NAME, Context.MODE_PRIVATE);


			Log.v("OnPre", "2");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				// An empty token is left out of the map, which leaves the POST body empty.
				String auth = prefs.getString("auth", "");
				String url = AppConfig.USER_PROFILE_URL;
				URL urlObj = new URL(url);
				Map<String, String> stringMap = new LinkedHashMap<String, String>();
				if (!auth.equals("")) {
					stringMap.put("auth", auth);
				}

				// Builds an x-www-form-urlencoded body. An auth value of a b becomes auth=a+b,
				// because URLEncoder turns spaces into plus signs.
				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, String> param : stringMap.entrySet()) {
					if (postData.length() != 0)
						postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');

					postData.append(URLEncoder.encode(
							String.valueOf(param.getValue()), "UTF-8"));

				}
				byte[] postDataBytes = postData.toString().getBytes("UTF-8");

				HttpsURLConnection conn = (HttpsURLConnection) urlObj
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The body is written before the response code is requested; getResponseCode then
				// completes the exchange.
				conn.getOutputStream().write(postDataBytes);
				conn.connect();
				StringBuffer strBuff = new StringBuffer();

				BufferedInputStream bis = null;
				// A non-200 body is read from the error stream so it can still be logged.
				statusCode = conn.getResponseCode();

				if (statusCode == 200) {
					bis = new BufferedInputStream(conn.getInputStream());
				} else {
					bis = new BufferedInputStream(conn.getErrorStream());
				}

				/** this reads and captures the response */
				BufferedReader br = new BufferedReader(new InputStreamReader(bis));
				String line;
				// readLine drops line breaks, which does not affect JSON parsing.
				while ((line = br.readLine()) != null) {
					strBuff.append(line);
				}

				response = strBuff.toString();
				Log.v("profile Response", response);

			} catch (Exception e) {
				Log.e("profile Async", "Error!", e);
			}
			return null;
		}

		/**
		 * Runs on the main thread, in a fixed order: the loading icon is hidden and contentFetched
		 * is set, error statuses return early, the lists are cleared, and only a parsed body with
		 * a status key reaches the table rewrite and refreshContentList.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			try {


				loadingIcon.setVisibility(View.GONE);

				contentFetched = true;

				// Each error branch stops the swipe spinner if this was a refresh, shows a dialog
				// and returns before the lists are cleared, so the previous content stays on
				// screen. 401 leads to the registration redirect, 400 and 500 to a server-issue
				// dialog, and anything else, including 0 from a failed connection, to a
				// not-connected dialog.
				if (statusCode != 200) {

					if (statusCode == 401) {


						if (refreshing == true) {
							refreshing = false;
							refreshLayout.setRefreshing(false);

						}

						AppUtils.showRegistrationRedirectDialog(
								getActivity(),
								getResources().getString(R.string.failed),
								getResources().getString(
										R.string.unauthorized_access));

						return;
					} else if (statusCode == 400 || statusCode == 500) {

						if (refreshing == true) {
							refreshing = false;
							refreshLayout.setRefreshing(false);

						}
						/** We show error and return */
						AppUtils.showConfirmationDialogNoFinish(
								getActivity(),
								getResources()
										.getString(
												R.string.server_issue),
								getResources()
										.getString(
												R.string.please_try_again_later)

						);

						return;

					} else {



						/** We show error and return */

						if (refreshing == true) {
							refreshing = false;
							refreshLayout.setRefreshing(false);

						}
						AppUtils.showConfirmationDialogNoFinish(
								getActivity(),
								getResources().getString(
										R.string.not_connected),
								getResources()
										.getString(
												R.string.please_go_to_settings_and_connect

										)

						);

						return;

					}
				}

				// From here on the lists are already empty, so any early return below leaves no
				// groups displayed.
				contentMap.clear();
				groupItems.clear();
				contentAdapter.notifyDataSetChanged();

				if (refreshing == true) {
					refreshing = false;
					refreshLayout.setRefreshing(false);

				}

				// An empty body, which is what remains after a failed request, leaves the groups
				// cleared and the adapter showing no groups.
				if (response.equals("")) {
					return;
				}

				JSONObject jsonMainNode = new JSONObject(response);

				// A body whose status key is missing or null is ignored after the clear above.
				if (jsonMainNode.isNull("status")) {
					return;
				}

				// Balance and expiry are copied into preferences only when AppConfig.STATUS_ON is
				// not "1". Both come from msg.user_account, and a missing key throws into the
				// outer catch.
				if (!AppConfig.STATUS_ON.equals("1")) {
					/** Save wallet and expiry details first */

					SharedPreferences.Editor editor = prefs.edit();

					String wallet = jsonMainNode.getJSONObject("msg")
							.getJSONObject("user_account").getString("balance");

					String expiry = jsonMainNode.getJSONObject("msg")
							.getJSONObject("user_account").getString("expires");

					editor.putString("balance", wallet);
					editor.putString("expirydate", expiry);
					editor.commit();
				}

				// Device rows are cleared and rewritten only when owned_devices is present and
				// non-null; otherwise the stored devices stay as they were.
				if (!jsonMainNode.getJSONObject("msg")
						.isNull("owned_devices")) {
					JSONArray ownedDevicesArray = jsonMainNode
							.getJSONObject("msg").getJSONArray(
									"owned_devices");

					OwnedDevicesStore ownedDevicesDatabase = new OwnedDevicesStore(
							getActivity());
					ownedDevicesDatabase.open();
					ownedDevicesDatabase.clearOwnedDevices();
					for (int currDev = 0; currDev < ownedDevicesArray
							.length(); currDev++) {

						JSONObject deviceObject = ownedDevicesArray
								.getJSONObject(currDev);
						DeviceInfo device = new DeviceInfo();
						device.deviceId = deviceObject.getString("device_id");
						device.deviceType = deviceObject.getString("device_type");
						device.deviceOs = deviceObject.getString("device_os");
						device.deviceOsVersion = deviceObject.getString("device_osversion");
						device.deviceAppVersion = deviceObject
								.getString("device_appversion");
						device.activeDevice = deviceObject.getString("active_device");

						ownedDevicesDatabase.replaceOwnedDevice(device);
					}

					ownedDevicesDatabase.close();
				}

				// The server time must be stored before the owned-content loop, because package
				// expiry below is judged against it.
				String dtString = jsonMainNode.getJSONObject("msg")
						.getString("current_datetime");
				currentServerTime = dtString.toString();
				Log.v("date", "" + currentServerTime);

				// owned_content is required; if it is missing, this throws into the outer catch
				// before any table is cleared.
				JSONArray ownedContent = jsonMainNode.getJSONObject("msg")
						.getJSONArray("owned_content");

				/** We refresh other tables as well */
				OwnedContentStore ownedContentDatabase = new OwnedContentStore(
						getActivity());
				ownedContentDatabase.open();
				// Owned-content rows are cleared first; each item that parses fully is written
				// back at the end of its own iteration.
				ownedContentDatabase.clearOwnedContents();
				VideoDatabase videodb = new VideoDatabase(getActivity());
				ServicesDao servdb = new ServicesDao(getActivity());
				ServicesPricesStore servprice = new ServicesPricesStore(getActivity());
				VodPackageDao packagesDao = new VodPackageDao(getActivity());
				VodPackageTypeDao packagesTypeDao = new VodPackageTypeDao(getActivity());
				servprice.open();
				servdb.open();
				videodb.open();
				packagesDao.open();
				packagesTypeDao.open();

				BundleDao bundleDao = new BundleDao(getActivity());
				BundlePriceDao bundledao = new BundlePriceDao(getActivity());
				bundleDao.open();
				bundledao.open();

				// Both package tables are emptied up front, because the owned-content loop and the
				// vod_packages loop both insert into them again.
				packagesTypeDao.deleteAll();
				packagesDao.deleteAll();
				ArrayList<PackageItem> packagesSaved = packagesDao.getAllPackages();
				int totalPackagesSaved = packagesSaved.size();


				try {

					/** We parse though owned content items */


					for (int j = 0; j < ownedContent.length(); j++) {

						// Each item has its own try, so a missing key skips the rest of that item,
						// including its owned-content row, and the loop moves on to the next item.
						try {
							OwnedContent oc = new OwnedContent();

							JSONObject ownedContentObj = ownedContent
									.getJSONObject(j);

							oc.bundleId = ownedContentObj.getString("bundle_id");
							oc.serviceId = ownedContentObj.getString("service_id");
							// pkg_id_fk is optional; packageId stays unset when it is absent.
							if (!ownedContentObj.isNull("pkg_id_fk")) {
								oc.packageId = ownedContentObj.getString("pkg_id_fk");
							}
							oc.objectName = ownedContentObj
									.getString("object_name");
							oc.expires = ownedContentObj.getString("expires");
							oc.type = ownedContentObj.getString("type");
							oc.isRenew = ownedContentObj.getString("is_renew");
							oc.orderId = ownedContentObj.getString("orderid");
							oc.disconnectTime = ownedContentObj
									.getString("disconnect_time");
							oc.isDisconnect = ownedContentObj.getString("is_disconnect");
							oc.serviceType = "";
							// A missing or null one_time defaults to "0".
							if (ownedContentObj.isNull("one_time")) {
								oc.oneTime = "0";
							} else {
								oc.oneTime = ownedContentObj.getString("one_time");
							}

							String pid = ownedContentObj.getString("service_id");

							JSONObject info = ownedContentObj
									.getJSONObject("info");

							/** If owned content is a video, a service, a bundle or a package */
							if (oc.type.equals("video")) {

								JSONObject vid = info.getJSONObject("video");
								VideoInfo vd = new VideoInfo();

								vd.videoId = vid.getString("video_id");
								vd.videoName = vid.getString("video_name");
								vd.videoTitle = vid.getString("video_title");
								vd.videoDescription = vid.getString("video_description");
								vd.videoDuration = vid.getString("video_duration");
								vd.logo = vid.getString("logo");
								vd.serviceId = pid;
								vd.videoPrice = vid.getString("video_price");
								vd.videoTrailer = vid.getString("video_trailer");
								vd.isTrailer = vid.getString("is_trailer");
								vd.status = vid.getString("status");
								vd.isHotnew = vid.getString("is_hotnew");
								vd.oldVideoPrice = vid.getString("old_video_price");
								vd.favId = vid.getString("fav_id");
								vd.isFav = vid.getString("is_fav");
								vd.logoBig = vid.getString("logo_big");
								vd.rating = vid.getString("rating");
								vd.duration = vid.getString("duration");
								if (!vid.isNull("pk_id")) {
									vd.pkId = vid.getString("pk_id");
								}
								if (!vid.isNull("is_movie")) {
									vd.isMovie = vid.getString("is_movie");
								}

								if (!vid.isNull("is_bookmark")) {
									vd.isBookmark = vid.getString("is_bookmark");
								}

								VideoInfo vdRetrieved = null;

								Log.v("eeeeee", "videooo11");
								// Videos are looked up by videoId and serviceId joined with an
								// underscore; video 12 in service 7 gives 12_7. A row that already
								// exists is not rewritten, and a new one is inserted with
								// fromSearch "1".
								String isoKey = vd.videoId + "_"
										+ vd.serviceId;

								vdRetrieved = videodb.getVideoById(isoKey);

								if (vdRetrieved == null) {
									vd.fromSearch = "1";
									videodb.insertVideo(vd);
								}

								// Lets save the service the video/movies
								// details page belongs to
								JSONObject serv = info.getJSONObject("service");

								// The parent service is saved only when its service_id is not
								// null. As with standalone services, it is inserted only if
								// absent, while its prices are always deleted and written again
								// from the response.
								if (!serv.isNull("service_id")) {
									ServiceInfo service2 = new ServiceInfo();

									service2.id = serv.getString("service_id");
									service2.name = serv.getString("service_name");
									service2.description = serv.getString("service_description");
									service2.type = serv.getString("service_type");
									service2.logo = serv.getString("logo");
									service2.isPpm = serv.getString("is_ppm");
									service2.isPpv = serv.getString("is_ppv");
									service2.isFree = serv.getString("is_free");
									service2.status = serv.getString("status");
									service2.favId = serv.getString("fav_id");
									service2.isFav = serv.getString("is_fav");
									service2.logoBig = serv.getString("logo_big");
									if (!serv.isNull("service_price")) {
										service2.price = serv
												.getString("service_price");
									}
									if (!serv.isNull("is_bookmark")) {
										service2.isBookmark = serv
												.getString("is_bookmark");
									}

									ServiceInfo retrievedServ = null;

									service2.link = "";
									service2.isMovie = serv.getString("is_movie");
									service2.isOwnership = serv.getString("is_ownership");
									service2.isHotnew = serv.getString("is_hotnew");

									service2.isVideosParent = serv.getString("is_videos_parent");
									service2.serviceCategorie = serv.getString("service_categorie");

									retrievedServ = servdb
											.getServiceById(service2.id);

									if (retrievedServ == null) {
										service2.fromSearch = "1";
										servdb.replaceService(service2);
									}

									JSONArray jsArray = serv
											.getJSONArray("prices");

									servprice.deleteServicePricesByService(service2.id);

									for (int r = 0; r < jsArray.length(); r++) {

										JSONObject sp = jsArray
												.getJSONObject(r);
										ServiceItem ite = new ServiceItem();

										ite.serviceId = service2.id;
										ite.balance = sp.getString("balance");
										ite.duration = sp.getString("duration");
										ite.disconnectTime = sp.getString("disconnect_time");
										ite.planModel = sp.getString("plan_model");
										ite.oldBalance = sp.getString("old_balance");
										// one_time is copied only when present; otherwise
										// ite.oneTime keeps its default.
										if (!jsArray.getJSONObject(r)
												.isNull("one_time"))
											ite.oneTime = jsArray.getJSONObject(r)
													.getString("one_time");
										servprice.replaceServicePrice(ite);

									}


								}
							} else if (oc.type.equals("service")) {

								// Live and VOD services are stored the same way. Any other
								// service_type leaves only the owned-content row for this item.
								if (info.getString("service_type").equals(
										"live")) {
									ServiceInfo service = new ServiceInfo();
									Log.v("live", "12");
									service.id = info.getString("service_id");
									service.name = info.getString("service_name");
									service.description = info.getString("service_description");
									service.type = info.getString("service_type");
									service.logo = info.getString("logo");
									service.isPpm = info.getString("is_ppm");
									service.isPpv = info.getString("is_ppv");
									service.isFree = info.getString("is_free");
									service.status = info.getString("status");
									service.favId = info.getString("fav_id");
									service.isFav = info.getString("is_fav");
									service.logoBig = info.getString("logo_big");
									if (!info.isNull("service_price")) {
										service.price = info.getString("service_price");
									}
									if (!info.isNull("is_bookmark")) {
										service.isBookmark = info.getString("is_bookmark");
									}

									ServiceInfo retrievedServ = null;

									service.link = "";
									service.isMovie = info.getString("is_movie");
									service.isOwnership = info.getString("is_ownership");
									service.isHotnew = info.getString("is_hotnew");

									service.isVideosParent = info.getString("is_videos_parent");
									service.serviceCategorie = info.getString("service_categorie");

									retrievedServ = servdb
											.getServiceById(service.id);

									if (retrievedServ == null) {
										service.fromSearch = "1";
										servdb.replaceService(service);
									}

									JSONArray jsArray = info
											.getJSONArray("prices");

									servprice.deleteServicePricesByService(service.id);

									for (int r = 0; r < jsArray.length(); r++) {

										JSONObject sp = jsArray.getJSONObject(r);
										ServiceItem ite = new ServiceItem();

										ite.serviceId = service.id;
										ite.balance = sp.getString("balance");
										ite.duration = sp.getString("duration");
										ite.disconnectTime = sp.getString("disconnect_time");
										ite.planModel = sp.getString("plan_model");
										ite.oldBalance = sp.getString("old_balance");
										if (!jsArray.getJSONObject(r).isNull(
												"one_time"))
											ite.oneTime = jsArray.getJSONObject(r)
													.getString("one_time");
										servprice.replaceServicePrice(ite);

									}


								} else if (info.getString("service_type")
										.equals("vod")) {

									ServiceInfo service = new ServiceInfo();

									service.id = info.getString("service_id");
									service.name = info.getString("service_name");
									service.description = info.getString("service_description");
									service.type = info.getString("service_type");
									service.logo = info.getString("logo");
									service.isPpm = info.getString("is_ppm");
									service.isPpv = info.getString("is_ppv");
									service.isFree = info.getString("is_free");
									service.status = info.getString("status");
									service.favId = info.getString("fav_id");
									service.isFav = info.getString("is_fav");
									service.logoBig = info.getString("logo_big");
									if (!info.isNull("service_price")) {
										service.price = info
												.getString("service_price");
									}
									if (!info.isNull("is_bookmark")) {
										service.isBookmark = info
												.getString("is_bookmark");
									}

									ServiceInfo retrievedServ = null;

									service.link = "";
									service.isMovie = info.getString("is_movie");
									service.isOwnership = info.getString("is_ownership");
									service.isHotnew = info.getString("is_hotnew");

									service.isVideosParent = info
											.getString("is_videos_parent");
									service.serviceCategorie = info
											.getString("service_categorie");

									retrievedServ = servdb
											.getServiceById(service.id);

									if (retrievedServ == null) {
										service.fromSearch = "1";
										servdb.replaceService(service);
									}

									JSONArray jsArray = info
											.getJSONArray("prices");

									servprice.deleteServicePricesByService(service.id);

									for (int r = 0; r < jsArray.length(); r++) {

										JSONObject sp = jsArray
												.getJSONObject(r);
										ServiceItem ite = new ServiceItem();

										ite.serviceId = service.id;
										ite.balance = sp.getString("balance");
										ite.duration = sp.getString("duration");
										ite.disconnectTime = sp.getString("disconnect_time");
										ite.planModel = sp.getString("plan_model");
										ite.oldBalance = sp.getString("old_balance");
										if (!jsArray.getJSONObject(r)
												.isNull("one_time"))
											ite.oneTime = jsArray.getJSONObject(r)
													.getString("one_time");
										servprice.replaceServicePrice(ite);

									}


								}

							} else if (oc.type.equals("bundle")) {

								// Bundles follow the same insert-if-absent rule as services. Their
								// prices are deleted by bundle id and inserted again, and the
								// optional one_time and double_play are copied only when present.
								BundleInfo bundleInfo = new BundleInfo();

								bundleInfo.id = info.getString("bundle_id");
								bundleInfo.name = info.getString("bundle_name");
								bundleInfo.description = info.getString("bundle_description");
								bundleInfo.logo = info.getString("logo");
								bundleInfo.status = info.getString("status");

								bundleInfo.isHotnew = info.getString("is_hotnew");
								bundleInfo.logoBig = info.getString("logo_big");
								bundleInfo.isApproved = info.getString("is_approved");

								BundleInfo bundleRetrieved = null;

								bundleRetrieved = bundleDao
										.getBundle(bundleInfo.id);

								if (bundleRetrieved == null) {
									bundleInfo.fromSearch = "1";
									bundleDao.insertBundle(bundleInfo);
								}

								JSONArray priceArray = info.getJSONArray("prices");
								bundledao.deleteByBundleId(bundleInfo.id);

								for (int j2 = 0; j2 < priceArray.length(); j2++) {
									BundlePrice item = new BundlePrice();

									item.balance = priceArray.getJSONObject(j2).getString(
											"balance");
									item.duration = priceArray.getJSONObject(j2).getString(
											"duration");
									item.disconnectTime = priceArray.getJSONObject(j2).getString(
											"disconnect_time");
									item.planModel = priceArray.getJSONObject(j2).getString(
											"plan_model");
									item.oldBalance = priceArray.getJSONObject(j2).getString(
											"old_balance");
									if (!priceArray.getJSONObject(j2).isNull("one_time"))
										item.oneTime = priceArray.getJSONObject(j2)
												.getString("one_time");

									if (!priceArray.getJSONObject(j2).isNull(
											"double_play"))
										item.doublePlay = priceArray.getJSONObject(j2)
												.getString("double_play");

									item.bundleId = bundleInfo.id;

									bundledao.insertPrice(item);

								}


							} else if (oc.type.equals("package")) {

								PackageItem packageItem = new PackageItem();
								packageItem.packageId = info.getString("pkg_id");
								packageItem.packageUserId = info.getString("pkg_usr_id");
								packageItem.price = info.getString("pkg_price");

								if (!info.isNull("pkg_label"))
									packageItem.label = info.getString("pkg_label");

								// A package counts as purchased while its expiry is not before the
								// server time. An expiry one second earlier than current_datetime
								// gives isPurchased "0", and an equal time gives "1". A date that
								// fails to parse throws and skips the item.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");

								boolean isExpired = sdf.parse(oc.expires).before(
										sdf.parse(currentServerTime));

								if (isExpired == false)
									packageItem.isPurchased = "1";
								else
									packageItem.isPurchased = "0";
								packageItem.purchaseDate = info.getString("pkg_purchase_date");
								packageItem.duration = info.getString("pkg_duration");
								packageItem.orderidFk = info.getString("orderid_fk");
								if (info.isNull("one_time"))
									packageItem.oneTime = "0";
								else
									packageItem.oneTime = info.getString("one_time");

								// Owned packages are stored with their user id, which their type
								// rows below also carry.
								packagesDao.insert(packageItem);

								// Each type row records the remaining and total quantity for one
								// video type id.
								JSONArray packagesTypeList = info.getJSONArray("package_types");

								for(int pk = 0; pk < packagesTypeList.length(); pk++){
									JSONObject packagesType = packagesTypeList.getJSONObject(pk);
									PackageTypeModel pkt = new PackageTypeModel();
									pkt.packageId = packageItem.packageId;
									pkt.packageUserId = packageItem.packageUserId;
									pkt.type = packagesType.getString("usr_video_type_id");
									pkt.vodRemaining = packagesType.getString("usr_type_remaining");
									pkt.vodQuantity = packagesType.getString("usr_type_quantity");
									packagesTypeDao.insert(pkt);
								}





							}


							// Written last, so only items whose type-specific data parsed reach
							// this store.
							ownedContentDatabase
									.replaceOwnedContent(oc);

						} catch (Exception ex1) {
							Log.e("profile Async", "Error!", ex1);
						}

					}

					try {
						// The block runs only when msg has vod_packages. Its entries are stored
						// with isPurchased "0", an empty user id and purchase date, and type rows
						// with an empty remaining count. A package that fails to parse is skipped
						// on its own.
						if (jsonMainNode.getJSONObject("msg").has("vod_packages")) {
							JSONArray vod_packages = jsonMainNode.getJSONObject("msg").getJSONArray("vod_packages");

							if (vod_packages != null) {


								for (int o = 0; o < vod_packages.length(); o++) {

									try {
										JSONObject package2 = vod_packages.getJSONObject(o);
										PackageItem packageItem = new PackageItem();
										packageItem.packageId = package2.getString("pkg_id");
										packageItem.packageUserId = "";
										packageItem.price = package2.getString("pkg_price");

										if (!package2.isNull("pkg_label"))
											packageItem.label = package2.getString("pkg_label");
										packageItem.isPurchased = "0";
										packageItem.purchaseDate = "";
										packageItem.duration = package2.getString("pkg_duration");
										if (!package2.isNull("one_time"))
											packageItem.oneTime = package2.getString("one_time");
										else
											packageItem.oneTime = "0";
										packagesDao.insert(packageItem);
										JSONArray vod_package_types = package2.getJSONArray("types");

										for (int p = 0; p < vod_package_types.length(); p++) {
											JSONObject vod_package_type = vod_package_types.getJSONObject(p);
											PackageTypeModel pk = new PackageTypeModel();
											pk.packageId = packageItem.packageId;
											pk.type = vod_package_type.getString("video_type_id");
											pk.vodRemaining = "";
											pk.vodQuantity = vod_package_type.getString("pkg_quantity");
											packagesTypeDao.insert(pk);
										}


									} catch (Exception ex) {
										Log.v("SQLITE INSERT Packages", ex.getMessage());
									}


								}

							}

						}
					} catch (Exception vod_pkg) {
						Log.v("package my content ex", "" + vod_pkg.getMessage());
					}

				} catch (Exception ex1) {
					Log.e("profile Async", "Error!", ex1);
					return;

				}

				// The stores are closed only after both loops have finished.
				packagesDao.close();
				packagesTypeDao.close();
				videodb.close();
				servprice.close();
				servdb.close();
				bundleDao.close();
				bundledao.close();

				ownedContentDatabase.close();

				// When at least one item is owned, the empty layout is hidden and the list is
				// rebuilt; otherwise the empty layout is shown and the list is still
				// rebuilt, which leaves it with no groups.
				if (ownedContent.length() > 0) {
					emptyLayout.setVisibility(View.GONE);
					refreshContentList(); return;}
					emptyLayout.setVisibility(View.VISIBLE);
					expandableList.setVisibility(View.VISIBLE);

					refreshContentList();

			} catch (Exception ex) {
				Log.e("profile Async", "Error!", ex);

			}
		}

	}



}
