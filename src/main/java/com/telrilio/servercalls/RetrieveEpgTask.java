/*
 * Fetches EPG data for one service by posting the stored auth token and a service id as
 * form-encoded data over HTTPS to the channel EPG URL. The response is reported to a
 * StatusCallback under the label "RetrieveEPG". The task takes a plain Context, so it can be
 * started from outside an Activity. With no stored token it returns before any network call. In
 * that case, and whenever the request fails before a status is read, the callback receives 0 and
 * an empty body.
 */
package com.telrilio.servercalls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RetrieveEpgTask extends AsyncTask<String, Void, Void> {
    /**
     * Passed to onResult so a shared callback knows this was the EPG request.
     */
    public static String apiName = "RetrieveEPG";

    /**
     * Defaults reported when no response is read.
     */
    int statusCode = 0;
    String responseBody = "";
    Context context;
    StatusCallback callback;
    SharedPreferences prefs;

    public RetrieveEpgTask(Context ctx,  StatusCallback callback) {
        this.context = ctx;
        this.callback = callback;
        // Mode 0 opens the private preferences file that holds the auth token.
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }
    @Override
    protected Void doInBackground(String... params) {
        try {
            Log.v("function", ""+AppConfig.CHANNEL_EPG_URL);
            String mAuth = prefs.getString("auth", "");
            // Without a token nothing is sent; onPostExecute still runs and reports 0 with "".
            if(mAuth.equals(""))
                return null;
            String uri = AppConfig.CHANNEL_EPG_URL;
            URL url = new URL(uri);
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // Only params[0], the service id, is read; calling with no arguments throws and ends
            // with status 0.
            tempParams.put("service_id", params[0]);
            StringBuilder postData = new StringBuilder();
            // Encodes each pair in UTF-8 and joins them with '&'; token "t" and service "9" give
            // auth=t&service_id=9.
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            // Connect and read timeouts are set on this connection, and there is no timeout
            // catch; a timeout falls into the generic catch and leaves status 0.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body write opens the connection implicitly, so connect() after it has no further
            // effect.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            // Blocks until the server answers; a 200 reads the normal stream and any other code
            // reads the error stream.
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if(statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // Lines are concatenated without their terminators.
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("jsonResponse", ""+responseBody);
        } catch (Exception e) {
            Log.v("MainActivity Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread with no try around it, so an exception from onResult propagates
        // there.
        callback.onResult(RetrieveEpgTask.apiName, statusCode, responseBody);
    }
}
