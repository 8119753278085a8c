/*
 * Runs a two-step phone sign-up. The user enters a number, and the app posts it to the bootstrap
 * endpoint to get an auth token. The user then types or receives a six-digit code, which is posted
 * back with that token. RegistrationTask and ActivationTask each run one HTTPS form POST off the
 * UI thread, keep the status and body in their own fields, and branch on that status in
 * onPostExecute to change the views or show dialogs. The activation reply carries the whole
 * catalogue, which ActivationTask writes into shared preferences and several local stores before
 * MainActivity starts. The fields activationFailed, language, phoneNumber and mLastClickTime are
 * shared by the activity, its listeners, two broadcast receivers and both tasks.
 */
package com.telrilio.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.DeviceUtils;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.MenuStore;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.VodPackagesVideosStore;

import model.BundleEntry;
import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.MenuItem2;
import model.PackageItem;
import model.PackageModel;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain Activity. Both inner task classes are non-static, so they read and write this activity's
 * views, preferences and flags directly from doInBackground and onPostExecute.
 */
public class RegistrationActivity extends Activity {

    Button registerButton, confirmButton;
    TextView responseText, registrationText, confirmationText, activationText,supportText;
    EditText phoneNumberInput, activationCodeInput;
    /**
     * Either task sets this to true when doInBackground throws anything other than a socket
     * timeout, and RegistrationTask also sets it when its onPostExecute throws. Each onPostExecute
     * checks it first, shows the mobile-data dialog and clears it. submitRegistration also clears
     * it before a new attempt.
     */
    public boolean activationFailed = false;
    Button resetButton,supportButton;
    /**
     * Holds the code-field text captured by the confirm button for its empty check. The task
     * itself receives a fresh read of the field, not this value.
     */
    String activationCode;
    /**
     * Preferences file named by AppConfig.PREFS_NAME, opened in onCreate. Both tasks open the same
     * file into their own prefs field, so keys such as phonenumb, auth and the language key are
     * shared between them.
     */
    SharedPreferences appPrefs;
    /**
     * Set by submitRegistration from the phone field. RegistrationTask later saves it under
     * phonenumb, so it must be assigned before that task runs.
     */
    String phoneNumber;
    String savedPhoneNumber;
    ImageView logoImage,referralInfoIcon;
    SmsRetrieverClient smsRetrieverClient;
    /**
     * startSmsRetriever keeps the started retriever task here so its success and failure listeners
     * can be attached to it.
     */
    Task<Void> smsRetrievalTask;
    CheckBox referralCheckBox;
    EditText referralCodeInput;
    LinearLayout referralLayout;
    SharedPreferences settingsPrefs;

    /**
     * Result of the Play services check in onCreate. Any value other than SUCCESS makes the
     * register button skip the SMS Retriever and submit straight away.
     */
    int playServicesStatus;
    String senderProjectNumber = "YOUR_SENDER_ID";
    /**
     * Both start as empty strings, so they are never null when put into the form.
     * submitRegistration fills imei and RegistrationTask fills pushToken just before sending.
     */
    String imei = "", pushToken = "";
    /**
     * deviceId is ANDROID_ID or a random UUID. language is a two-letter code that onResume keeps
     * in step with preferences and that both tasks send.
     */
    String deviceId, language;
    String referralCode = "";

    /**
     * Debounce timestamp shared by the support, register and confirm buttons. A click on any of
     * them within 1000 ms of the last accepted click on any of them is ignored, and this includes
     * performClick calls made by the receivers.
     */
    private long mLastClickTime = 0;

    /**
     * Shows the server_issue_retry layout with the given title and description. Its retry button
     * dismisses the dialog and starts a new ActivationTask with the code field and language as
     * they are at that moment, not the values of the failed attempt. ActivationTask opens it for
     * the timeout status 105.
     */
    @SuppressLint("InflateParams")
    public void showActivationRetryDialog (Activity context, String title, String desc) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the dialog provides its own window. The same view is
        // then searched for the text and button ids below.
        final View layout = context.getLayoutInflater().inflate(R.layout.server_issue_retry, null);

        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Back may close the dialog but a touch outside may not, so the user has to press a button
        // or back.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView iconTypeDescription = (TextView) layout.findViewById(R.id.icon_type_description);
        TextView name = (TextView) layout.findViewById(R.id.name);

        Button button1 = (Button) layout.findViewById(R.id.confirmed);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button button2 = (Button) layout.findViewById(R.id.retry);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ActivationTask().execute(activationCodeInput.getText().toString(),language);
            }
        });

        // Concatenating with an empty string turns a null title or description into the text
        // "null" instead of throwing.
        iconTypeDescription.setText("" + title);
        name.setText("" + desc);

    }

    /**
     * Same layout and behaviour as the activation retry dialog. Here retry re-sends the
     * registration with the phone field, deviceId, language, imei and referral field as they are
     * at that moment, in the order RegistrationTask reads its parameters.
     */
    @SuppressLint("InflateParams")
    public void showRegistrationRetryDialog (Activity context, String title, String desc) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View layout = context.getLayoutInflater().inflate(R.layout.server_issue_retry, null);

        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        TextView iconTypeDescription = (TextView) layout.findViewById(R.id.icon_type_description);
        TextView name = (TextView) layout.findViewById(R.id.name);

        Button button1 = (Button) layout.findViewById(R.id.confirmed);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button button2 = (Button) layout.findViewById(R.id.retry);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new RegistrationTask().execute(phoneNumberInput.getText().toString(), deviceId, language, imei,
                        referralCodeInput.getText().toString());
            }
        });

        iconTypeDescription.setText("" + title);
        name.setText("" + desc);

    }

    /**
     * When hasMissingStoragePermissions reports them missing, requests storage, phone-state and
     * phone-number permissions together under request code 150 and returns true. The answer
     * arrives later in onRequestPermissionsResult, so nothing waits for it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestStoragePermissions() {

        if (hasMissingStoragePermissions()) {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS}, 150);
            return true;
        }

        return false;
    }

    /**
     * Requests only READ_PHONE_STATE, under request code 250. A grant for that code makes
     * onRequestPermissionsResult press the register button again.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestPhoneStatePermission() {

        if (hasMissingPhoneStatePermission()) {
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 250);
            return true;
        }

        return false;
    }


    /**
     * Returns true only on API 23 or newer and only when none of the four permissions is granted,
     * since the checks are joined with &&. Below API 23 it is always false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasMissingStoragePermissions() {
        return (Util.SDK_INT >= Build.VERSION_CODES.M)
                && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasMissingPhoneStatePermission() {
        // True on API 23 or newer when READ_PHONE_STATE is not granted; false on every older
        // version.
        return (Util.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks the phone field and, when the number is valid, gathers device identifiers and starts
     * RegistrationTask. Empty input, or a number that fails AppConfig.PHONE_PATTERN, sets an error
     * on the field and sends nothing. With no network it shows the mobile-data dialog. Any
     * exception is logged and swallowed, so the form stays as it was.
     */
    public void submitRegistration () {

        try {
            // Cleared here so a failure flag left by an earlier attempt cannot make the next
            // task's onPostExecute report a failure.
            activationFailed = false;
            phoneNumber = phoneNumberInput.getText().toString();

            if (AppUtils.isNetworkConnected(this)) {

                if (!phoneNumber.equals("")) {

                    if (phoneNumber.matches(AppConfig.PHONE_PATTERN)){
                        imei = DeviceUtils.getImei(this);
                        try {
                            // Uses ANDROID_ID when it can be read. If the lookup throws, a new
                            // random UUID is used, so the id sent then differs on every attempt.
                            deviceId = Settings.Secure.
                                    getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            deviceId = UUID.randomUUID().toString();
                        }
                        // An empty referral code unticks the checkbox and hides the field. In
                        // every case the checkbox and field are then locked until a failed result
                        // or the reset button enables them again.
                        referralCode = referralCodeInput.getText().toString();
                        if(referralCode.equals("")) {
                            referralCheckBox.setChecked(false);
                            referralCodeInput.setVisibility(View.GONE);
                        }
                        referralCheckBox.setEnabled(false);
                        referralCodeInput.setEnabled(false);
                        // Parameter order matters: RegistrationTask reads index 0 as username, 1
                        // as device_id, 2 as language, 3 as imei and 4 as referred_by.
                        new RegistrationTask().execute(phoneNumberInput.getText().toString(), deviceId, language, imei, referralCode);
                    } else {
                        phoneNumberInput.setError(getResources().getString(R.string.invalid_number));
                        phoneNumberInput.requestFocus();
                    }

                    // Runs for any non-empty input, whether the pattern matched or not. So when
                    // SETTING_ZERO is "1", the support button and text appear once any number has
                    // been tried.
                    if(AppConfig.SETTING_ZERO.equals("1")){
                        supportButton.setVisibility(View.VISIBLE);
                        supportText.setVisibility(View.VISIBLE);
                    }
                } else {

                    phoneNumberInput.setError(getResources().getString(R.string.required_field));
                    phoneNumberInput.requestFocus();

                }
            } else {
                AppUtils.showMobileDataDialog(this);
            }
        } catch (Exception e) {
            Log.v("onSuccess Ex", "" + e.getMessage());
        }

    }

    /**
     * Starts the SMS Retriever so a later verification SMS reaches smsReceiver, then submits the
     * registration from whichever listener fires. Success and failure both call
     * submitRegistration, so the request is only delayed until the retriever task completes and is
     * never blocked by it.
     */
    public void startSmsRetriever(){
        smsRetrievalTask = smsRetrieverClient.startSmsRetriever();
        smsRetrievalTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                submitRegistration();
            }
        });

        smsRetrievalTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.v("OnFailureListener", "" + e.getMessage());
                submitRegistration();
            }
        });
    }

    /**
     * Handles SMS Retriever broadcasts; it is registered in onCreate and unregistered in
     * onDestroy. On SUCCESS it takes the first run of six digits from the message, puts it in the
     * code field and presses confirm. TIMEOUT and every other status do nothing.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String msg = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Example: "Your code is 482913." gives 482913, and "12345678" gives
                        // 123456 because find returns the first six consecutive digits. A message
                        // with no such run is used whole as the code.
                        Pattern pattern = Pattern.compile("(\\d{6})");
                        Matcher matcher = pattern.matcher(msg);
                        String code = msg;
                        if (matcher.find()) {
                            code = matcher.group(0);
                        }
                        Log.v("smsBrodcastReceiver", "smsBrodcastReceiver : " + code);
                        activationCodeInput.setText(code);
                        // performClick goes through the confirm listener, so the debounce, the
                        // network check and the empty-code check all still apply.
                        confirmButton.performClick();

                        break;
                    case CommonStatusCodes.TIMEOUT:
                        break;
                }
            }
        }
    };

    /**
     * Marks the tutorial flag as seen on the way out. commit writes synchronously, so the flag is
     * stored before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString(AppConfig.TUTORIAL_FLAG_KEY, "1");
        editor.commit();
        finish();
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);

        // Checked once. The stored result later decides whether the register button goes through
        // the SMS Retriever.
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (playServicesStatus != ConnectionResult.SUCCESS) {
            AppUtils.showUpdateGoogleServicesDialog(RegistrationActivity.this);
        }
        // The return value is ignored, and the permission dialog runs asynchronously while setup
        // continues.
        requestStoragePermissions();

        smsRetrieverClient = SmsRetriever.getClient(this);
        appPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);

        AppUtils.refreshPushToken(RegistrationActivity.this);
        savedPhoneNumber = appPrefs.getString("phonenumb", "");
        // This reads whatever value the previous run stored, which is empty on a first launch.
        // onResume rewrites the key and this field before the user can press anything.
        language = appPrefs.getString(AppConfig.LANGUAGES_KEY, "");

        referralLayout = (LinearLayout) findViewById(R.id.referralcheckbox_linearlayout);
        referralInfoIcon = (ImageView) findViewById(R.id.referal_image_info);
        referralCheckBox = (CheckBox) findViewById(R.id.referal_checkbx);
        referralCodeInput = (EditText) findViewById(R.id.refer_code);

        // The referral row is made visible only when DEFAULT_ONE is "1"; otherwise it keeps the
        // visibility set by the layout.
        if(AppConfig.DEFAULT_ONE.equals("1")) {
            referralLayout.setVisibility(View.VISIBLE);
            referralCheckBox.setVisibility(View.VISIBLE);
        }

        referralInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Ticking shows and focuses the referral field. Unticking hides it and clears its text, so
        // a hidden field never sends an old code.
        referralCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = ((CheckBox) view).isChecked();
                if(isChecked) {
                    referralCodeInput.setVisibility(View.VISIBLE);
                    referralCodeInput.requestFocus();
                } else {
                    referralCodeInput.setVisibility(View.GONE);
                    referralCodeInput.setText("");
                }
            }
        });

        supportButton = (Button) findViewById(R.id.support_button);
        supportText = (TextView) findViewById(R.id.support_text);

        logoImage = (ImageView) findViewById(R.id.imageView1);
        responseText = (TextView) findViewById(R.id.response);
        responseText.setVisibility(View.INVISIBLE);
        resetButton = (Button) findViewById(R.id.reset);
        resetButton.setVisibility(View.INVISIBLE);
        registrationText = (TextView) findViewById(R.id.registrationtext);

        phoneNumberInput = (EditText) findViewById(R.id.phonenumber);
        // The field starts as the country code with the cursor placed after it.
        phoneNumberInput.setText(AppConfig.COUNTRY_CODE);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps the whole field at 12 characters, country code included. For example, a
        // four-character prefix leaves eight characters for the rest of the number.
        filterArray[0] = new InputFilter.LengthFilter(12);
        phoneNumberInput.setFilters(filterArray);
        Selection.setSelection(phoneNumberInput.getText(), phoneNumberInput.getText().length());
        // If an edit removes the country-code prefix, the field is reset to just the prefix, the
        // length filter is applied again and the cursor moves to the end. The setText call fires
        // this watcher again, but the new text starts with the prefix, so it stops there.
        phoneNumberInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                if(!s.toString().startsWith(AppConfig.COUNTRY_CODE)){
                    phoneNumberInput.setText(AppConfig.COUNTRY_CODE);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(12);
                    phoneNumberInput.setFilters(filterArray);
                    Selection.setSelection(phoneNumberInput.getText(), phoneNumberInput.getText().length());
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
        registerButton = (Button) findViewById(R.id.register);
        confirmationText = (TextView) findViewById(R.id.confirmationcodetext);
        registrationText = (TextView) findViewById(R.id.registrationtext);
        activationText = (TextView) findViewById(R.id.activationtext);
        activationCodeInput = (EditText) findViewById(R.id.activationcode);
        confirmButton = (Button) findViewById(R.id.confirm);

        // The code step stays hidden until RegistrationTask gets a 200 whose body has a status
        // field.
        activationText.setVisibility(View.GONE);
        activationCodeInput.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        confirmationText.setVisibility(View.GONE);

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Exported so Play services can deliver SMS_RETRIEVED_ACTION, but only senders holding
        // SmsRetriever.SEND_PERMISSION can reach it.
        ContextCompat.registerReceiver(this, smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap within one second of the last accepted click on any of the
                // three debounced buttons.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(RegistrationActivity.this, SupportActivity.class);
                startActivity(intent);
            }
        });

        // With Play services unavailable it submits directly; otherwise it starts the SMS
        // Retriever first and submits from that task's callback. The network is checked here and
        // again inside submitRegistration.
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if(AppUtils.isNetworkConnected(RegistrationActivity.this)) {
                    if(playServicesStatus != ConnectionResult.SUCCESS) {
                        submitRegistration();
                    } else {
                        startSmsRetriever();
                    }
                } else {
                    AppUtils.showMobileDataDialog(RegistrationActivity.this);
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                activationCode = activationCodeInput.getText().toString();

                if(AppUtils.isNetworkConnected(RegistrationActivity.this)) {
                    // Only emptiness is checked here. Length and format are left to the server,
                    // which answers 400 for a wrong code.
                    if (!activationCode.equals("")) {

                        // Passes the code and the language. ActivationTask reads the auth token
                        // from preferences itself, so RegistrationTask must already have stored
                        // one.
                        new ActivationTask().execute(activationCodeInput.getText().toString(), language);


                        // Hides the keyboard while the request runs, so it does not cover the
                        // loading dialog or the result.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activationCodeInput.getWindowToken(), 0);
                    } else {

                        activationCodeInput.setError(getResources().getString(R.string.required_field));
                        activationCodeInput.requestFocus();

                    }
                } else {
                    AppUtils.showMobileDataDialog(RegistrationActivity.this);
                }
            }
        });

        // Returns the screen to the phone step. Referral controls are re-enabled and cleared, the
        // saved phonenumb key is removed, the phone field is reset to the country code, and every
        // activation view, this button included, is hidden. ActivationTask presses it for status
        // 415 or 417, and RegistrationTask for 417, to force a fresh start.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                referralCheckBox.setEnabled(true);
                referralCheckBox.setChecked(false);
                referralCodeInput.setVisibility(View.GONE);
                referralCodeInput.setText("");
                referralCodeInput.setEnabled(true);

                // The support controls are hidden again only under the same setting that made
                // submitRegistration show them.
                if(AppConfig.SETTING_ZERO.equals("1")) {
                    supportButton.setVisibility(View.GONE);
                    supportText.setVisibility(View.GONE);
                }

                phoneNumberInput.setEnabled(true);
                // commit is synchronous, so the removal is written before any later read of
                // phonenumb.
                appPrefs.edit().remove("phonenumb").commit();
                phoneNumberInput.setText(AppConfig.COUNTRY_CODE);
                phoneNumberInput.setSelection(phoneNumberInput.getText().length());
                registrationText.setVisibility(View.VISIBLE);
                phoneNumberInput.setVisibility(View.VISIBLE);
                phoneNumberInput.requestFocus();
                registerButton.setVisibility(View.VISIBLE);
                activationCodeInput.setText("");
                activationText.setVisibility(View.GONE);
                activationCodeInput.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                confirmationText.setVisibility(View.GONE);

                // Hides the keyboard for the code field's window, then toggles it with SHOW_FORCED
                // so the focused phone field can be typed into at once.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activationCodeInput.getWindowToken(),0);

                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInputFromWindow(activationCodeInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });

    }

    /**
     * Unregisters the SMS receiver registered in onCreate. The catch absorbs the
     * IllegalArgumentException that unregisterReceiver throws when the receiver is not registered.
     */
    @Override
    protected void onDestroy() {

        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            Log.e("Ex unregRC", "> " + e.getMessage());
        }

        super.onDestroy();
    }

    /**
     * Unregisters codeReceiver, which onResume registers on every resume, so the two calls stay
     * paired; while paused, code broadcasts are not received. If unregistering throws, the
     * keyboard-hiding steps are skipped because they share the same try block.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(codeReceiver);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activationCodeInput.getWindowToken(),0);
            imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(),0);

        } catch (Exception e) {
            Log.v("onPause EX","" + e.getMessage());
        }
    }

    /**
     * For request 150, only the first result, READ_EXTERNAL_STORAGE, is checked, and a denial is
     * only logged. For request 250, each permission is checked in turn: a case where a rationale
     * should be shown is logged; a grant presses the register button so registration runs again;
     * anything else means a lasting refusal and shows the phone-state dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 150) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.v("onRequestPermResult", "permission Denied");
            }
        }
        else if( requestCode == 250) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // user refused to grant permission
                    Log.e("denied", permission);
                } else {
                    if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        registerButton.performClick();
                        Log.e("allowed", permission);
                    } else {
                        // user refused to grant permission and ticked 'Don't ask again'
                        Log.e("set to never ask again", permission);
                        AppUtils.showPhoneStatePermissionDialog(this);
                    }
                }
            }
        }
    }

    /**
     * Maps the default locale's display language to a code: English gives "en", Arabic gives "ar"
     * and every other language also gives "en". The code is committed and read back into language,
     * which both tasks send. codeReceiver is then registered as not exported, so only broadcasts
     * from inside this app reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("onResume", "1");
        try {
            // getDisplayLanguage names the language in the default locale itself. That is why the
            // Arabic case compares against the word written in Arabic rather than "Arabic".
            String languageToLoad  = Locale.getDefault().getDisplayLanguage();
            if (languageToLoad.equals("English")) {
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString(AppConfig.LANGUAGES_KEY, "en");
                editor.commit();
            } else if(languageToLoad.equals("العربية")){
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString(AppConfig.LANGUAGES_KEY, "ar");
                editor.commit();
            } else {
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString(AppConfig.LANGUAGES_KEY, "en");
                editor.commit();
            }
            language = appPrefs.getString(AppConfig.LANGUAGES_KEY, "");
            IntentFilter filter = new IntentFilter("com.apli.tv.notifycode");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ContextCompat.registerReceiver(this, codeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            Log.v("onResume EX","" + e.getMessage());
        }
    }

    /**
     * Posts the verification code with the stored auth token. On a 200 reply with a status, it
     * rebuilds the local catalogue from the response inside doInBackground. Index 0 of its
     * parameters is the code and index 1 is the language. Its fields are written on the background
     * thread and read in onPostExecute, which runs after doInBackground returns.
     */
    public class ActivationTask extends AsyncTask<String , Void , Void> {
        String responseBody = "";
        /**
         * Stays 0 until a response code is read. It is set to 105 on a socket timeout; otherwise
         * it holds the real HTTP status.
         */
        int httpStatus = 0;
        Activity activity;
        /**
         * Runs when the task object is constructed, which happens on the UI thread in the confirm
         * listener and the retry dialog.
         */
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        /**
         * Created from AppUtils when the task is constructed. onPostExecute dismisses it if it is
         * showing and drops the reference.
         */
        Dialog progressDialog = AppUtils.createLoadingDialogSafe(RegistrationActivity.this);

        @Override
        protected Void doInBackground(String... params) {

            try {
                String code = params[0];
                // Token saved by RegistrationTask. An empty string is sent if registration never
                // stored one.
                String auth = prefs.getString("auth", "");
                String deviceVersion = "" + AppUtils.getPackageInfo(RegistrationActivity.this).versionName;
                String deviceOSVersion = android.os.Build.VERSION.RELEASE;

                if (deviceVersion == null) {
                    deviceVersion = "" + AppUtils.getPackageInfo(RegistrationActivity.this).versionName;
                }
                Log.v("app version", deviceVersion);
                URL url;
                String urlbase = AppConfig.BOOTSTRAP_URL;

                url = new URL(urlbase);
                //get values to be sent
                Map<String, String> params3 = new LinkedHashMap<>();
                params3.put("auth", auth);
                // LinkedHashMap keeps insertion order, so the body always lists auth, is_login,
                // verification_code, language and device_appversion in that order. is_login is "1"
                // for the code step and "0" in RegistrationTask.
                params3.put("is_login", "1");
                params3.put("verification_code", code);
                params3.put("language", params[1]);
                Log.v("language", params[1]);
                params3.put("device_appversion", deviceVersion);
                Log.v("device_appversion", deviceVersion);

                // Each key and value is URL-encoded as UTF-8 and joined with = and &. For example,
                // code 482913 and language en give
                // …&is_login=1&verification_code=482913&language=en&…, and a space would become +.
                StringBuilder postData3 = new StringBuilder();
                for (Map.Entry<String, String> param : params3.entrySet()) {
                    if (postData3.length() != 0) postData3.append('&');
                    postData3.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData3.append('=');
                    postData3.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }

                byte[] postDataBytes = postData3.toString().getBytes("UTF-8");

                // Both timeouts use AppConfig.READ_TIMEOUT, and going past either raises
                // SocketTimeoutException, which is turned into 105 below. getOutputStream already
                // opens the connection, so the later connect call does nothing more.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppConfig.READ_TIMEOUT);
                conn.setReadTimeout(AppConfig.READ_TIMEOUT);
                conn.getOutputStream().write(postDataBytes);
                conn.connect();

                // getResponseCode returns error statuses without throwing. Only a 200 is read from
                // the input stream; other statuses are read from the error stream.
                int status = conn.getResponseCode();
                httpStatus = status;

                StringBuffer sb = new StringBuffer();
                BufferedInputStream is = null;

                // Non-200 responses are read from the error stream. If getErrorStream returns
                // null, the body is treated as empty.
                if (status == 200)
                    is = new BufferedInputStream(conn.getInputStream());
                else {
                    InputStream errorStream = conn.getErrorStream();
                    is = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                }

                // Lines are joined without separators. JSON parses the same, but any newlines
                // inside the body are lost.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }


                String result = sb.toString();
                responseBody = result;

                Log.v("status", "status: " + status);
                Log.v("ll5555", result);

                // Everything below runs only for a 200 with a non-empty body. A body that is not
                // valid JSON throws into the generic catch and sets activationFailed.
                if (status == 200 && !result.equals("")) {

                    JSONObject jObj = new JSONObject(result);


                    // A missing or null status stores nothing. onPostExecute then does nothing
                    // either, and the user stays on the code screen.
                    if (!jObj.isNull("status")) {
                        // When url is present, only version, url and the "k" key are stored, and
                        // the rest of the response is skipped. onPostExecute still sees the status
                        // and opens MainActivity.
                        if (!jObj.isNull("url")) {
                            SharedPreferences.Editor editor1 = prefs.edit();
                            editor1.putString(AppConfig.MOBILE_VERSION_KEY, jObj.getString("version"));
                            editor1.putString(AppConfig.MOBILE_URL_KEY, jObj.getString("url"));
                            editor1.putString("k", "k");
                            editor1.commit();
                        }
                        else {
                            // Required keys are read with getString, which throws when a key is
                            // absent. That happens before commit, so a missing auth, user,
                            // interval, link_code, msisdn or refresh_interval discards every edit
                            // in this editor and marks the activation as failed.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("auth", jObj.getString("auth"));
                            editor.putString("user", jObj.getString("user"));
                            Log.v("usersss", jObj.getString("user"));
                            editor.putString("bundles_interval", jObj.getString("bundles_interval"));
                            Log.v("bundles_interval", jObj.getString("bundles_interval"));
                            editor.putString("services_interval", jObj.getString("services_interval"));
                            Log.v("services_interval", jObj.getString("services_interval"));
                            editor.putString("link_code", jObj.getString("link_code"));
                            Log.v("link_device sharedpref", jObj.getString("link_code"));
                            if(!jObj.isNull("referral_code")) {
                                editor.putString("referral_code", jObj.getString("referral_code"));
                                Log.v("referral_code", jObj.getString("referral_code"));
                            }
                            editor.putString("msisdn", jObj.getString("msisdn"));
                            Log.v("msisdn sharedpref", jObj.getString("msisdn"));
                            editor.putString("refresh_interval", jObj.getString("refresh_interval"));
                            Log.v("refresh_interval",jObj.getString("refresh_interval"));
                            if(!jObj.isNull("login_counter")) {
                                editor.putString(AppConfig.LOGIN_COUNTER_KEY, jObj.getString("login_counter"));
                                Log.v("login_counter", ""+jObj.getString("login_counter"));
                            } else {
                                // login_counter falls back to an empty string, so a value left
                                // from an earlier login is overwritten.
                                editor.putString(AppConfig.LOGIN_COUNTER_KEY, "");
                            }

                            if(!jObj.isNull("modules")) {
                                // When modules is present, VOD_Packages, Multilayer_Services,
                                // Preview_Live_Channel and Preview_Vod are required. Login_Streak
                                // and Mobile_Money are optional, and when absent their keys keep
                                // the values stored before.
                                JSONObject jsonObjectModules = jObj.getJSONObject("modules");
                                String pkgMovieModule = jsonObjectModules.getString("VOD_Packages");
                                editor.putString(AppConfig.VOD_PACKAGES_KEY, pkgMovieModule);
                                Log.v("VOD_Packages", "" + pkgMovieModule);

                                String pkgCricketModule = jsonObjectModules.getString("Multilayer_Services");
                                editor.putString(AppConfig.MULTILAYER_SERVICES_KEY, pkgCricketModule);
                                Log.v("Multilayer_Services", "" + pkgCricketModule);

                                String livePreviewModule = jsonObjectModules.getString("Preview_Live_Channel");
                                editor.putString(AppConfig.LIVE_PREVIEW_KEY, livePreviewModule);
                                Log.v("Preview_Live_Channel", "" + livePreviewModule);

                                String vodPreviewModule = jsonObjectModules.getString("Preview_Vod");
                                editor.putString(AppConfig.VOD_PREVIEW_KEY, vodPreviewModule);
                                Log.v("Preview_Vod", "" + vodPreviewModule);

                                if(!jsonObjectModules.isNull("Login_Streak")) {
                                    String loyaltyStreakModule = jsonObjectModules.getString("Login_Streak");
                                    editor.putString(AppConfig.LOYALTY_STREAK_KEY, loyaltyStreakModule);
                                    Log.v("LoginStreakModule", "" + loyaltyStreakModule);
                                }

                                if(!jsonObjectModules.isNull("Mobile_Money")) {
                                    String mobileMoneyModule = jsonObjectModules.getString("Mobile_Money");
                                    editor.putString(AppConfig.MOBILE_MONEY_KEY, mobileMoneyModule);
                                    Log.v("MobileMoney", "" + mobileMoneyModule);
                                }
                            }

                            if(!jObj.isNull("is_test")) {
                                String test = jObj.getString("is_test");
                                editor.putString(AppConfig.IS_TEST_KEY, test);
                                Log.v("AppIsTest", ""+test);
                            }
                            if(!jObj.isNull("store_link")) {
                                String storeLink = jObj.getString("store_link");
                                editor.putString(AppConfig.STORE_LINK_KEY, storeLink);
                                Log.v("StoreLinkPref", ""+storeLink);
                            } else {
                                // store_link falls back to AppConfig.APK_DOWNLOAD_URL and
                                // items_interval falls back to "10", so both keys always hold a
                                // value after login.
                                editor.putString(AppConfig.STORE_LINK_KEY, AppConfig.APK_DOWNLOAD_URL);
                            }

                            if(!jObj.isNull("items_interval")) {
                                editor.putString(AppConfig.ITEMS_INTERVAL_KEY, jObj.getString("items_interval"));
                                Log.v("arraySize", ""+jObj.getString("items_interval"));
                            } else {
                                editor.putString(AppConfig.ITEMS_INTERVAL_KEY, "10");
                            }
                            // The six content status keys are reset to "0" on every successful
                            // login, before the tables below are rebuilt.
                            editor.putString(AppConfig.CHANNELS_STATUS_KEY, "0");
                            editor.putString(AppConfig.BUNDLES_STATUS_KEY, "0");
                            editor.putString(AppConfig.MOVIE_STATUS_KEY, "0");
                            editor.putString(AppConfig.SERIES_STATUS_KEY, "0");
                            editor.putString(AppConfig.CLIPS_STATUS_KEY, "0");
                            editor.putString(AppConfig.PLAYS_STATUS_KEY, "0");
                            // Preferences are committed before the catalogue arrays are parsed, so
                            // a later failure in the arrays still leaves the session values saved.
                            editor.commit();


                            // bundles, services, bundle_services, playlist and menu are read with
                            // getJSONArray outside the per-item try blocks. A missing array
                            // therefore stops the remaining sections and sets activationFailed
                            // after the earlier sections have already been replaced.
                            JSONArray jsonArrayBundles = jObj.getJSONArray("bundles");

                            BundleDao bs = new BundleDao(RegistrationActivity.this);
                            BundlePriceDao bp = new BundlePriceDao(RegistrationActivity.this);
                            bs.open();
                            bp.open();
                            // Both bundle tables are emptied first, so the reply fully replaces
                            // them. Each bundle is then inserted immediately with its own prices.
                            bs.deleteAll();
                            bp.deleteAll();
                            int ssssBundles1 = jsonArrayBundles.length();

                            for (int t = 0; t < ssssBundles1; t++) {

                                // A malformed bundle is logged and skipped, and bundles already
                                // inserted stay. If the failure comes after insertBundle, that
                                // bundle is kept with only the prices inserted before it.
                                try {

                                    BundleInfo bundleInfo = new BundleInfo();
                                    bundleInfo.id = jsonArrayBundles.getJSONObject(t).getString("bundle_id");
                                    bundleInfo.name = jsonArrayBundles.getJSONObject(t).getString("bundle_name");
                                    bundleInfo.description = jsonArrayBundles.getJSONObject(t).getString("bundle_description");
                                    bundleInfo.logo = jsonArrayBundles.getJSONObject(t).getString("logo");
                                    bundleInfo.status = jsonArrayBundles.getJSONObject(t).getString("status");
                                    bundleInfo.fromSearch = "0";
                                    bundleInfo.isHotnew = jsonArrayBundles.getJSONObject(t).getString("is_hotnew");
                                    bundleInfo.logoBig = jsonArrayBundles.getJSONObject(t).getString("logo_big");
                                    bundleInfo.isApproved = jsonArrayBundles.getJSONObject(t).getString("is_approved");

                                    bs.insertBundle(bundleInfo);

                                    //bundle prices
                                    JSONArray jsonArrayPrices = jsonArrayBundles.getJSONObject(t).getJSONArray("prices");

                                    bp.deleteByBundleId(bundleInfo.id);
                                    int ssssssPrice1 = jsonArrayPrices.length();

                                    for (int tt = 0; tt < ssssssPrice1; tt++) {
                                        BundlePrice bundlePrice = new BundlePrice();
                                        bundlePrice.balance = jsonArrayPrices.getJSONObject(tt).getString("balance");
                                        bundlePrice.duration = jsonArrayPrices.getJSONObject(tt).getString("duration");
                                        bundlePrice.disconnectTime = jsonArrayPrices.getJSONObject(tt).getString("disconnect_time");
                                        bundlePrice.planModel = jsonArrayPrices.getJSONObject(tt).getString("plan_model");
                                        bundlePrice.oldBalance = jsonArrayPrices.getJSONObject(tt).getString("old_balance");
                                        // double_play and one_time are optional. When they are
                                        // absent, the BundlePrice fields keep their defaults.
                                        if(!jsonArrayPrices.getJSONObject(tt).isNull("double_play"))
                                            bundlePrice.doublePlay = jsonArrayPrices.getJSONObject(tt).getString("double_play");
                                        if(!jsonArrayPrices.getJSONObject(tt).isNull("one_time"))
                                            bundlePrice.oneTime = jsonArrayPrices.getJSONObject(tt).getString("one_time");
                                        bundlePrice.bundleId = bundleInfo.id;
                                        bp.insertPrice(bundlePrice);
                                    }

                                } catch (Exception ee) {
                                    Log.v("SQLITE INSERT BUNDLES", ee.getMessage());
                                }

                            }
                            bp.close();
                            bs.close();


                            // S E R V I C E S  START

                            ServicesDao db = new ServicesDao(RegistrationActivity.this);

                            ServicesPricesStore sp = new ServicesPricesStore(RegistrationActivity.this);
                            sp.open();
                            db.open();

                            // Services, videos and service prices are cleared first but written
                            // only after the loop, as one batch per table.
                            db.deleteAllServices();

                            VideoDatabase vidsdb = new VideoDatabase(RegistrationActivity.this);
                            vidsdb.open();
                            vidsdb.deleteAllVideos();

                            ArrayList<ServiceInfo> servicesList = new ArrayList<>();
                            ArrayList<VideoInfo> videosList = new ArrayList<>();
                            ArrayList<ServiceItem> servicesPricesList = new ArrayList<>();

                            sp.clearServicePrices();
                            JSONArray jsonArrayServices = jObj.getJSONArray("services");

                            int ssssServices = jsonArrayServices.length();
                            for (int s = 0; s < ssssServices; s++) {
                                try {

                                    // Each service joins servicesList as soon as its own fields
                                    // parse, before its videos and prices. If those later throw,
                                    // the service is kept along with whatever videos and prices
                                    // were collected before the exception.
                                    ServiceInfo serviceInfo = new ServiceInfo();
                                    serviceInfo.id = jsonArrayServices.getJSONObject(s).getString("service_id");
                                    serviceInfo.name = jsonArrayServices.getJSONObject(s).getString("service_name");
                                    serviceInfo.description = jsonArrayServices.getJSONObject(s).getString("service_description");
                                    serviceInfo.type = jsonArrayServices.getJSONObject(s).getString("service_type");
                                    serviceInfo.logo = jsonArrayServices.getJSONObject(s).getString("logo");
                                    serviceInfo.isPpm = jsonArrayServices.getJSONObject(s).getString("is_ppm");
                                    serviceInfo.isPpv = jsonArrayServices.getJSONObject(s).getString("is_ppv");
                                    serviceInfo.isFree = jsonArrayServices.getJSONObject(s).getString("is_free");
                                    serviceInfo.status = jsonArrayServices.getJSONObject(s).getString("status");
                                    if (!jsonArrayServices.getJSONObject(s).isNull("service_price"))
                                        serviceInfo.price = jsonArrayServices.getJSONObject(s).getString("service_price");
                                    if(!jsonArrayServices.getJSONObject(s).isNull("is_bookmark"))
                                        serviceInfo.isBookmark = jsonArrayServices.getJSONObject(s).getString("is_bookmark");
                                    serviceInfo.link = "";
                                    serviceInfo.isMovie = jsonArrayServices.getJSONObject(s).getString("is_movie");
                                    serviceInfo.isOwnership = jsonArrayServices.getJSONObject(s).getString("is_ownership");
                                    serviceInfo.fromSearch = "0";
                                    serviceInfo.isHotnew = jsonArrayServices.getJSONObject(s).getString("is_hotnew");
                                    serviceInfo.isVideosParent = jsonArrayServices.getJSONObject(s).getString("is_videos_parent");
                                    serviceInfo.serviceCategorie = jsonArrayServices.getJSONObject(s).getString("service_categorie");
                                    serviceInfo.favId = jsonArrayServices.getJSONObject(s).getString("fav_id");
                                    serviceInfo.isFav = jsonArrayServices.getJSONObject(s).getString("is_fav");
                                    serviceInfo.logoBig = jsonArrayServices.getJSONObject(s).getString("logo_big");

                                    servicesList.add(serviceInfo);

                                    // videos is optional per service, and each video is tied to
                                    // its service through serviceId.
                                    if(!jsonArrayServices.getJSONObject(s).isNull("videos")) {
                                        JSONArray jsonArrayVideos = jsonArrayServices.getJSONObject(s).getJSONArray("videos");

                                        for (int v = 0; v < jsonArrayVideos.length(); v++) {
                                            JSONObject jsonObjectVideo = jsonArrayVideos.getJSONObject(v);
                                            VideoInfo videoInfo = new VideoInfo();
                                            videoInfo.videoId = jsonObjectVideo.getString("video_id");
                                            videoInfo.videoName = jsonObjectVideo.getString("video_name");
                                            videoInfo.videoTitle = jsonObjectVideo.getString("video_title");
                                            videoInfo.videoDescription = jsonObjectVideo.getString("video_description");
                                            videoInfo.videoDuration = jsonObjectVideo.getString("video_duration");
                                            videoInfo.logo = jsonObjectVideo.getString("logo");
                                            videoInfo.videoPrice = jsonObjectVideo.getString("video_price");
                                            videoInfo.status = jsonObjectVideo.getString("status");
                                            videoInfo.videoTrailer = jsonObjectVideo.getString("video_trailer");
                                            videoInfo.isTrailer = jsonObjectVideo.getString("is_trailer");
                                            videoInfo.isHotnew = jsonObjectVideo.getString("is_hotnew");
                                            videoInfo.oldVideoPrice = jsonObjectVideo.getString("old_video_price");
                                            if(!jsonObjectVideo.isNull("fav_id"))
                                                videoInfo.favId = jsonObjectVideo.getString("fav_id");
                                            if(!jsonObjectVideo.isNull("is_bookmark"))
                                                videoInfo.isBookmark = jsonObjectVideo.getString("is_bookmark");
                                            if(!jsonObjectVideo.isNull("is_movie"))
                                                videoInfo.isMovie = jsonObjectVideo.getString("is_movie");
                                            if(!jsonObjectVideo.isNull("is_fav"))
                                                videoInfo.isFav = jsonObjectVideo.getString("is_fav");
                                            videoInfo.logoBig = jsonObjectVideo.getString("logo_big");
                                            videoInfo.rating = jsonObjectVideo.getString("rating");
                                            videoInfo.duration = jsonObjectVideo.getString("duration");
                                            videoInfo.serviceId = serviceInfo.id;
                                            videoInfo.fromSearch = "0";
                                            videosList.add(videoInfo);
                                        }
                                    }

                                    // prices is required per service. A missing array throws into
                                    // this service's catch, after the service and its videos have
                                    // already been collected.
                                    JSONArray jsonArraySPrices = jsonArrayServices.getJSONObject(s).getJSONArray("prices");

                                    int ssssPrice = jsonArraySPrices.length();

                                    for (int tr = 0; tr < ssssPrice; tr++) {

                                        ServiceItem serviceItem = new ServiceItem();
                                        serviceItem.serviceId = serviceInfo.id;
                                        serviceItem.balance = jsonArraySPrices.getJSONObject(tr).getString("balance");
                                        serviceItem.duration = jsonArraySPrices.getJSONObject(tr).getString("duration");
                                        serviceItem.disconnectTime = jsonArraySPrices.getJSONObject(tr).getString("disconnect_time");
                                        serviceItem.planModel = jsonArraySPrices.getJSONObject(tr).getString("plan_model");
                                        serviceItem.oldBalance = jsonArraySPrices.getJSONObject(tr).getString("old_balance");
                                        if(!jsonArraySPrices.getJSONObject(tr).isNull("one_time"))
                                            serviceItem.oneTime = jsonArraySPrices.getJSONObject(tr).getString("one_time");
                                        servicesPricesList.add(serviceItem);
                                    }

                                } catch (Exception ee) {
                                    Log.v("SQLITE INSERT SERVICES", ee.getMessage());
                                }

                            }

                            // The collected lists are written here in one call per store, then the
                            // three stores are closed.
                            db.replaceServices(servicesList);
                            vidsdb.insertVideos(videosList);
                            sp.replaceServicePrices(servicesPricesList);
                            vidsdb.close();
                            sp.close();
                            db.close();


                            // B U N D L E S  S E R V I C E S   S T A R T

                            JSONArray jsonArrayBundleServices = jObj.getJSONArray("bundle_services");

                            BundleServiceDao bundleServiceDao = new BundleServiceDao(RegistrationActivity.this);
                            bundleServiceDao.open();
                            // The link table is cleared, each bundle_id and service_id pair is
                            // collected, and all pairs are saved in a single saveAll call. A
                            // malformed pair is skipped.
                            bundleServiceDao.deleteAll();

                            ArrayList<BundleEntry> bundleServicesList = new ArrayList<>();
                            int ssssBundleServices = jsonArrayBundleServices.length();

                            for (int t = 0; t < ssssBundleServices; t++) {
                                try {
                                    BundleEntry bundleEntry = new BundleEntry();
                                    bundleEntry.bundleId = jsonArrayBundleServices.getJSONObject(t).getString("bundle_id");
                                    bundleEntry.serviceId = jsonArrayBundleServices.getJSONObject(t).getString("service_id");
                                    bundleServicesList.add(bundleEntry);
                                } catch (Exception ex) {
                                    Log.v("INSERT BUNDLES SERVICES", "" + ex.getMessage());
                                }
                            }
                            bundleServiceDao.saveAll(bundleServicesList);
                            bundleServiceDao.close();

                            // C H A N N E L S  start

                            JSONArray jsonArrayPlaylist = jObj.getJSONArray("playlist");

                            PlaylistStore playlistStore = new PlaylistStore(RegistrationActivity.this);
                            playlistStore.open();
                            // The playlist is cleared, then each channel is written at once with
                            // replacePlaylistItem. A malformed entry is logged and skipped without
                            // affecting the others.
                            playlistStore.clearPlaylist();

                            int ssssPlaylist = jsonArrayPlaylist.length();

                            for (int y = 0; y < ssssPlaylist; y++) {

                                try {

                                    Channel channel = new Channel();
                                    channel.serviceId = jsonArrayPlaylist.getJSONObject(y).getString("service_id");
                                    channel.serviceName = jsonArrayPlaylist.getJSONObject(y).getString("service_name");
                                    channel.url = jsonArrayPlaylist.getJSONObject(y).getString("url");
                                    channel.logo = jsonArrayPlaylist.getJSONObject(y).getString("logo");

                                    playlistStore.replacePlaylistItem(channel);
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT Playlist", e.getMessage());

                                }

                            }

                            playlistStore.close();

                            // C H A N N E L S  end


                            // M E N U  SSS

                            JSONArray jsonArrayMenu = jObj.getJSONArray("menu");

                            MenuStore ms = new MenuStore(RegistrationActivity.this);
                            ms.open();
                            // The menu is cleared and rebuilt one item at a time. order is kept as
                            // a string in orderNb, as the reply gives it.
                            ms.clearMenu();

                            int ssssMenu = jsonArrayMenu.length();

                            for (int y = 0; y < ssssMenu; y++) {
                                try {
                                    MenuItem2 menuItem2 = new MenuItem2();
                                    menuItem2.id = jsonArrayMenu.getJSONObject(y).getString("id");
                                    menuItem2.name = jsonArrayMenu.getJSONObject(y).getString("name");
                                    menuItem2.logo = jsonArrayMenu.getJSONObject(y).getString("logo");
                                    menuItem2.orderNb = jsonArrayMenu.getJSONObject(y).getString("order");
                                    menuItem2.mobileLogo = jsonArrayMenu.getJSONObject(y).getString("mobile_logo");
                                    menuItem2.mobileColor = jsonArrayMenu.getJSONObject(y).getString("mobile_color");

                                    ms.insertMenuItem(menuItem2);
                                    Log.v("name Registration ", menuItem2.name + " " + menuItem2.orderNb + " " + menuItem2.mobileLogo + " " + menuItem2.mobileColor + " ");
                                } catch (Exception e) {
                                    Log.v("SQLITE INSERT MENU", e.getMessage());
                                }

                            }

                            ms.close();

                            // V O D  P A K A G E S

                            VodPackageDao packageDao = new VodPackageDao(RegistrationActivity.this);
                            VodPackageTypeDao typeDao = new VodPackageTypeDao(RegistrationActivity.this);
                            // The three VOD stores are cleared together, so packages, their
                            // per-type quotas and the purchased-video links are all rebuilt from
                            // the same reply.
                            VodPackagesVideosStore videosStore = new VodPackagesVideosStore(RegistrationActivity.this);
                            packageDao.open();
                            typeDao.open();
                            videosStore.open();
                            packageDao.deleteAll();
                            typeDao.deleteAll();
                            videosStore.clearVodPackageVideos();

                            ArrayList<PackageItem> packagesItemsList = new ArrayList<>();

                            // vod_packages is optional. Each available package is stored with
                            // isPurchased "0", an empty packageUserId and purchaseDate, and
                            // oneTime defaulting to "0". Its types are stored with an empty
                            // vodRemaining.
                            if(!jObj.isNull("vod_packages")) {
                                JSONArray jsonArrayProducts = jObj.getJSONArray("vod_packages");

                                for (int p = 0; p < jsonArrayProducts.length(); p++) {
                                    try {

                                        JSONObject jsonObject = jsonArrayProducts.getJSONObject(p);

                                        PackageItem item = new PackageItem();
                                        item.packageId = jsonObject.getString("pkg_id");
                                        item.packageUserId = "";
                                        item.price = jsonObject.getString("pkg_price");
                                        if (!jsonObject.isNull("pkg_label"))
                                            item.label = jsonObject.getString("pkg_label");
                                        item.isPurchased = "0";
                                        item.purchaseDate = "";

                                        item.duration = jsonObject.getString("pkg_duration");

                                        if (!jsonObject.isNull("one_time"))
                                            item.oneTime = jsonObject.getString("one_time");
                                        else
                                            item.oneTime = "0";
                                        packageDao.insert(item);

                                        // types is required. If it is missing, the package
                                        // inserted just above stays without any type rows.
                                        JSONArray jsArr = jsonObject.getJSONArray("types");

                                        for (int k = 0; k < jsArr.length(); k++) {
                                            JSONObject jsonObjectx = jsArr.getJSONObject(k);
                                            PackageTypeModel packageTypeModel = new PackageTypeModel();
                                            packageTypeModel.packageId = item.packageId;
                                            packageTypeModel.type = jsonObjectx.getString("video_type_id");
                                            packageTypeModel.vodRemaining = "";
                                            packageTypeModel.vodQuantity = jsonObjectx.getString("pkg_quantity");
                                            typeDao.insert(packageTypeModel);
                                        }


                                    } catch (Exception ee) {
                                        Log.v("SQLITE INSERT Packages", ee.getMessage());
                                    }
                                }
                            }

                            // vod_purchased_packages is optional. Purchased packages go into the
                            // same table with isPurchased "1" and a user-specific id from
                            // pkg_usr_id, which also keys their type rows and video links. Their
                            // types carry both remaining and quantity.
                            if(!jObj.isNull("vod_purchased_packages")) {
                                JSONArray jsonArrayPurchased = jObj.getJSONArray("vod_purchased_packages");

                                for (int p = 0; p < jsonArrayPurchased.length(); p++) {
                                    try {

                                        JSONObject jsonObject = jsonArrayPurchased.getJSONObject(p);

                                        PackageItem item = new PackageItem();
                                        item.packageId = jsonObject.getString("pkg_id_fk");
                                        item.packageUserId = jsonObject.getString("pkg_usr_id");
                                        item.price = jsonObject.getString("pkg_usr_price");
                                        item.isPurchased = "1";
                                        if (!jsonObject.isNull("pkg_usr_created"))
                                            item.purchaseDate = jsonObject.getString("pkg_usr_created");
                                        item.duration = jsonObject.getString("pkg_usr_duration");
                                        if (!jsonObject.isNull("one_time"))
                                            item.oneTime = jsonObject.getString("one_time");
                                        else
                                            item.oneTime = "0";
                                        packageDao.insert(item);

                                        JSONArray jsArr = jsonObject.getJSONArray("types");

                                        for (int k = 0; k < jsArr.length(); k++) {
                                            JSONObject jsonObjectx = jsArr.getJSONObject(k);
                                            PackageTypeModel packageTypeModel = new PackageTypeModel();
                                            packageTypeModel.packageId = item.packageId;
                                            packageTypeModel.packageUserId = item.packageUserId;
                                            packageTypeModel.type = jsonObjectx.getString("usr_video_type_id");
                                            packageTypeModel.vodRemaining = jsonObjectx.getString("usr_type_remaining");
                                            packageTypeModel.vodQuantity = jsonObjectx.getString("usr_type_quantity");
                                            typeDao.insert(packageTypeModel);
                                        }

                                        // VOD is checked with has rather than isNull, so a present
                                        // but null VOD value reaches getJSONArray and throws into
                                        // this package's catch.
                                        if(jsonObject.has("VOD")) {
                                            JSONArray jsmv = jsonObject.getJSONArray("VOD");
                                            for (int q = 0; q < jsmv.length(); q++) {
                                                JSONObject jO = jsmv.getJSONObject(q);

                                                PackageModel packageModel = new PackageModel();
                                                packageModel.packageUserId = item.packageUserId;
                                                packageModel.videoId = jO.getString("video_id_fk");
                                                videosStore.replaceVodPackageVideo(packageModel);
                                            }
                                        }

                                    } catch (Exception ee) {
                                        Log.v("SQLITE INSERT Packages", ee.getMessage());
                                    }
                                }
                            }

                            videosStore.close();
                            typeDao.close();
                            packageDao.close();

                            // Reached only after every section has been processed. The timestamp
                            // is the current Date in its toString form, and the refresh time is
                            // saved after it.
                            AppUtils.logRegistrationEvent(RegistrationActivity.this, "" + Calendar.getInstance().getTime(), phoneNumberInput.getText().toString());
                            AppUtils.saveRefreshTime(RegistrationActivity.this);
                        }
                    }

                }

            } catch (SocketTimeoutException e) {
                // A timeout leaves activationFailed false and records 105, which onPostExecute
                // turns into the retry dialog rather than the mobile-data dialog.
                httpStatus = 105;
                Log.v("EX Timeout", e.getMessage()+ 105);
            } catch (Exception e) {
                Log.v("Ex CodeAct", "" + e.getMessage());
                // Any other failure, including a missing required key or array, is reported
                // through the shared flag instead of the status.
                activationFailed = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (activationFailed == true) {
                    AppUtils.showMobileDataDialog(RegistrationActivity.this);
                    activationFailed = false;

                    Log.v("Ex", "Codeactivation" );

                } else {
                    if(httpStatus == 200) {
                        if (!responseBody.equals("")) {

                            JSONObject jObj = null;
                            // The body is parsed again here. It already parsed in doInBackground,
                            // since a failure there would have set activationFailed.
                            jObj = new JSONObject(responseBody);

                            if (!jObj.isNull("status")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                // phonenumb is stored from the field only after a successful
                                // activation. The reset button is what removes it.
                                editor.putString("phonenumb", phoneNumberInput.getText().toString());
                                editor.commit();
                                Log.v("onPostExecute", "Codeactivation 1" );

                                Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                                startActivity(intent);
                                // finish removes this screen, so pressing back from MainActivity
                                // does not return to registration.
                                finish();
                                Log.v("onPostExecute", "Codeactivation 2" );

                            }
                        }
                    } else if(httpStatus == 105) {
                        // Status 105 is set locally on a socket timeout. The retry dialog starts a
                        // fresh ActivationTask with the current code field.
                        showActivationRetryDialog(RegistrationActivity.this, getResources().getString(R.string.Connection_failure_title),
                                getResources().getString(R.string.Connection_failure_subtitle));
                    } else if(httpStatus == 204 || httpStatus == 401) {
                        // For 204 or 401, the code is cleared and the reset button is shown, so
                        // the user can stay on the code step or start over.
                        AppUtils.showRegistrationRedirectDialog(RegistrationActivity.this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));

                        activationCodeInput.setText("");
                        resetButton.setVisibility(View.VISIBLE);

                    } else if(httpStatus == 415) {
                        // For 415, the screen is reset to the phone step first, then the
                        // temporarily-locked dialog is shown.
                        resetButton.performClick();
                        AppUtils.showPurchaseConfirmation(RegistrationActivity.this, getResources().getString(R.string.temporerly_locked_title),
                                getResources().getString(R.string.temporerly_locked_subtitle));

                    } else if(httpStatus == 500) {
                        AppUtils.showConfirmationDialogNoFinish(RegistrationActivity.this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));

                    }  else if(httpStatus == 400){
                        // For a wrong code, only the code field is cleared. The user stays on the
                        // code step with the same auth token.
                        AppUtils.showPurchaseConfirmation(RegistrationActivity.this, getResources().getString(R.string.wrong_code),
                                getResources().getString(R.string.entered_wrong_code));
                        activationCodeInput.setText("");

                    } else if(httpStatus == 203) {
                        AppUtils.restartToSplash(RegistrationActivity.this);
                    }else if(httpStatus == 417) {
                        resetButton.performClick();
                        AppUtils.showPurchaseConfirmation(RegistrationActivity.this, getResources().getString(R.string.code_activation_failure),
                                getResources().getString(R.string.code_activation_failure_description));

                    } else {
                         // Covers any status not listed above, such as 403 or 404.
                         AppUtils.showConfirmationDialogNoFinish(RegistrationActivity.this, getResources().getString(R.string.not_connected),
                                 getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                }
            } catch(Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    /**
     * Handles the in-app code broadcast registered in onResume. An intent with a code extra fills
     * the field and presses confirm; anything else is ignored. Unlike smsReceiver, it uses the
     * extra as is, without pulling out digits.
     */
    BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Log.v("onReceive", "1");
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("code")) {
                    String code = extras.getString("code");
                    activationCodeInput.setText(code);
                    confirmButton.performClick();
                }
            }
        }
    };

    /**
     * Sends the phone number with device details to ask for a code. On a 200 reply with a status,
     * it stores the auth token that ActivationTask later sends. Parameter indexes are 0 phone
     * number, 1 device id, 2 language, 3 IMEI and 4 referral code.
     */
    public class RegistrationTask extends AsyncTask<String , Void , Void> {
        String responseBody = "";
        /**
         * Stays 0 until a response code is read; 105 marks a socket timeout.
         */
        int httpStatus = 0;
        Activity activity;
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        /**
         * Created when the task is constructed on the UI thread, and dismissed in onPostExecute.
         */
        Dialog progressDialog = AppUtils.createLoadingDialogSafe(RegistrationActivity.this);

        @Override
        protected Void doInBackground(String... params) {

            try {

                String deviceVersion;
                // Asks AppUtils to refresh the push token, then reads whatever token preferences
                // hold now. An empty string is sent if none has been stored yet.
                AppUtils.refreshPushToken(RegistrationActivity.this);

                pushToken = prefs.getString(AppConfig.FIREBASE_TOKEN_KEY, "");

                deviceVersion = "" + AppUtils.getPackageInfo(RegistrationActivity.this).versionName;
                String deviceOSVersion = android.os.Build.VERSION.RELEASE;

                if (deviceVersion == null) {
                    deviceVersion = "" + AppUtils.getPackageInfo(RegistrationActivity.this).versionName;
                }
                URL url;
                String urlbase = AppConfig.BOOTSTRAP_URL;

                url = new URL(urlbase);
                //get values to be sent
                Map<String, String> params3 = new LinkedHashMap<>();

                // is_test is always sent and stored as AppConfig.STATUS_OFF here. A later
                // ActivationTask may overwrite the stored value with the server's is_test.
                params3.put("is_test", ""+AppConfig.STATUS_OFF);
                Log.v("is_test", ""+AppConfig.STATUS_OFF);
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putString(AppConfig.IS_TEST_KEY, AppConfig.STATUS_OFF);
                editor1.commit();

                params3.put("is_login", "0");
                params3.put("username", params[0]);
                Log.v("username", "" + params[0]);

                params3.put("device_id", params[1]);
                Log.v("device_id", "" + params[1]);

                params3.put("language", params[2]);
                Log.v("language", "" + params[2]);

                params3.put("imei", params[3]);
                Log.v("IMEI Call", "" + params[3]);

                // An empty referral code is still sent, as referred_by with an empty value.
                params3.put("referred_by", params[4]);
                Log.v("referred_by", "" + params[4]);

                params3.put("device_type", "Mobile");
                Log.v("device_type", "Mobile");

                params3.put("device_os", "Android");
                Log.v("device_os", "Android");

                params3.put("device_appversion", deviceVersion);
                Log.v("device_appversion", ""+deviceVersion);

                params3.put("device_osversion", deviceOSVersion);
                Log.v("device_osversion", ""+deviceOSVersion);

                params3.put("device_pushtoken", pushToken);


                // Encoded the same way as the activation body, in the insertion order of the map
                // above.
                StringBuilder postData3 = new StringBuilder();
                for (Map.Entry<String, String> param : params3.entrySet()) {
                    if (postData3.length() != 0) postData3.append('&');
                    postData3.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    postData3.append('=');
                    postData3.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }

                byte[] postDataBytes = postData3.toString().getBytes("UTF-8");

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(AppConfig.READ_TIMEOUT);
                conn.setReadTimeout(AppConfig.READ_TIMEOUT);
                conn.getOutputStream().write(postDataBytes);
                conn.connect();

                int status = conn.getResponseCode();
                httpStatus = status;

                StringBuffer sb = new StringBuffer();
                BufferedInputStream is = null;

                if (status == 200)
                    is = new BufferedInputStream(conn.getInputStream());
                else {
                    InputStream errorStream = conn.getErrorStream();
                    is = new BufferedInputStream(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String inputLine = "";
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }


                String result = sb.toString();
                responseBody = result;

                Log.v("status", "status: " + status);
                Log.v("llll44", "" +result);

                // Preferences change only for a 200 with a non-empty body that parses and has a
                // status.
                if (status == 200 && !result.equals("")) {

                    JSONObject jObj = null;
                    jObj = new JSONObject(result);

                    if (!jObj.isNull("status")) {

                        SharedPreferences.Editor editor = prefs.edit();

                        // auth is required. If it is absent, getString throws before commit,
                        // nothing is saved and activationFailed is set.
                        editor.putString("auth", jObj.getString("auth"));

                        // msisdn comes from the field's current text, while phonenumb comes from
                        // phoneNumber as captured by submitRegistration.
                        editor.putString("msisdn", phoneNumberInput.getText().toString());
                        Log.v("msisdn", "" + phoneNumberInput.getText().toString());

                        editor.putString("device_appversion", deviceVersion);

                        editor.putString("phonenumb", phoneNumber);
                        Log.v("phoneNumber", "" + phoneNumber);
                        editor.commit();

                    }

                }

            } catch(SocketTimeoutException e) {
                // A timeout records 105 and leaves activationFailed false, so onPostExecute offers
                // the retry dialog.
                httpStatus = 105;
                Log.v("Ex Timeout", e.getMessage()+" status: "+httpStatus);
            } catch (Exception e) {
                // Any other exception, including a body that is not JSON, is reported through the
                // shared flag.
                activationFailed = true;
                Log.v("Exception Registration ", "" + e.getMessage());
                String msg = "Error :"+e.getMessage() ;
                Log.v("msg", "" + msg);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checks activationFailed before the status, the same way ActivationTask does.
            try {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (activationFailed == true) {
                    AppUtils.showMobileDataDialog(RegistrationActivity.this);
                    activationFailed = false;

                    Log.v("Exception1111", "onPostExecute" + "  dddd");

                } else {
                    if(httpStatus == 200) {
                        // The referral controls stay locked on 200. With a status present, the
                        // phone field is frozen and the code step is shown, with the keyboard
                        // forced open on the code field.
                        referralCodeInput.setEnabled(false);
                        referralCheckBox.setEnabled(false);
                        if (!responseBody.equals("")) {

                            JSONObject jObj = null;
                            jObj = new JSONObject(responseBody);

                            if (!jObj.isNull("status")) {

                                phoneNumberInput.setEnabled(false);
                                registerButton.setVisibility(View.GONE);
                                activationText.setVisibility(View.VISIBLE);
                                activationCodeInput.setVisibility(View.VISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                                Log.v("onPostExecute", "" + "onPostExecute1");
                                resetButton.setVisibility(View.VISIBLE);
                                confirmationText.setVisibility(View.VISIBLE);
                                activationCodeInput.requestFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInputFromWindow(activationCodeInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    } else if(httpStatus == 105) {
                        // Every failure branch re-enables the referral controls locked by
                        // submitRegistration, so they can be edited before the next try.
                        referralCheckBox.setEnabled(true);
                        referralCodeInput.setEnabled(true);
                        showRegistrationRetryDialog(RegistrationActivity.this, getResources().getString(R.string.Connection_failure_title),
                                getResources().getString(R.string.Connection_failure_subtitle));

                    } else if(httpStatus == 204 || httpStatus == 401) {
                        // The phone field is re-enabled and focused so a different number can be
                        // entered.
                        referralCheckBox.setEnabled(true);
                        referralCodeInput.setEnabled(true);
                        AppUtils.showRegistrationRedirectDialog(RegistrationActivity.this, getResources().getString(R.string.failed),
                                getResources().getString(R.string.unauthorized_access));
                        phoneNumberInput.setEnabled(true);
                        phoneNumberInput.requestFocus();
                    } else if(httpStatus == 400 || httpStatus == 500){
                        // A bad request and a server error both show the same server-issue dialog.
                        referralCheckBox.setEnabled(true);
                        referralCodeInput.setEnabled(true);
                        AppUtils.showConfirmationDialogNoFinish(RegistrationActivity.this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));

                    } else if(httpStatus == 203) {
                        referralCheckBox.setEnabled(true);
                        referralCodeInput.setEnabled(true);
                        AppUtils.restartToSplash(RegistrationActivity.this);
                    } else if(httpStatus == 417) {
                        referralCheckBox.setEnabled(true);
                        referralCodeInput.setEnabled(true);
                        // For 417, the screen is reset to the phone step before the failure dialog
                        // is shown.
                        resetButton.performClick();
                        AppUtils.showPurchaseConfirmation(RegistrationActivity.this, getResources().getString(R.string.register_failure),
                                getResources().getString(R.string.register_failure_description));

                    }  else {
                        // Covers any status not listed above.
                        referralCheckBox.setEnabled(true);
                        referralCodeInput.setEnabled(true);
                        AppUtils.showConfirmationDialogNoFinish(RegistrationActivity.this, getResources().getString(R.string.not_connected),
                                getResources().getString(R.string.please_go_to_settings_and_connect));

                    }
                }
            } catch(Exception ex) {
                // An exception while updating the views sets the shared flag. submitRegistration
                // clears it before the next registration.
                activationFailed = true;
                Log.v("Exception1111", ex.getMessage());
            }
        }
    }


}
