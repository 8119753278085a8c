/*
 * Sends a form-encoded POST over HTTPS on a background thread and reports the HTTP status and raw
 * reply body through StatusCallback on the UI thread. The constructor reads the app's shared
 * preferences and builds the loading dialog. doInBackground fills status and response, and
 * onPostExecute dismisses the dialog if it is showing before passing both on under name(). No
 * request is made when no auth token is stored, so the callback then gets status 0 and an empty
 * body.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;

/**
 * Orders a bundle at NEW_ORDER_URL with caller-supplied {name, value} pairs (bundle_id, balance,
 * duration, disconnect_time, and optionally is_renew, payment_mode). The reply is passed on as it
 * came: on success "msg" holds the bundle's channels.
 */
public class ApiAccess extends AsyncTask<String[], Void, Void> {

	/**
	 * Left at 0 when the request is skipped or fails before a response code arrives, and passed to
	 * callers unchanged.
	 */
	int status = 0;
	SharedPreferences prefs;
	public static String REQUEST_NAME = "BundlePurchase";
	StatusCallback listener;
	Activity activity;
	Dialog dialog;
	String response = "";

	public ApiAccess(Activity activity, StatusCallback listener) {
		this.activity = activity;
		this.listener = listener;
		prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
		dialog = AppUtils.createLoadingDialogSafe(activity);
	}

	/** The name the result is reported under; the other orders at NEW_ORDER_URL report their own. */
	protected String name() {
		return REQUEST_NAME;
	}

	@Override
	protected Void doInBackground(String[]... params) {
		try {

			String auth = prefs.getString("auth", "");
			if (!auth.equals("")) {
				String url = AppConfig.NEW_ORDER_URL;

				URL obj = new URL(url);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("auth", auth);
				// Each argument is a {name, value} array placed after the auth entry. An array
				// with fewer than two elements throws. A repeated name keeps its first position
				// but takes the last value.
				for (int i = 0; i < params.length; i++) {
					data.put(params[i][0], params[i][1]);
					Log.v(params[i][0], params[i][1]);
				}

				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : data.entrySet()) {
					// The separator goes before every pair but the first, so auth=abc and
					// bundle_id=7 become auth=abc&bundle_id=7; URLEncoder turns spaces into '+'.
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
				con.setConnectTimeout(AppConfig.READ_TIMEOUT);
				con.setReadTimeout(AppConfig.READ_TIMEOUT);
				// Specify request method
				con.setRequestMethod("POST");
				// Allow output body content
				con.setDoOutput(true);
				// getOutputStream opens the connection itself, so the body is sent here and the
				// later connect() does nothing more.
				con.getOutputStream().write(postDataBytes);

				con.connect();
				status = con.getResponseCode();

				// Parse response body
				StringBuffer buffer = new StringBuffer();
				BufferedInputStream is;
				// Non-200 replies are read from the error stream so that their body still reaches
				// the callback.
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
				Log.v(name() + " Response", "" + response);
			}
		} catch (Exception e) {
			// Failures are only logged. status keeps 0, or the received code if reading the body
			// failed.
			Log.v(name() + " Async", "" + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		listener.onResult(name(), status, response);
	}
}
