/*
 * Form-posts the stored auth token plus caller-supplied key/value pairs to the watch-VOD endpoint
 * in the background and delivers the HTTP status and body to the StatusCallback under
 * WatchVodFromPackage, after dismissing a loading dialog on the UI thread. The constructor needs a
 * live Activity because it reads preferences and builds the dialog from it.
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

public class WatchVodFromPackageCall extends AsyncTask<String[], Void, Void> {

	int status = 0;
	SharedPreferences prefs;
	public static String callName = "WatchVodFromPackage";
	StatusCallback listener;
	Activity activity;
	Dialog dialog;
	String response = "";

	public WatchVodFromPackageCall(Activity activity, StatusCallback listener) {
		this.activity = activity;
		this.listener = listener;
		prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
		dialog = AppUtils.createLoadingDialogSafe(activity);
	}

	@Override
	protected Void doInBackground(String[]... params) {
		try {

			String auth = prefs.getString("auth", "");
			// Without a stored token no request is made and the listener gets status 0 with an
			// empty response.
			if (!auth.equals("")) {
				String url = AppConfig.WATCH_VOD_URL;

				URL obj = new URL(url);
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("auth", auth);
				// Every params pair is added after auth in array order, so pairs {"a","1"} and
				// {"b","2"} give the body auth=<token>&a=1&b=2.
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
				// Connect and read limits both come from READ_TIMEOUT; an expired timeout is
				// caught by the outer catch, so status stays 0 if no code was read.
				con.setConnectTimeout(AppConfig.READ_TIMEOUT);
				con.setReadTimeout(AppConfig.READ_TIMEOUT);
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

				// readLine strips line endings, so the joined body has no newlines; a JSON reply
				// still parses, but line-based text loses its breaks.
				response = buffer.toString();
				Log.v("llll", "" + response);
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
			// Dismissal comes first, so the dialog is already gone when the listener runs; if
			// either step throws, the catch dismisses and notifies again.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			listener.onResult(callName, status, response);
		} catch (Exception e) {
			dialog.dismiss();
			listener.onResult(callName, status, response);
		}
	}

}
