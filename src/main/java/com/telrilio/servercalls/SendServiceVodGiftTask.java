/*
 * Posts a gift order to the order URL in the background, sent as a form body over HTTPS. The
 * stored auth token leads, followed by the name-value pairs passed to execute. After onPostExecute
 * dismisses the loading dialog made in the constructor, the reply's status and text go to the
 * listener on the main thread, tagged with this task's label. No request is sent when no token is
 * stored.
 */
package com.telrilio.servercalls;

import android.app.Activity;
import android.app.Dialog;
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
import com.telrilio.classes.AppUtils;

public class SendServiceVodGiftTask extends AsyncTask<String[], Void, Void> {
    SharedPreferences prefs;
    public static String label = "SendServiceVODGift";
    StatusCallback listener;
    Activity activity;
    String response = "";
    int statusCode = 0;
    /**
     * Built in the constructor; onPostExecute closes it if it is still showing.
     */
    Dialog dialog;

    public SendServiceVodGiftTask(Activity activity, StatusCallback listener) {
        this.activity = activity;
        this.listener = listener;
        prefs = activity.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        dialog = AppUtils.createLoadingDialogSafe(activity);
    }

    @Override
    protected Void doInBackground(String[]... params) {

        try {
            String authToken = prefs.getString("auth", "");
            // A blank token stops here, leaving status 0 and an empty response for the listener.
            if (!authToken.equals("")) {
                String url_auth = AppConfig.NEW_ORDER_URL;

                URL url = new URL(url_auth);

                Map<String, String> parameters = new LinkedHashMap<>();

                parameters.put("auth", authToken);
                // Pairs are added in argument order; passing none sends only the auth pair.
                for (int i = 0; i < params.length; i++) {
                    // An array with fewer than two elements throws here, and the task reports
                    // status 0 and an empty body.
                    parameters.put(params[i][0], params[i][1]);
                    Log.v(params[i][0], params[i][1]);
                }


                /* Encode parameters */
                StringBuilder bodyBuilder = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = parameters.entrySet()
                        .iterator();

                /* Constructs request body */
                while (iterator.hasNext()) {
                    Map.Entry<String, String> param = iterator.next();
                    // Each name and value is URL-encoded with UTF-8, so a value like a&b is sent
                    // as a%26b and cannot start a new pair.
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
                HttpsURLConnection conn = (HttpsURLConnection) url
                        .openConnection();
                // With POST and doOutput set, the pairs travel in the request body rather than the
                // URL.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.getOutputStream().write(bodyData);
                conn.connect();
                statusCode = conn.getResponseCode();
                StringBuffer str = new StringBuffer();
                InputStream in;
                // Any status other than 200 is read from the error stream, so its text still
                // reaches the listener.
                if (statusCode == 200)
                    in = new BufferedInputStream(conn.getInputStream());
                else
                    in = new BufferedInputStream(conn.getErrorStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        in));
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    str.append(inputStr);
                response = str.toString();
                Log.v("llll", "" + response);
            }
        } catch (Exception e) {

            Log.v("MainActivity Async", "" + e.getMessage());
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Reached even when the background step failed, in which case the status is 0.
        listener.onResult(label, statusCode, response);
    }
}
