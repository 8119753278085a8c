/*
 * Asks the server to release a device for the logged-in user, in one of two modes chosen by the
 * action string given to the constructor. With releaseDevicePostName only the device id is posted.
 * With releaseDeviceCodeName a verification code from the second argument is posted as well.
 * doInBackground sends the form-encoded HTTPS POST and stores the status and body. onPostExecute
 * dismisses the loading dialog and reports to the StatusCallback under the same action name. No
 * request is made without a stored auth token, and the callback then receives status 0 and an
 * empty body.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;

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

public class ReleaseUserDeviceTask extends AsyncTask<String, Void, Void> {
    /**
     * These two strings serve both as the allowed values of action and as the labels passed to
     * onResult.
     */
    public static String releaseDevicePostName = "ReleaseUserDevice_post";
    public static String releaseDeviceCodeName = "ReleaseUserDevice_code";
    int statusCode = 0;
    String responseBody = "";

    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;
    /**
     * Built in the constructor; this task only dismisses it, in onPostExecute, and skips that step
     * when it is null or not showing.
     */
    Dialog dialog;
    /**
     * Must equal one of the two public names: it controls whether verification_code is sent and
     * which label, if any, is delivered.
     */
    String action;

    public ReleaseUserDeviceTask(Activity atv,  StatusCallback callback, String action) {
        this.activity = atv;
        this.callback = callback;
        this.action = action;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // The dialog is created on the calling thread, before execute, because the constructor
        // runs there.
        dialog = AppUtils.createLoadingDialogSafe(this.activity);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String mAuth = prefs.getString("auth", "");
            // An empty token returns before any network call; onPostExecute still runs and reports
            // status 0 with "".
            if(mAuth.equals(""))
                return null;
            String uri = AppConfig.RELEASE_DEVICE_URL;
            URL url = new URL(uri);
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // params[0] is always the device id; a missing argument throws and ends with status 0.
            tempParams.put("device_id", params[0]);
            // Only the code action reads params[1], so the post action can be executed with a
            // single argument.
            if(action.equals(releaseDeviceCodeName))
                tempParams.put("verification_code", params[1]);
            StringBuilder postData = new StringBuilder();
            // Joins encoded pairs with '&'; the code action with token t, device "d1" and code
            // "123" yields auth=t&device_id=d1&verification_code=123.
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // The https cast and the body write that implicitly opens the connection make the
            // later connect() a no-op.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            // Waits for the response; any non-200 status reads the error stream so its text is
            // returned.
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if(statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // Line terminators are dropped while joining.
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("jsonResponse", ""+responseBody);
        }catch (SocketTimeoutException e){
            // A socket timeout reports 105 with an empty body.
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + statusCode);
        }catch (Exception e) {
            Log.v("MainActivity Async", "" + e.getMessage());
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void result) {
        try {
            // Dismissal comes first so the dialog closes before the callback acts on the result.
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
            // An action equal to neither name produces no callback at all.
            if(action.equals(releaseDevicePostName))
                callback.onResult(ReleaseUserDeviceTask.releaseDevicePostName, statusCode, responseBody);
            else if(action.equals(releaseDeviceCodeName))
                callback.onResult(ReleaseUserDeviceTask.releaseDeviceCodeName, statusCode, responseBody);
        } catch (Exception e) {
            // If the first attempt throws, the dismissal and the matching callback are repeated
            // once.
            dialog.dismiss();
            if(action.equals(releaseDevicePostName))
                callback.onResult(ReleaseUserDeviceTask.releaseDevicePostName, statusCode, responseBody);
            else if(action.equals(releaseDeviceCodeName))
                callback.onResult(ReleaseUserDeviceTask.releaseDeviceCodeName, statusCode, responseBody);
        }
    }
}
