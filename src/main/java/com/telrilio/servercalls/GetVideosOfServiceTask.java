/*
 * Fetches the on-demand videos of a service by posting the stored auth token, a service id and an
 * index as form-encoded data over HTTPS to the VOD videos URL. The worker thread records the
 * status code and raw response text in fields. onPostExecute delivers them to the StatusCallback
 * under the label "GetVideosOfService". execute expects the service id first and the index second.
 * When the request breaks before a status is read, the callback gets 0 and an empty body, and a
 * socket timeout is reported as 105.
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
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class GetVideosOfServiceTask extends AsyncTask<String, Void, Void> {
    /**
     * Tells a shared callback that the result came from this video request.
     */
    public static String apiName = "GetVideosOfService";

    /**
     * Remain "" and 0 unless the background request overwrites them.
     */
    String responseBody = "";
    int statusCode = 0;
    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;

    public GetVideosOfServiceTask(Activity atv,  StatusCallback callback) {
        this.activity = atv;
        this.callback = callback;
        // Mode 0 is private mode; the token is looked up in this file on the worker thread.
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // With no stored token the request is still made, carrying an empty auth value.
            String mAuth = prefs.getString("auth", "");
            String uri = AppConfig.VOD_VIDEOS_URL;
            URL url = new URL(uri);
            // The ordered map makes the body read auth, service_id, index every time.
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // Requires two arguments; a missing index throws, the generic catch logs it, and
            // status 0 is reported.
            tempParams.put("service_id", params[0]);
            Log.v("GetVideosOfService service_id", "" + params[0]);
            tempParams.put("index", params[1]);
            Log.v("GetVideosOfService index", "" + params[1]);
            StringBuilder postData = new StringBuilder();
            // Encodes each key and value in UTF-8 and inserts '&' only between pairs, so
            // "auth=x&service_id=5&index=10" results for token x, id 5 and index 10.
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // Only an https URL survives this cast; anything else is caught by the generic
            // handler.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            // Sending the body opens the connection implicitly; the later connect() is then
            // ignored.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            // Blocks until the status line arrives; only 200 reads the normal stream, any other
            // code reads the error stream.
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if(statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // Concatenated lines lose their terminators.
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("GetVideosOfService Response", "" + responseBody);
            in.close();
        }catch (SocketTimeoutException e){
            // A timed-out request reports 105 and keeps the empty body.
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + statusCode);
        }catch (Exception e) {
            Log.v("GetVideosOfService RefreshService Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Runs on the UI thread after the background work; an exception from onResult leads to
            // a second identical call in the catch.
            callback.onResult(GetVideosOfServiceTask.apiName, statusCode, responseBody);
            Log.v("onPostExecute" , "status: "+statusCode);
        } catch (Exception e) {
            callback.onResult(GetVideosOfServiceTask.apiName, statusCode, responseBody);
            Log.v("onPostExecute" , "status: "+statusCode);
        }
    }
}
