/*
 * Loads one page of the user's transaction log by posting the stored auth token and the page index
 * from execute as a form body to the transaction-log URL in the background. The status code and
 * body text are kept in fields, and onPostExecute delivers them to the listener on the main
 * thread, tagged with this task's label. Any exception ends the background step early. Fields not
 * yet set at that point keep their defaults of 0 and an empty body.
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

public class LogHistoryTask extends AsyncTask<String, Void, Void> {

    SharedPreferences prefs;
    public static String label = "LogHistory";
    StatusCallback listener;
    Activity activity;
    String response = "";
    int statusCode = 0;

    public LogHistoryTask(Activity activity, StatusCallback listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
    }

    @Override
    protected Void doInBackground(String... params) {

        try {
            // A missing token gives an empty string, and the request is still sent with an empty
            // auth value.
            String authToken = prefs.getString("auth", "");
            String url_auth = AppConfig.USER_TRANSACTION_LOGS_URL;
            URL url = new URL(url_auth);

            // LinkedHashMap keeps auth ahead of index in the body.
            Map<String, String> parameters = new LinkedHashMap<>();
            parameters.put("auth", authToken);

            parameters.put("index", params[0]);
            Log.v("LogHistory index", "" + params[0]);


                  /* Encode parameters */
            StringBuilder bodyBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = parameters.entrySet()
                    .iterator();

                /* Constructs request body */
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()),
                                "UTF-8"));

                // The separator goes only between pairs, so the body never ends with '&'.
                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }
                  /* Encode body parameters */
            byte[] bodyData = bodyBuilder.toString().getBytes("UTF-8");
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // Both timeouts use the read timeout constant.
            conn.setConnectTimeout(AppConfig.READ_TIMEOUT);
            conn.setReadTimeout(AppConfig.READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.getOutputStream().write(bodyData);
            conn.connect();
            statusCode = conn.getResponseCode();
            StringBuffer str = new StringBuffer();
            InputStream in = null;
            // Only exactly 200 reads the normal stream; any other code, including other 2xx codes,
            // reads the error stream instead.
            if (statusCode == 200)
                in = new BufferedInputStream(conn.getInputStream());
            else
                in = new BufferedInputStream(conn.getErrorStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String inputStr;
            while ((inputStr = reader.readLine()) != null)
                str.append(inputStr);
            // Set only after the whole body is read, so a failure mid-read reports the real status
            // with an empty body.
            response = str.toString();
            Log.v("LogHistory Response", "" + response);
            in.close();


        } catch (Exception e) {

            Log.v("LogHistory Exc", "" + e.getMessage());
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {

        try {
            // onPostExecute runs on the main thread, so the listener may update views directly.
            listener.onResult(label, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        } catch (Exception e) {

            listener.onResult(label, statusCode, response);
            Log.v("onPostExecute", "status: " + statusCode);
        }
    }
}
