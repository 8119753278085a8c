/*
 * Requests one page of the user's notifications by posting the stored "auth" preference and a
 * caller-given index as a form-encoded HTTPS body. It reports the status code and body to the
 * StatusCallback under the NOTIFICATIONS tag. No dialog is used. The worker thread only sets
 * statusCode and response, and onPostExecute forwards them from the UI thread. A socket timeout
 * becomes status 105 and any other failure leaves status 0, each with whatever body had been read,
 * usually none.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Retrieves a page of the user's notifications; a timeout is reported with status 105.
 */
public class UserNotificationsTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    String response = "";
    /**
     * Holds the HTTP code, 105 after a timeout, or 0 when the request fails before any response
     * code.
     */
    int statusCode = 0;
    public static String NOTIFICATIONS = "GetUserNotifications";


    public UserNotificationsTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{

            String auth = preferences.getString("auth", "");
            URL url = new URL(AppConfig.USER_NOTIFICATIONS_URL);
            Map<String, Object> dbs = new LinkedHashMap<String, Object>();
            dbs.put("auth", auth);
            // The index goes out unchanged: "0" with auth "abc" gives "auth=abc&index=0".
            dbs.put("index", params[0]);
            Log.v("GetUserNotifications index", "" + params[0]);

            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String,Object> param : dbs.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            // Hitting either limit throws SocketTimeoutException, which the first catch maps to
            // 105.
            httpURLConnection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            httpURLConnection.setReadTimeout(AppConfig.READ_TIMEOUT);
            httpURLConnection.getOutputStream().write(postDataBytes);
            httpURLConnection.connect();

            // Set before the body is read, so a timeout during the read replaces a real code such
            // as 200 with 105.
            statusCode =  httpURLConnection.getResponseCode();

            StringBuffer jsonString = new StringBuffer();
            InputStream buf;

            if(statusCode == 200) {
                buf = new BufferedInputStream(httpURLConnection.getInputStream());
            } else {
                // If the server sends no error body, getErrorStream returns null and the read
                // below fails into the general catch, keeping this status code but an empty
                // response.
                buf = new BufferedInputStream(httpURLConnection.getErrorStream());
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonString.append(line);
            }
            response = jsonString.toString();
            Log.v("GetUserNotifications Response", "" + response);
            // Reached only after the whole body is read; closing the wrapper also closes the
            // connection's stream.
            buf.close();

        } catch (SocketTimeoutException ex) {
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", ex.getMessage() + " status: " + statusCode);
        } catch(Exception ex) {
            Log.v("GetUserNotifications RefreshService Async", ""+ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Runs on the UI thread once doInBackground returns, so the fields it wrote are
            // visible here.
            callback.onResult(NOTIFICATIONS, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        } catch (Exception ex) {
            callback.onResult(NOTIFICATIONS, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        }
    }
}
