/*
 * Requests the services of a bundle by sending the stored auth token, a bundle id and an index as
 * a form-encoded HTTPS POST to the services-of-bundle URL. On a background thread, doInBackground
 * fills the statusCode and responseBody fields. onPostExecute then passes them to the
 * StatusCallback under the label "GetServicesOfbundle". Arguments to execute are the bundle id
 * followed by the index. A request that fails before a response code is read reports status 0 and
 * an empty body, while a socket timeout reports 105.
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

public class GetServicesOfBundleTask extends AsyncTask<String, Void, Void> {

    /**
     * The callback receives this exact string, including its lowercase 'b', as the API name.
     */
    public static String apiName = "GetServicesOfbundle";

    /**
     * Initial values are what the callback sees if the background step fails early.
     */
    String responseBody = "";
    int statusCode = 0;
    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;

    public GetServicesOfBundleTask(Activity activity, StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Opens the private preferences file once, at construction, for the later token read.
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // An empty token is not checked here; the request is sent with an empty auth value.
            String mAuth = prefs.getString("auth", "");
            String uri = AppConfig.SERVICES_OF_BUNDLE_URL;
            URL url = new URL(uri);
            // Insertion order fixes the body as auth, bundle_id, index.
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // params[0] must be the bundle id and params[1] the index; too few arguments throw and
            // are logged by the generic catch.
            tempParams.put("bundle_id", params[0]);
            Log.v("GetServicesOfbundle ID", "" + params[0]);
            tempParams.put("index", params[1]);
            Log.v("GetServicesOfbundle index", "" + params[1]);
            StringBuilder postData = new StringBuilder();
            // Builds key=value pairs joined by '&'; for example bundle_id "7" and index "20" with
            // token "t" give auth=t&bundle_id=7&index=20.
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            // Casting to HttpsURLConnection requires an https URL; otherwise the generic catch
            // handles the ClassCastException.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            // The body write already opens the connection, so connect() adds nothing afterwards.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            // Waits for the response headers; a non-200 code reads the error stream instead, so
            // its text is still returned.
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if(statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // Line breaks are dropped as lines are concatenated.
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("GetServicesOfbundle Response", "" + responseBody);
        }catch (SocketTimeoutException e){
            // A timeout during connect, write or read is reported as 105 with an empty body.
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + statusCode);
        }catch (Exception e) {
            Log.v(" GetServicesOfbundle RefreshService Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Delivered on the UI thread; if onResult throws, the same call is made once more from
            // the catch.
            callback.onResult(GetServicesOfBundleTask.apiName, statusCode, responseBody);
        } catch (Exception e) {
            callback.onResult(GetServicesOfBundleTask.apiName, statusCode, responseBody);
        }
    }
}
