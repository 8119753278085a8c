/*
 * Fetches another page of services from the server off the main thread. The constructor keeps the
 * listener and opens the app's shared preferences. doInBackground reads the stored auth token,
 * posts it with a page index and an optional movie flag as a form body over HTTPS, and saves the
 * status code and body text in fields. onPostExecute then passes the label, status and body to the
 * listener. As with any AsyncTask, an instance can be executed only once.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.telrilio.classes.AppConfig;

public class LoadMoreServicesTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    /**
     * Sent back with each result, so a callback shared by several tasks can tell which request
     * answered.
     */
    public static String label = "LoadMoreServices";
    StatusCallback listener;
    Activity activity;
    String response = "";
    /**
     * Stays 0 if the request fails before a reply arrives, for example with no network or no index
     * argument; the listener then gets 0 and an empty response.
     */
    int statusCode = 0;

    public LoadMoreServicesTask(Activity activity, StatusCallback listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            String authToken = prefs.getString("auth", "");
            String url_auth = AppConfig.LOAD_MORE_SERVICES_URL;
            URL url = new URL(url_auth);

            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("auth", authToken);

            parameters.put("index", params[0]);
            Log.v("LoadMoreServices index", "" + params[0]);

            // Only exactly two arguments add the flag; with three or more, is_movie is left out.
            if (params.length == 2) {
                parameters.put("is_movie", params[1]);
                Log.v("LoadMoreServices is_movie", "" + params[1]);
            }

                  /* Encode parameters */
            StringBuilder bodyBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = parameters.entrySet()
                    .iterator();

                /* Constructs request body */
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                // Names and values are form-encoded and kept in insertion order; for index 20 and
                // flag 1 the body reads auth=<token>&index=20&is_movie=1.
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()),
                                "UTF-8"));

                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }
                  /* Encode body parameters */
            byte[] bodyData = bodyBuilder.toString().getBytes("UTF-8");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // The read timeout constant also bounds the connect phase.
            conn.setConnectTimeout(AppConfig.READ_TIMEOUT);
            conn.setReadTimeout(AppConfig.READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(bodyData);
            conn.connect();
            statusCode = conn.getResponseCode();
            StringBuffer str = new StringBuffer();
            InputStream in = null;
            // Other statuses are read from the error stream, so the listener gets the server's
            // error text alongside the real code.
            if (statusCode == 200)
                in = new BufferedInputStream(conn.getInputStream());
            else
                in = new BufferedInputStream(conn.getErrorStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String inputStr;
            while ((inputStr = reader.readLine()) != null)
                str.append(inputStr);
            response = str.toString();
            Log.v("LoadMoreServices Response", "" + response);
            in.close();


        } catch (Exception e) {

            Log.v("LoadMoreServices RefreshService Async", "" + e.getMessage());
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {

        try {
            listener.onResult(label, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        } catch (Exception e) {

            listener.onResult(label, statusCode, response);
        }
    }
}
