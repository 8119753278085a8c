/*
 * Posts a service id and an index, together with the auth token kept in shared preferences, as a
 * form-encoded HTTPS POST to the services-of-parent URL on a background thread. It then hands the
 * status code and the raw response text to the caller's StatusCallback on the UI thread. execute
 * must be given the service id first and the index second. doInBackground writes the statusCode
 * and responseBody fields and onPostExecute reads them afterwards, so a request that fails before
 * any response code arrives is reported as status 0 with an empty body.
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

public class GetServiceOfParentPullToRefreshTask extends AsyncTask<String, Void, Void> {

    /**
     * Label passed as the first argument of onResult so a shared callback can tell which request
     * finished; it differs from GetServiceOfParentTask's label even though both tasks post to the
     * same URL.
     */
    public static String apiName = "GetServiceOfParentPullToRefresh";

    /**
     * Both keep their initial "" and 0 unless the request gets far enough to overwrite them.
     */
    String responseBody = "";
    int statusCode = 0;
    Activity activity;
    StatusCallback callback;
    SharedPreferences prefs;

    public GetServiceOfParentPullToRefreshTask(Activity atv, StatusCallback callback) {
        this.activity = atv;
        this.callback = callback;
        // Mode 0 opens the private preferences file named by AppConfig.PREFS_NAME; the auth token
        // is read from it later, on the background thread.
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // A missing token is sent as an empty auth value; the request still goes out.
            String mAuth = prefs.getString("auth", "");
            String uri = AppConfig.SERVICES_OF_PARENT_URL;
            URL url = new URL(uri);

            // LinkedHashMap keeps insertion order, so the body always lists auth, service_id, then
            // index.
            Map<String, Object> tempParams = new LinkedHashMap<String, Object>();
            tempParams.put("auth", mAuth);
            // params[0] and params[1] are both required; with fewer arguments the array access
            // throws, the generic catch logs it, and the callback gets status 0.
            tempParams.put("service_id", params[0]);
            Log.v("GetServiceOfParent service_id", "" + params[0]);
            tempParams.put("index", params[1]);
            Log.v("GetServiceOfParent index", "" + params[1]);
            StringBuilder postData = new StringBuilder();
            // Joins encoded key=value pairs with '&', adding the separator only once the builder
            // is non-empty; for example auth "a b", service_id "12", index "0" gives
            // auth=a+b&service_id=12&index=0.
            for (Map.Entry<String, Object> param : tempParams.entrySet()) {
                if (postData.length() != 0)
                    postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            // The cast assumes an https URL; any other scheme throws ClassCastException, which the
            // generic catch absorbs, leaving status 0.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(AppConfig.READ_TIMEOUT);
            connection.setReadTimeout(AppConfig.READ_TIMEOUT);
            // Writing the body through getOutputStream already opens the connection, so the
            // connect() call after it has no further effect.
            connection.getOutputStream().write(postDataBytes);
            connection.connect();
            InputStream in;
            // getResponseCode waits for the response headers; any code other than 200 switches to
            // the error stream so the server's error text still reaches the callback.
            statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();
            if (statusCode == HttpURLConnection.HTTP_OK)
                in = new BufferedInputStream(connection.getInputStream());
            else
                in = new BufferedInputStream(connection.getErrorStream());
            BufferedReader bin = new BufferedReader(new InputStreamReader(in));
            String inputLine = "";
            // readLine strips line terminators, so a multi-line body arrives as one joined string.
            while ((inputLine = bin.readLine()) != null) {
                sb.append(inputLine);
            }
            responseBody = sb.toString();
            Log.v("GetServiceOfParent refresh Response",responseBody);
            in.close();
        }catch (SocketTimeoutException e){
            // A connect or read timeout sets status 105, and responseBody stays empty because it
            // is only assigned after the whole body is read.
            statusCode = 105;
            Log.v("Exception SocketTimeoutException ", e.getMessage() + " status: " + statusCode);
        }catch (Exception e) {
            Log.v("GetServiceOfParent RefreshService Async", "" + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Runs on the UI thread after doInBackground returns; if onResult throws, the catch
            // calls it a second time with the same arguments.
            callback.onResult(GetServiceOfParentPullToRefreshTask.apiName, statusCode, responseBody);
            Log.v("onPostExecute" , "status: "+statusCode);
        } catch (Exception e) {
            callback.onResult(GetServiceOfParentPullToRefreshTask.apiName, statusCode, responseBody);
            Log.v("onPostExecute" , "status: "+statusCode);
        }
    }
}
