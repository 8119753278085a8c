/*
 * Fetches the services under a parent service by sending the stored auth token, a service id and
 * an index as a form-encoded HTTPS POST to the services-of-parent URL. The response is reported
 * back to a StatusCallback under the label "GetServiceOfParent". The caller passes the service id
 * and then the index to execute. The background step leaves its outcome in the statusCode and
 * responseBody fields, which onPostExecute forwards once it runs on the UI thread. If no response
 * arrives, the status stays 0 and the body stays empty, except that a socket timeout is reported
 * as 105.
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

public class GetServiceOfParentTask extends AsyncTask<String, Void, Void> {

    /**
     * Identifies this task's results in onResult; the pull-to-refresh variant posts to the same
     * URL with the same fields but reports under a different label.
     */
    public static String apiName = "GetServiceOfParent";

    /**
     * Defaults returned to the callback when the request fails before a response code is read.
     */
    String responseBody = "";
    int statusCode = 0;
    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;


    public GetServiceOfParentTask(Activity atv, StatusCallback callback) {
        this.activity = atv;
        this.callback = callback;
        // Preferences are captured here so the token lookup on the worker thread needs no further
        // Activity access.
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            // An absent token defaults to "", which is still sent as auth=.
            String mAuth = prefs.getString("auth", "");
            String uri = AppConfig.SERVICES_OF_PARENT_URL;
            URL url = new URL(uri);

            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // Index 0 is the service id and index 1 the index; a shorter argument list throws
            // inside the try and ends with status 0.
            tempParams.put("service_id", params[0]);
            Log.v("GetServiceOfParent service_id", "" + params[0]);
            tempParams.put("index", params[1]);
            Log.v("GetServiceOfParent index", "" + params[1]);
            StringBuilder postData = new StringBuilder();
            // Each key and value goes through URLEncoder with UTF-8, so reserved characters such
            // as '&' or '=' inside a value become %26 or %3D and cannot split a pair.
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // A non-https URL in AppConfig would fail this cast and be handled by the generic
            // catch.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // READ_TIMEOUT bounds both the connection attempt and each read.
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            // Blocks until the server answers; 200 reads the normal stream, and every other code
            // reads the error stream.
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if (statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // Lines are appended without their separators, so the body is one continuous string.
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("GetServiceOfParent Response",responseBody);
            in.close();
        } catch (SocketTimeoutException e) {
            // Only a socket timeout gets the 105 status; every other failure keeps whatever status
            // was already set.
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + statusCode);
        } catch (Exception e) {
            Log.v("GetServiceOfParent RefreshService Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // onPostExecute runs on the UI thread, so the callback may update views; an exception
            // from it triggers one repeat of the same call.
            callback.onResult(GetServiceOfParentTask.apiName, statusCode, responseBody);
            Log.v("onPostExecute" , "status: "+statusCode);
        } catch (Exception e) {
            callback.onResult(GetServiceOfParentTask.apiName, statusCode, responseBody);
            Log.v("onPostExecute" , "status: "+statusCode);
        }
    }
}
