/*
 * Fetches a page of a service's VOD videos by form-posting the auth token, service id and index,
 * and passes the HTTP status and body to the StatusCallback on the UI thread. A socket timeout is
 * reported as status 105, while other failures keep status at 0 or at the code already read. No
 * loading dialog is created here, and the response text reaches the listener unparsed.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.telrilio.classes.AppConfig;

public class VideosPullToRefreshCall extends AsyncTask<String, Void, Void> {

	int status = 0;
	SharedPreferences prefs;
	public static String callName = "VideosPullToRefresh";
	StatusCallback listener;
	Activity activity;
	String response = "";
	
	public VideosPullToRefreshCall(Activity activity, StatusCallback listener) {
		this.activity = activity;
		this.listener = listener;
		prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);

	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			String auth = prefs.getString("auth", "");
			String url = AppConfig.VOD_VIDEOS_URL;

			URL obj = new URL(url);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("auth", auth);

			// params[0] must be the service id and params[1] the index; with fewer than two
			// arguments the call throws before any request, giving status 0.
			data.put("service_id", params[0]);
			Log.v("GetVideosOfService service_id", "" + params[0]);
			data.put("index", params[1]);
			Log.v("GetVideosOfService index", "" + params[1]);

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
			// Specify request method
			con.setRequestMethod("POST");
			// Allow output body content
			con.setDoOutput(true);
			// The timeouts are set before getOutputStream opens the connection, so the connect
			// timeout covers that first connect as well as later reads.
			con.setConnectTimeout(AppConfig.READ_TIMEOUT);
			con.setReadTimeout(AppConfig.READ_TIMEOUT);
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

			// response is assigned only after the whole body is read, so a failure mid-read leaves
			// it empty rather than partial.
			response = buffer.toString();
			Log.v("VideosPullToRefresh Response", "" + response);

			is.close();

		}catch( SocketTimeoutException e){
			status=105;
			Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + status);
		} catch (Exception e) {
			Log.v("VideosPullToRefresh RefreshService Async", "" + e.getMessage());
		}
		return null;
	}

	// to update the UI in the onPostExecute function(which is run on the UI
	// thread)

	@Override
	protected void onPostExecute(Void result) {
		try {
			listener.onResult(callName, status, response);
			Log.v("onPostExecute", "status: " + status);
		} catch (Exception e) {
			listener.onResult(callName, status, response);
			Log.v("onPostExecute", "status: " + status);
		}
	}
}
