/*
 * Posts a content id with the stored auth token to the content-info endpoint on a background
 * thread, then hands the HTTP status and body text to the StatusCallback on the UI thread.
 * doInBackground fills the status and response fields and onPostExecute reads them, so the task
 * must be started through execute for that order to hold. On any exception the listener is still
 * notified, with an empty response and with status 0 unless the response code had already been
 * read.
 */
package com.telrilio.servercalls;

import android.app.Activity;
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

public class GetContentInfoCall extends AsyncTask<String, Void, Void> {

	/**
	 * Stays 0 when the request fails before a response code arrives, which lets the listener tell
	 * a failed connection from an HTTP error code.
	 */
	int status = 0;
	SharedPreferences prefs;
	public static String callName = "CTRNotificationCall";
	StatusCallback listener;
	Activity activity;
	String response = "";

	public GetContentInfoCall(Activity activity, StatusCallback listener) {
		this.activity = activity;
		this.listener = listener;
		prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);

	}

	@Override
	protected Void doInBackground(String... params) {
		try {

			String auth = prefs.getString("auth", "");
			String url = AppConfig.CONTENT_INFO_URL;

			URL obj = new URL(url);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("auth", auth);

			// params[0] is the content id; calling execute with no argument throws here, is caught
			// below, and reports status 0 with an empty body.
			data.put("id", params[0]);
			Log.v("id", "" + params[0]);

			StringBuilder postData = new StringBuilder();
			// The LinkedHashMap keeps insertion order, so the body is auth first, e.g.
			// auth=abc&id=42; each key and value is form-encoded, so a space becomes +.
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
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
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
			// readLine drops line breaks, so a multi-line body is joined into one line before it
			// reaches the listener.
			while ((nextLine = reader.readLine()) != null) {
				buffer.append(nextLine);
			}

			response = buffer.toString();
			Log.v("GetContentInfo Response", "" + response);

			is.close();

		} catch (Exception e) {
			Log.v("GetContentInfo RefreshService Async", "" + e.getMessage());
		}
		return null;
	}

	// to update the UI in the onPostExecute function(which is run on the UI
	// thread)

	@Override
	protected void onPostExecute(Void result) {
		try {
			listener.onResult(callName, status, response);
			Log.v("GetContentInfo onPostExecute", "status: " + status);
		} catch (Exception e) {
			listener.onResult(callName, status, response);
		}
	}

}
