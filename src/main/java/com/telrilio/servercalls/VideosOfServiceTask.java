/*
 * Fetches the videos of one service by posting the stored "auth" preference and a service id as a
 * form-encoded HTTPS body. It reports the status code and body to the StatusCallback under the
 * VIDEOS_OF_SERVICE tag. Nothing is sent when no auth is stored. The worker thread only fills
 * statusCode and response; onPostExecute, on the UI thread, dismisses the loading dialog from the
 * constructor and then calls the callback. Any failure is logged, and the callback still runs with
 * status 0 and an empty body.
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
 * Retrieves the videos of a service and reports the response to the callback.
 */
public class VideosOfServiceTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    Dialog progressDialog;
    /**
     * Remains 0 when the request is skipped or fails before a response code is read.
     */
    int statusCode = 0;
    String response = "";
    /**
     * Passed as the callback tag so a shared StatusCallback can recognise this result.
     */
    public static String VIDEOS_OF_SERVICE = "RetrieveVideosOfService";


    public VideosOfServiceTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // Prepared at construction so onPostExecute can dismiss it; the null check there tolerates
        // no dialog being returned.
        progressDialog = AppUtils.createLoadingDialogSafe(activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{
            Log.v("function", AppConfig.VIDEOS_OF_SERVICE_URL+"");
            String auth = preferences.getString("auth", "");
            // Without a stored token no request is sent, and the callback receives status 0 and an
            // empty response.
            if(!auth.equals("")) {
                URL url = new URL(AppConfig.VIDEOS_OF_SERVICE_URL);
                Map<String, Object> dbs = new LinkedHashMap<String, Object>();
                dbs.put("auth", auth);
                // Only params[0] is read: id "42" with auth "abc" gives the body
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
                // setDoOutput(true) must come before getOutputStream; writing the body opens the
                // connection, so connect() adds nothing.
                httpURLConnection.getOutputStream().write(postDataBytes);
                httpURLConnection.connect();

                statusCode = httpURLConnection.getResponseCode();

                StringBuffer jsonString = new StringBuffer();
                BufferedInputStream buf;

                // Non-200 responses are read from the error stream so their body still reaches the
                // callback.
                if (statusCode == 200) {
                    buf = new BufferedInputStream(httpURLConnection.getInputStream());
                } else {
                    buf = new BufferedInputStream(httpURLConnection.getErrorStream());
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf));
                String line;
                // Lines are appended without separators, since readLine removes terminators.
                while ((line = bufferedReader.readLine()) != null) {
                    jsonString.append(line);
                }
                response = jsonString.toString();
                Log.v("jsonResponse", "" + response);

            }
        } catch(Exception ex) {
            Log.v("MainActivity Async", ""+ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Exceptions from dismissing the dialog or from the callback are logged and swallowed
        // here, so they do not propagate out of this UI-thread step.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            callback.onResult(VIDEOS_OF_SERVICE,statusCode,response);
        } catch (Exception ex) {
            Log.v("Exception", ex.getMessage() + "");
        }
    }
}
