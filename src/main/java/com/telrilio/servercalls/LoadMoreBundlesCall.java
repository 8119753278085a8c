/*
 * Requests the next page of bundles: the stored auth token and a start index are form-posted to
 * the load-more endpoint off the UI thread, and the resulting HTTP status and body are delivered
 * to the StatusCallback under the name BundlesLoadMore. The background step writes status and
 * response, and onPostExecute reads them once the task completes. On any exception the listener is
 * still called, with status 0 if no response code was read and an empty response.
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

public class LoadMoreBundlesCall extends AsyncTask<String, Void, Void> {

	int status = 0;
	SharedPreferences prefs;
	public static String callName = "BundlesLoadMore";
	StatusCallback listener;
	Activity activity;
	String response = "";

	public LoadMoreBundlesCall(Activity activity, StatusCallback listener) {
		this.activity = activity;
		this.listener = listener;
		prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);

	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			String auth = prefs.getString("auth", "");
			String url = AppConfig.LOAD_MORE_BUNDLES_URL;

			URL obj = new URL(url);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("auth", auth);

			// params[0] is the index passed as a string; it is sent exactly as given, with no
			// parsing or range check here.
			data.put("index", params[0]);
			Log.v("BundlesLoadMore index", "" + params[0]);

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
			HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
			// Both connect and read timeouts use READ_TIMEOUT, and they are set before the body is
			// written because writing to the output stream opens the connection.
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
			// Only 200 reads the normal stream; every other code reads the error stream, so the
			// body of, say, a 404 reply still lands in response.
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
			Log.v("BundlesLoadMore Response", "" + response);

			is.close();

		} catch (Exception e) {
			Log.v("RefreshService Async", "" + e.getMessage());
		}
		return null;
	}

	// to update the UI in the onPostExecute function(which is run on the UI
	// thread)

	@Override
	protected void onPostExecute(Void result) {
		try {
			listener.onResult(callName, status, response);
			Log.v("onPostExecute Load More Bundles", "status: " + status);
		} catch (Exception e) {
			listener.onResult(callName, status, response);
			Log.v("onPostExecute Load More Bundles", "status: " + status);
		}
	}
}
