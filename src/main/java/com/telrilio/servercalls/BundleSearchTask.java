/*
 * Posts a search query together with the stored "auth" preference as a form-encoded HTTPS request,
 * then hands the status code and body text to the StatusCallback under the SEARCH_BUNDLES tag. The
 * constructor reads preferences and prepares a dialog. doInBackground does the network work off
 * the UI thread and only fills the statusCode and response fields. onPostExecute reads those
 * fields on the UI thread, dismisses the dialog and invokes the callback. A failure is logged and
 * leaves the defaults, so the callback still runs with status 0 and an empty body.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Searches the available bundles for a query and reports the response to the callback.
 */
public class BundleSearchTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    Dialog progressDialog;
    /**
     * Stays 0 when the request fails before a response code is read, so the callback can tell "no
     * answer" apart from any HTTP code.
     */
    int statusCode = 0;
    String response = "";
    /**
     * Passed as the first callback argument so a StatusCallback shared by several tasks can tell
     * this result from the others.
     */
    public static String SEARCH_BUNDLES = "SearchAvailableBundles";


    public BundleSearchTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        progressDialog = AppUtils.createLoadingDialogSafe(activity);
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{
            // An empty string is sent when no auth is stored; unlike some sibling tasks, this one
            // still performs the request.
            String auth = preferences.getString("auth", "");
            URL url = new URL(AppConfig.SEARCH_BUNDLES_URL);
            // LinkedHashMap keeps insertion order, so the body always starts with auth: auth "abc"
            // and query "red car" give "auth=abc&search_query=red+car".
            Map<String, Object> dbs = new LinkedHashMap<String, Object>();
            dbs.put("auth", auth);
            // Calling execute without an argument throws ArrayIndexOutOfBoundsException here,
            // which the catch turns into status 0.
            dbs.put("search_query", params[0]);
            Log.v("SearchAvailableBundles search_query", "" + params[0]);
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
            // setDoOutput(true) must come before getOutputStream; writing the body already opens
            // the connection, so the later connect() has no further effect.
            httpURLConnection.getOutputStream().write(postDataBytes);
            httpURLConnection.connect();

            statusCode = httpURLConnection.getResponseCode();

            StringBuffer jsonString = new StringBuffer();
            InputStream buf;

            // A non-200 body comes from the error stream; if the server sends none, getErrorStream
            // returns null and reading fails into the catch, leaving response empty while
            // statusCode keeps the server's code.
            if (statusCode == 200) {
                buf = new BufferedInputStream(httpURLConnection.getInputStream());
            } else {
                buf = new BufferedInputStream(httpURLConnection.getErrorStream());
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf));
            String line;
            // readLine drops line terminators, so a multi-line body arrives as one concatenated
            // line.
            while ((line = bufferedReader.readLine()) != null) {
                jsonString.append(line);
            }
            response = jsonString.toString();
            Log.v("SearchAvailableBundles Response", "" + response);
            buf.close();
        } catch(Exception ex) {
            Log.v("SearchAvailableBundles RefreshService Async", ""+ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Runs on the UI thread after doInBackground finishes, so the fields written there are
        // visible here.
        callback.onResult(SEARCH_BUNDLES,statusCode,response);
        Log.v("onPostExecute", "status: " + statusCode);
    }
}
