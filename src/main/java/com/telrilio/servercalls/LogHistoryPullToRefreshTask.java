/*
 * Posts the stored auth token and a page index to the transaction-log URL off the main thread,
 * then hands the status code and body text to the listener under this task's label. The request is
 * the same as LogHistoryTask's, so only the label tells the two results apart. doInBackground
 * fills the response and statusCode fields, and onPostExecute reads them on the main thread.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.telrilio.classes.AppConfig;

public class LogHistoryPullToRefreshTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    public static String label = "LogHistoryPullToRefresh";
    StatusCallback listener;
    Activity activity;
    String response = "";
    /**
     * Remains 0 when no reply was received, which lets the listener tell a failure from any HTTP
     * status.
     */
    int statusCode = 0;

    public LogHistoryPullToRefreshTask(Activity activity, StatusCallback listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            String authToken = prefs.getString("auth", "");
            String url_auth = AppConfig.USER_TRANSACTION_LOGS_URL;
            URL url = new URL(url_auth);

            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("auth", authToken);

            // Only the first argument is used; calling execute with none throws here, and the task
            // reports status 0.
            parameters.put("index", params[0]);
            Log.v("HistoryPTR index", "" + params[0]);

                  /* Encode parameters */
            StringBuilder bodyBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = parameters.entrySet()
                    .iterator();

                /* Constructs request body */
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                // With index 0 the body becomes auth=<token>&index=0; URLEncoder turns spaces into
                // '+' and escapes '&' and '=', so a value cannot split its pair.
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()),
                                "UTF-8"));

                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }
                  /* Encode body parameters */
            byte[] bodyData = bodyBuilder.toString().getBytes("UTF-8");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(AppConfig.READ_TIMEOUT);
            conn.setReadTimeout(AppConfig.READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Writing the body already opens the connection, so the later connect() sends nothing
            // new.
            conn.getOutputStream().write(bodyData);
            conn.connect();
            statusCode = conn.getResponseCode();
            StringBuffer str = new StringBuffer();
            InputStream in = null;
            if (statusCode == 200)
                in = new BufferedInputStream(conn.getInputStream());
            else
                in = new BufferedInputStream(conn.getErrorStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String inputStr;
            // readLine strips line breaks, so a multi-line reply reaches the listener as one
            // joined line.
            while ((inputStr = reader.readLine()) != null)
                str.append(inputStr);
            response = str.toString();
            Log.v("Response", "" + response);
            in.close();


        } catch (Exception e) {

            // Errors are only logged; onPostExecute still calls the listener with whatever status
            // and body were set before the throw.
            Log.v("Exception", "" + e.getMessage());
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {

        try {
            listener.onResult(label, statusCode, response);
        } catch (Exception e) {

            listener.onResult(label, statusCode, response);
        }
    }
}
