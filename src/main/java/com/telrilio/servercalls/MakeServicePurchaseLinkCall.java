/*
 * Buys a service in two chained POSTs and reports the outcome of whichever step decides it. The
 * first request sends the auth token plus caller-supplied key/value pairs to the order endpoint.
 * Only when it returns 200 with a JSON status of success does the task mark the service unlocked
 * in the local database, optionally store the returned balance and expiry in preferences, and then
 * post auth and the service id to the content-link endpoint. onPostExecute dismisses the loading
 * dialog, then reports the first call's status and body unless it was 200, in which case it
 * reports the second call's.
 */
package com.telrilio.servercalls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.ServicesDao;
import model.ServiceInfo;

public class MakeServicePurchaseLinkCall extends
		AsyncTask<String[], Void, Void> {

	/**
	 * status and response describe the order request, secondStatus and secondResponse the link
	 * request; the second pair stays 0 and empty whenever the link request gets no response code.
	 */
	int status = 0, secondStatus = 0;
	SharedPreferences prefs;
	public static String callName = "MakeServicePurchaseContentLink";
	Activity activity;
	Dialog dialog;
	String response = "", secondResponse = "";
	private StatusCallback listener;
	String serviceId;

	public MakeServicePurchaseLinkCall(Activity activity,
			StatusCallback listener, String serviceId) {
		this.activity = activity;
		prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
		this.serviceId = serviceId;
		this.listener = listener;
		dialog = AppUtils.createLoadingDialogSafe(activity);
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Void doInBackground(String[]... params) {
		try {

			String auth = prefs.getString("auth", "");
			// With no stored auth token nothing is sent, so the listener receives status 0 and an
			// empty body.
			if (!auth.equals("")) {

				String url = AppConfig.NEW_ORDER_URL;

				URL obj = new URL(url);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("auth", auth);
				// Each params element is a two-item array, key then value; a repeated key
				// overwrites the earlier value in its first position, and a key named auth
				// replaces the stored token.
				for (int i = 0; i < params.length; i++) {
					data.put(params[i][0], params[i][1]);
					Log.v(params[i][0], params[i][1]);
				}

				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : data.entrySet()) {
					if (postData.length() != 0)
						postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(
							String.valueOf(param.getValue()), "UTF-8"));

				}
				byte[] postDataBytes = postData.toString().getBytes("UTF-8");

				// Get a URLConnection object
				HttpsURLConnection con = (HttpsURLConnection) obj
						.openConnection();
				// Specify request method
				con.setRequestMethod("POST");
				// Allow output body content
				con.setDoOutput(true);
				con.getOutputStream().write(postDataBytes);

				con.connect();
				status = con.getResponseCode();
				// Parse response body
				StringBuffer buffer = new StringBuffer();
				BufferedInputStream is;
				if (status == 200)
					is = new BufferedInputStream(con.getInputStream());
				else
					is = new BufferedInputStream(con.getErrorStream());
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String nextLine = "";
				while ((nextLine = reader.readLine()) != null) {
					buffer.append(nextLine);
				}

				response = buffer.toString();
				Log.v("llll111", "" + response);

				// A 200 whose JSON lacks status, or whose status is not success in any letter
				// case, ends the task here; onPostExecute then reports secondStatus 0 and an empty
				// secondResponse because the first status was 200.
				if (status == HttpURLConnection.HTTP_OK) {
					JSONObject jsonObject = new JSONObject(response);
					if (!jsonObject.isNull("status")) {
						if (jsonObject.getString("status").toLowerCase()
								.equals("success")) {

							try {// FetchContentLink

								// Unlocking marks this service as bought in the local database
								// before the link is fetched.
								ServicesDao db = new ServicesDao(
										activity);
								db.open();
								ServiceInfo serviceInfo = new ServiceInfo();
								serviceInfo.id = serviceId;
								serviceInfo.price = "";
								db.unlockService(serviceInfo.id);
								db.close();
								// Balance and expiry are saved only when AppConfig.STATUS_ON is
								// not "1"; if either key is missing, getString throws, the inner
								// catch skips the link request, and the service stays unlocked
								// locally.
								if (!AppConfig.STATUS_ON.equals("1")) {
								SharedPreferences prefs = activity
										.getSharedPreferences(
												AppConfig.PREFS_NAME,
												Context.MODE_PRIVATE);
								Editor editor = prefs.edit();
								editor.putString("balance", jsonObject.getString("balance"));
								editor.putString("expirydate", jsonObject.getString("expires"));
								editor.commit();
									}
								// The link request reuses the token from the first step and
								// identifies the service by the constructor's serviceId, not by
								// anything in params.
								url = AppConfig.CONTENT_LINK_URL;

								URL obj2 = new URL(url);
								Map<String, Object> data2 = new LinkedHashMap<String, Object>();
								data2.put("auth", auth);
								data2.put("service_id", serviceId);

								StringBuilder postData2 = new StringBuilder();
								for (Map.Entry<String, Object> param : data2
										.entrySet()) {
									if (postData2.length() != 0)
										postData2.append('&');
									postData2.append(URLEncoder.encode(
											param.getKey(), "UTF-8"));
									postData2.append('=');
									postData2.append(URLEncoder.encode(
											String.valueOf(param.getValue()),
											"UTF-8"));

								}
								byte[] postDataBytes2 = postData2.toString()
										.getBytes("UTF-8");

								// Get a URLConnection object
								HttpsURLConnection con2 = (HttpsURLConnection) obj2
										.openConnection();
								// Specify request method
								con2.setRequestMethod("POST");
								// Allow output body content
								con2.setDoOutput(true);
								con2.getOutputStream().write(postDataBytes2);

								con2.connect();
								secondStatus = con2.getResponseCode();

								// Parse response body
								StringBuffer buffer2 = new StringBuffer();
								BufferedInputStream is2;
								if (secondStatus == 200)
									is2 = new BufferedInputStream(
											con2.getInputStream());
								else
									is2 = new BufferedInputStream(
											con2.getErrorStream());
								BufferedReader reader2 = new BufferedReader(
										new InputStreamReader(is2));
								String nextLine2 = "";
								while ((nextLine2 = reader2.readLine()) != null) {
									buffer2.append(nextLine2);
								}

								secondResponse = buffer2.toString();
								Log.v("llll1111111", "" + secondResponse);

							} catch (Exception e) {
								// Failures in the unlock, preference or link step are only logged,
								// so the order call's status and response survive while
								// secondStatus keeps whatever value it reached.
								Log.v("exception second call", ""
										+ e.getMessage());
							}
						}
					}
				}

			}
		} catch (Exception e) {
			Log.v("MainActivity Async", "" + e.getMessage());
		}
		return null;
	}

	// to update the UI in the onPostExecute function(which is run on the UI
	// thread)

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// For example, an order answered 402 reports 402 with the order body, while a 200
			// order followed by a 200 link reply reports 200 with the link body.
			if (status != 200)
				listener.onResult(callName, status, response);
			else
				listener.onResult(callName, secondStatus, secondResponse);
		} catch (Exception e) {
			// If dismissing or the first listener call throws, the dialog is dismissed again if
			// still showing and the listener is called a second time with the same values.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			if (status != 200)
				listener.onResult(callName, status, response);
			else
				listener.onResult(callName, secondStatus, secondResponse);
		}
	}
}
