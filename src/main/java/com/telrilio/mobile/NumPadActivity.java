/*
 * Lets the user type a prepaid code and redeem it with a server. The button set up in onCreate
 * rejects an empty field; otherwise it starts RechargeTask, which posts the code with the stored
 * auth value off the UI thread. onPostExecute parses the JSON reply. A "success" status ends the
 * activity through finishWithResult, while other statuses are shown in a confirmation dialog and
 * the activity stays open. The task shares the code field with onCreate and clears it after 204,
 * 400 or 401 replies.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NumPadActivity extends Activity {
	EditText rechargeNumber;

	/**
	 * Returns status and message to the caller as extras on the launching intent, with result code
	 * 222. It also flags the profile screen to refresh before closing.
	 */
	void finishWithResult(String s, String m) {
		Bundle conData = new Bundle();
		Intent i = getIntent();
		conData.putString("status", s);
		conData.putString("message", m);
		i.putExtras(conData);
		setResult(222, i);
		com.telrilio.mobile.profile.ProfileFragment.shouldRefresh = true;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_number_profile);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.setTitle(R.string.numpadactivity_title);
		rechargeNumber = (EditText) findViewById(R.id.rechargenumber);
		Button CodeRecharge = (Button) findViewById(R.id.confirmedd);
		CodeRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code never reaches the server; the error is shown on the field and
				// focus returns to it.
				if (rechargeNumber.getText().toString().equals("")) {
					rechargeNumber.setError(getResources().getString(R.string.required_field));
					rechargeNumber.requestFocus();
				} else {
					new RechargeTask().execute(new String[] { rechargeNumber.getText().toString() });
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen without setting a result, so the caller gets no status or
		// message extras.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	class RechargeTask extends AsyncTask<String, Void, Void> {
		SharedPreferences prefs;
		/**
		 * Stays 0 if the request fails before a status arrives. That matches none of the branches
		 * in onPostExecute, so only the dialog is dismissed.
		 */
		int responseCode = 0;
		String response = "";
		Activity activity;
		Dialog progressDialog;

		/**
		 * Runs when the click listener creates the task, so the preferences and the loading dialog
		 * exist before execute starts the background work.
		 */
		public RechargeTask() {
			Log.v("OnPre", "1");
			prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
			Log.v("OnPre", "2");
			progressDialog = AppUtils.createLoadingDialogSafe(NumPadActivity.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				String auth = prefs.getString("auth", "");
				String URL = AppConfig.PREPAID_CARD_URL;
				URL url = new URL(URL);
				// Insertion order is kept, so the body always has auth first and then code; for
				// example, code "12 34" is encoded as code=12+34.
				Map<String, Object> params2 = new LinkedHashMap<String, Object>();
				params2.put("auth", auth);
				params2.put("code", params[0]);
				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : params2.entrySet()) {
					if (postData.length() != 0)
						postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				byte[] postDataBytes = postData.toString().getBytes("UTF-8");
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				urlConnection.getOutputStream().write(postDataBytes);
				urlConnection.connect();
				String resp = "";
				responseCode = urlConnection.getResponseCode();
				StringBuffer sb = new StringBuffer();
				BufferedInputStream in;
				// Non-200 bodies are read from the error stream, so onPostExecute can still parse
				// the server's status and msg for 204, 400 and 401.
				if (responseCode == 200) {
					in = new BufferedInputStream(urlConnection.getInputStream());
				} else {
					in = new BufferedInputStream(urlConnection.getErrorStream());
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						in));

				String line = "";
				// Lines are joined without separators, which drops line breaks but leaves a JSON
				// reply parseable.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				resp = sb.toString();
				response = resp;
				Log.v("response", response);
				return null;
			} catch (Exception e) {
				Log.v("User recharge Async", e.getMessage());
				return null;
			}
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(Void result) {
			try {
				progressDialog.dismiss();
				Log.v("response", response);
				if (responseCode == 200) {
					if (!(response.equals(""))) {
						JSONObject resObj = new JSONObject(response);
						if (!resObj.isNull("status")) {
							// Status is compared in lower case using the default locale, so
							// "SUCCESS" or "Success" also finish the activity, passing on the
							// server's original status text.
							if (resObj.getString("status").toLowerCase()
									.equals("success")) {
								finishWithResult(
										resObj.getString("status"),
										resObj
												.getString("msg"));
							} else {
								String status = resObj.getString("status");
								String msg = resObj
										.getString("msg");
								AppUtils.showPurchaseConfirmation(
										NumPadActivity.this, status,
										msg);

							}
						}
					}
				} else if (responseCode == 204 || responseCode == 400
						|| responseCode == 401) {
					// For 204, 400 and 401, a reply with a status is shown and the typed code is
					// cleared for another try; any other code only dismisses the dialog.
					if (!(response.equals(""))) {
						JSONObject resObj = new JSONObject(response);
						if (!resObj.isNull("status")) {
							String status = resObj.getString("status");
							String msg = resObj
									.getString("msg");
							AppUtils.showPurchaseConfirmation(
									NumPadActivity.this, status,
									msg);
							rechargeNumber.setText("");
						}
					}
				}
			} catch (Exception e) {
				Log.v("Exception", e.getMessage());
			}
		}
	}
}
