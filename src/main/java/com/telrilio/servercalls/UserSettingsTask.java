/*
 * One task class serves three operations chosen by an action string, all posted to the same
 * settings URL. GET_SETTINGS posts only the stored auth, NOTIFICATION_TOGGLE adds params[0] as
 * "flag", and LANGUAGE_CHANGING adds it as "language". The constructor fixes the action.
 * doInBackground builds and sends the form-encoded HTTPS POST and stores the status and body.
 * onPostExecute echoes the same action as the callback tag. Failures are logged and leave status 0
 * and an empty body.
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
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches or updates the user settings (notification flag, language) depending on the action.
 */
public class UserSettingsTask extends AsyncTask<String, Void, Void> {

    Activity activity;
    SharedPreferences preferences;
    StatusCallback callback;
    int statusCode = 0;
    String response = "";
    /**
     * These tags also serve as action selectors; the action given to the constructor must equal
     * one of the three for the callback to fire.
     */
    public static String GET_SETTINGS = "GetUserSettigns";
    public static String NOTIFICATION_TOGGLE = "NotificationToggle";
    public static String LANGUAGE_CHANGING="LanguageChanging";
    /**
     * Compared with equals against the constants in both the background step and the post step.
     */
    String action;


    public UserSettingsTask(Activity activity, StatusCallback callback, String action) {
        this.activity = activity;
        this.callback = callback;
        this.action = action;
        preferences = this.activity.getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected Void doInBackground(String... params) {
        try{
            String auth = preferences.getString("auth", "");
            URL url = new URL(AppConfig.USER_SETTINGS_URL);
            Map<String, Object> dbs = new LinkedHashMap<String, Object>();
            dbs.put("auth", auth);
            // Any other action, including GET_SETTINGS, sends only auth ("auth=abc") and never
            // reads params, so it may be executed with no arguments; a toggle with "1" sends
            // "auth=abc&flag=1".
            if (action.equals(NOTIFICATION_TOGGLE)) {
                dbs.put("flag", params[0]);
            } else if(action.equals(LANGUAGE_CHANGING)) {
                dbs.put("language", params[0]);
            }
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
            // setDoOutput(true) has to precede getOutputStream; the write opens the connection, so
            // connect() afterward changes nothing.
            httpURLConnection.getOutputStream().write(postDataBytes);
            httpURLConnection.connect();

            statusCode = httpURLConnection.getResponseCode();

            StringBuffer jsonString = new StringBuffer();
            BufferedInputStream buf;

            // A non-200 code reads the error stream so the server's error text still reaches the
            // callback.
            if(statusCode == 200) {
                buf = new BufferedInputStream(httpURLConnection.getInputStream());
            } else {
                buf = new BufferedInputStream(httpURLConnection.getErrorStream());
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(buf));

            String line;
            // readLine strips terminators, so the response is one concatenated line.
            while ((line = bufferedReader.readLine()) != null) {
                jsonString.append(line);
            }
            response = jsonString.toString();
            Log.v("userSettings response", "" + response);
        } catch(Exception ex) {
            Log.v("Settings Ex", ""+ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // The callback fires only for the three known actions; any other action string ends the
        // task without a callback.
        if(action.equals(GET_SETTINGS)) {
            callback.onResult(GET_SETTINGS,statusCode,response);
        } else if( action.equals(NOTIFICATION_TOGGLE)){
            callback.onResult(NOTIFICATION_TOGGLE,statusCode,response);
        } else if(action.equals(LANGUAGE_CHANGING)) {
            callback.onResult(LANGUAGE_CHANGING,statusCode,response);
        }
    }
}
