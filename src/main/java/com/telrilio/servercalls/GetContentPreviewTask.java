/*
 * Posts the auth token, a service id and an optional video id to the content-preview endpoint on a
 * background thread. It then reports the HTTP status and raw reply to StatusCallback on the UI
 * thread under label. onPostExecute reads the fields doInBackground set. An empty auth value is
 * sent when no token is stored.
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Asks for the preview stream of a service, or of one of its videos when a video id is given.
 */
public class GetContentPreviewTask extends AsyncTask<String, Void, Void> {
    /**
     * Tag passed to onResult to identify this reply.
     */
    public static String label = "ContentPreview";

    int statusCode = 0;
    String responseBody = "";
    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;

    public GetContentPreviewTask(Activity atv, StatusCallback callback) {
        this.activity = atv;
        this.callback = callback;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String mAuth = prefs.getString("auth", "");
            String uri = AppConfig.CONTENT_PREVIEW_URL;
            URL url = new URL(uri);
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // The service id is required; calling with no arguments throws here and leaves
            // statusCode 0.
            tempParams.put("service_id", params[0]);
            // A second argument adds video_id, and further ones are ignored. (12) sends
            // auth=<token>&service_id=12, while (12, 34) also sends &video_id=34.
            if (params.length > 1)
                tempParams.put("video_id", params[1]);
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                // Separators go between pairs only, and each key and value is URL-encoded as UTF-8
                // in insertion order.
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(postDataBytes);
            // getOutputStream already opened the connection and wrote the body, so connect()
            // changes nothing.
            connection.connect();
            InputStream in;
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            // Non-200 replies are read from the error stream so the callback still receives their
            // body.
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
            Log.v("ContentPreview Response", "" + responseBody);
            in.close();
        } catch (Exception e) {
            // Exceptions are only logged; the callback runs regardless with the values set so far.
            Log.v("ContentPreview Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onResult(GetContentPreviewTask.label, statusCode, responseBody);
    }
}
