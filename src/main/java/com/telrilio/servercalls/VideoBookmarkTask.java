/*
 * Posts a service id, video id and bookmark value with the stored "auth" preference to the
 * bookmark endpoint as a form-encoded HTTPS body, but only when auth is non-empty. Two
 * constructors exist. One takes an action string that later picks the callback tag, SAVE_BOOKMARK
 * or SAVE_BOOKMARK_SUGGESTION. The other takes a flag that decides whether a loading dialog is
 * created. doInBackground stores the status code and body; onPostExecute dismisses any dialog and
 * reports them when the action matches one of the two tags.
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
 * Saves the bookmark position of a video of a service.
 */
public class VideoBookmarkTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    Dialog progressDialog;
    /**
     * Remains 0 when no request is made or it fails before a response code is read.
     */
    int statusCode = 0;
    String response = "";
    public static String SAVE_BOOKMARK = "SaveVideoBookmark";
    public static String SAVE_BOOKMARK_SUGGESTION= "SaveVideoBookmarkSugesstion";
    /**
     * Stays empty unless the action constructor sets it; onPostExecute compares it with the two
     * tags.
     */
    String action="";
    /**
     * Read only by the boolean constructor to decide whether a dialog is built.
     */
    boolean showDialog = true;
    public VideoBookmarkTask(Activity activity, StatusCallback callback, String action) {
        this.activity = activity;
        this.callback = callback;
        this.action = action;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        if(progressDialog!=null)
            progressDialog = AppUtils.createLoadingDialogSafe(activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{
            String auth = preferences.getString("auth", "");
            // No request is sent without a stored token; the callback then gets status 0 and an
            // empty body.
            if(!auth.equals("")) {
                URL url = new URL(AppConfig.SAVE_BOOKMARK_URL);
                Map<String, Object> dbs = new LinkedHashMap<String, Object>();
                dbs.put("auth", auth);
                // Parameters are positional (params[0] service id, params[1] video id, params[2]
                // bookmark), and fewer than three throws inside the try, giving status 0; "7",
                // "99", "120" with auth "abc" give
                // "auth=abc&service_id=7&video_id=99&bookmark=120".
                dbs.put("service_id", params[0]);
                Log.v("SaveBookmark service_id", "" + params[0]);
                dbs.put("video_id", params[1]);
                Log.v("SaveBookmark video_id", "" + params[1]);
                dbs.put("bookmark", params[2]);
                Log.v("SaveBookmark bookmark", "" + params[2]);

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
                // setDoOutput(true) must be set before getOutputStream; the write opens the
                // connection, making connect() a no-op.
                httpURLConnection.getOutputStream().write(postDataBytes);
                httpURLConnection.connect();

                statusCode = httpURLConnection.getResponseCode();

                StringBuffer jsonString = new StringBuffer();
                BufferedInputStream buf;

                // Any code other than 200 reads the error stream, so the server's error body is
                // what the callback receives.
                if (statusCode == 200) {
                    buf = new BufferedInputStream(httpURLConnection.getInputStream());
                } else {
                    buf = new BufferedInputStream(httpURLConnection.getErrorStream());
                }

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf));
                String line;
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
        // The null check covers the boolean constructor's no-dialog case.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if(action.equals(SAVE_BOOKMARK)) {
            callback.onResult(SAVE_BOOKMARK,statusCode,response);
        } else if(action.equals(SAVE_BOOKMARK_SUGGESTION)) {
            callback.onResult(SAVE_BOOKMARK_SUGGESTION, statusCode, response);
        }
    }

    /**
     * Creates the dialog only when showDialog is true; otherwise progressDialog is explicitly
     * null, so onPostExecute skips the dismissal.
     */
    public VideoBookmarkTask(Activity activity, StatusCallback callback, boolean showDialog) {
        this.activity = activity;
        this.callback = callback;
        this.showDialog = showDialog;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        if (this.showDialog)
            progressDialog = AppUtils.createLoadingDialogSafe(this.activity);
        else
            progressDialog = null;

}
}
