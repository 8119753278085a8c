/*
 * Posts a favorite to add, with the stored auth token, on a background thread. The favorite is
 * given as a content type, a content id and, for videos, a service id. The status and raw reply go
 * to StatusCallback under callName. A socket timeout is reported as status 105; other failures
 * keep 0 or the code already received. doInBackground sets the fields that onPostExecute reads.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Adds a service or a video to the user's favorites; the reply's "msg" is the new favorite id.
 * Arguments: content type ("service" or "video"), content id, and for a video its service id.
 */
public class FavoriteAddTask extends AsyncTask<String, Void, Void> {
    /**
     * Tag passed to onResult to identify this reply.
     */
    public static String callName = "AddUserFavorites";

    int statusCode = 0;
    String responseBody = "";
    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;

    public FavoriteAddTask(Activity atv, StatusCallback callback) {
        this.activity = atv;
        this.callback = callback;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String mAuth = prefs.getString("auth", "");
            String uri = AppConfig.ADD_FAVORITES_URL;
            URL url = new URL(uri);
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // The first two arguments are required; fewer throw here and leave statusCode 0.
            tempParams.put("content_type", params[0]);
            tempParams.put("content_id", params[1]);
            // Only a third argument adds service_id. (video, 55, 12) gives
            // auth=<token>&content_type=video&content_id=55&service_id=12, while (service, 12)
            // stops after content_id.
            if (params.length > 2)
                tempParams.put("service_id", params[2]);
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            // The method and output flag must be set before getOutputStream opens the connection;
            // setting them afterwards would throw.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            // Non-200 replies are read from the error stream so their body still reaches the
            // callback.
            if (statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("AddUserFavorites Response", "" + responseBody);
            in.close();
        } catch (SocketTimeoutException e) {
            // A connect or read timeout replaces any status with 105. This lets the callback tell
            // timeouts apart from other failures, which keep 0 or the received code.
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + statusCode);
        } catch (Exception e) {
            Log.v("AddUserFavorites Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onResult(FavoriteAddTask.callName, statusCode, responseBody);
    }
}
