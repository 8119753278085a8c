/*
 * Requests one page of the user's favorites by posting the stored "auth" preference and a
 * caller-given index as a form-encoded HTTPS body. It returns the status code and body text to the
 * StatusCallback under the FAVORITES tag, without using any dialog. doInBackground fills
 * statusCode and response on a worker thread, and onPostExecute passes them on from the UI thread.
 * A socket timeout is reported as status 105 and any other failure as the default 0, with the body
 * left empty unless it was read before the failure.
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
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Retrieves a page of the user's favorites; a timeout is reported with status 105.
 */
public class UserFavoritesTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    /**
     * Holds the HTTP code, 105 after a timeout, or 0 after any other failure before a response
     * code arrives.
     */
    int statusCode = 0;
    String response = "";
    public static String FAVORITES = "GetUserFavorites";


    public UserFavoritesTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{
            String auth = preferences.getString("auth", "");
            URL url = new URL(AppConfig.USER_FAVORITES_URL);
            Map<String, Object> dbs = new LinkedHashMap<String, Object>();
            dbs.put("auth", auth);
            // params[0] is sent as given as the page index: "20" with auth "abc" yields
            // "auth=abc&index=20".
            dbs.put("index", params[0]);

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
            // Exceeding these limits raises the SocketTimeoutException that the first catch
            // converts into status 105.
            httpURLConnection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            httpURLConnection.setReadTimeout(AppConfig.READ_TIMEOUT);
            httpURLConnection.getOutputStream().write(postDataBytes);
            httpURLConnection.connect();

            // A timeout while reading the body still overwrites this value, so a 200 followed by a
            // stalled read ends as 105.
            statusCode = httpURLConnection.getResponseCode();

            StringBuffer jsonString = new StringBuffer();
            BufferedInputStream buf;

            if(statusCode == 200) {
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
            Log.v("GetUserFavorites jsonResponse", "" + response);
        } catch (SocketTimeoutException ex) {
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", ex.getMessage() + " status: " + statusCode);
        } catch(Exception ex) {
            Log.v("GetUserFavorites Async", ""+ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Called on the UI thread after the background work, so the fields set there are
            // visible here.
            callback.onResult(FAVORITES,statusCode,response);
        } catch (Exception ex) {
            callback.onResult(FAVORITES,statusCode,response);
        }
    }
}
