/*
 * Sends a service id with the stored "auth" preference to the series playlist endpoint as a
 * form-encoded HTTPS POST, and returns the status code and body to the StatusCallback under the
 * SERIES_PLAYLIST tag. The request is skipped entirely when no auth is stored, and the callback
 * then receives status 0 and an empty body. The background step only writes the statusCode and
 * response fields. onPostExecute reads them on the UI thread after dismissing the loading dialog
 * built in the constructor.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a service id to the series playlist endpoint and reports the response to the callback.
 */
public class RetrieveSeriesPlaylistTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    Dialog progressDialog;
    /**
     * The default 0 survives both a skipped request and any exception thrown before the response
     * code is read.
     */
    int statusCode = 0;
    String response = "";
    public static String SERIES_PLAYLIST = "RetrieveSeriesPlaylist";


    public RetrieveSeriesPlaylistTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // The cancelable VOD dialog variant is used here, while the other dialog-using tasks call
        // createLoadingDialogSafe.
        progressDialog = AppUtils.createVodLoadingDialogCancelable(activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{
            Log.v("function", AppConfig.SERIES_PLAYLIST_URL+"");
            String auth = preferences.getString("auth", "");
            // With no stored token no request is made, so a missing login and a network failure
            // both reach the callback as status 0.
            if(!auth.equals("")) {
                URL url = new URL(AppConfig.SERIES_PLAYLIST_URL);
                Map<String, Object> dbs = new LinkedHashMap<String, Object>();
                dbs.put("auth", auth);
                // The first parameter is the only one used: auth "abc" and id "42" give the body
                // "auth=abc&service_id=42".
                dbs.put("service_id", params[0]);
                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String,Object> param : dbs.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                byte[] postDataBytes = postData.toString().getBytes("UTF-8");
                HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(AppConfig.READ_TIMEOUT);
                httpURLConnection.setReadTimeout(AppConfig.READ_TIMEOUT);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                // setDoOutput(true) is needed before getOutputStream; the write itself opens the
                // connection, so connect() afterward adds nothing.
                httpURLConnection.getOutputStream().write(postDataBytes);
                httpURLConnection.connect();

                statusCode = httpURLConnection.getResponseCode();

                StringBuffer jsonString = new StringBuffer();
                BufferedInputStream buf;

                // Code 200 reads the normal stream; any other code reads the error stream, so the
                // server's error body still reaches the callback.
                if (statusCode == 200) {
                    buf = new BufferedInputStream(httpURLConnection.getInputStream());
                } else {
                    buf = new BufferedInputStream(httpURLConnection.getErrorStream());
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf));
                String line;
                // Lines are joined without separators because readLine strips their terminators.
                while ((line = bufferedReader.readLine()) != null) {
                    jsonString.append(line);
                }
                response = jsonString.toString();
                Log.v("jsonResponse", "" + response);
                Log.v("status", "" + statusCode);

            }
        } catch(Exception ex) {
            Log.v("MainActivity Async", ""+ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // The callback receives the tag, the status code and the concatenated body.
            callback.onResult(SERIES_PLAYLIST,statusCode,response);
        } catch (Exception ex) {
            progressDialog.dismiss();
            callback.onResult(SERIES_PLAYLIST,statusCode,response);
            Log.v("Exception", ex.getMessage() + "");
        }
    }
}
