/*
 * Shows one stored owned device and releases it from the account in two server steps: a release
 * request, then a verification code the user types in. onCreate reads the device id from the
 * intent, loads that device's details from the local OwnedDevicesStore, fills the labels, starts a
 * looping busy animation and wires the release, confirmation and reset buttons. Each button starts
 * a ReleaseUserDeviceTask with this activity as its StatusCallback. onResult picks the step by
 * action name and then branches on the status code: it reveals the code step, deletes the local
 * record, or shows a dialog. deviceId and deviceInfo are set in onCreate and read later by the
 * callbacks and the retry dialogs.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.OwnedDevicesStore;
import com.telrilio.servercalls.ReleaseUserDeviceTask;
import com.telrilio.servercalls.StatusCallback;

import model.DeviceInfo;

import org.json.JSONObject;

public class UserProfileReleaseDevice extends AppCompatActivity implements StatusCallback {
    Button releaseButton,confirmationButton,resetButton;
    TextView displayText;
    LinearLayout releasePostStep,verificationCodeStep;
    EditText codeInput;
    /**
     * Loaded once in onCreate. After a successful release, its activeDevice value decides whether
     * the app resets to the tutorial or simply returns to the caller.
     */
    DeviceInfo deviceInfo;
    ImageView deviceImage,executingIndicator;
    /**
     * Starts as an empty string and stays that way if the intent has no "device_id" extra. It keys
     * the local store lookup, the local delete and every server request.
     */
    String deviceId="";
    /**
     * One callback serves both steps because each task is built with its action name. Within each
     * action branch the busy indicator shown by the button handler is hidden first. An action
     * matching neither name changes nothing.
     */
    @Override
    @SuppressLint("InflateParams")
    public void onResult(String action, int status, String jsonResponse)
    {
        if (action.equals(ReleaseUserDeviceTask.releaseDevicePostName)) {
            try {

                executingIndicator.setVisibility(View.GONE);

                // A 200 with a non-empty body is parsed as JSON. A "Failed" status shows the
                // server's msg text, and any other status value opens the code step. An empty
                // body, or a missing or null status, leaves the screen as it is apart from the
                // hidden indicator.
                if(status==200){
                    if(!jsonResponse.equals("")) {
                        JSONObject root = new JSONObject(jsonResponse);

                        if (!root.isNull("status")) {
                            if (root.getString("status").equals("Failed")) {

                                AppUtils.showPurchaseConfirmation(this, "Failed", root.getString("msg"));
                            } else {


                                //code submission step
                                releasePostStep.setVisibility(View.VISIBLE);
                                // Both sections stay visible. The release button is disabled so a
                                // second request can't be sent until reset re-enables it.
                                verificationCodeStep.setVisibility(View.VISIBLE);

                                releaseButton.setEnabled(false);


                                // Focus is requested now and again after 100 ms, together with the
                                // keyboard. This gives the newly shown code section time to be
                                // laid out before showSoftInput is asked to open the keyboard for
                                // it.
                                codeInput.requestFocus();
                                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                codeInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        codeInput.requestFocus();
                                        imm.showSoftInput(codeInput, 0);
                                    }
                                }, 100);

                            }
                        }
                    }
                }
                else if(status==401 )
                {
                    // 401 from the release request goes to the registration redirect dialog.
                    AppUtils.showRegistrationRedirectDialog(UserProfileReleaseDevice.this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }


                else if(status==203 )
                {
                    // 203 sends the app back to the splash screen.
                    AppUtils.restartToSplash(UserProfileReleaseDevice.this);
                }

                else if(status==105 )
                {
                    // 105 is handled as a connection failure. Its dialog can resend the release
                    // request for the same deviceId.
                    showRequestRetryDialog(UserProfileReleaseDevice.this,getResources().getString(R.string.Connection_failure_title),getResources().getString(R.string.Connection_failure_subtitle));


                }



                else if(status==400 || status==500 )
                {
                    // 400 and 500 are both reported as a server issue here, and the activity stays
                    // open.
                    AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));


                }
                else if(status==417 )
                {
                    // 417 first returns the screen to the release step through the reset button's
                    // own handler. That handler checks the network again, so when offline it shows
                    // the Wi-Fi dialog instead. The registration failure dialog is then shown.
                    resetButton.performClick();

                    AppUtils.showPurchaseConfirmation(this,getResources().getString(R.string.register_failure),getResources().getString(R.string.register_failure_description));
                }





                else

                {
                    // Any status not matched above is reported as having no connection.
                    AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            } catch (Exception e) {
                // JSON parsing errors and dialog errors are only logged. The indicator has already
                // been hidden by then.
                Log.v("Exception", e.getMessage());
            }

        }
        else if (action.equals(ReleaseUserDeviceTask.releaseDeviceCodeName))
        {
            try {
                executingIndicator.setVisibility(View.GONE);

                if(status==200){
                    if(!jsonResponse.equals("")) {
                        JSONObject root = new JSONObject(jsonResponse);

                        if (!root.isNull("status")) {
                            // Any status other than "Failed" counts as success. A "Failed" status
                            // here shows no message.
                            if ((!root.getString("status").equals("Failed"))){

                                // The local record is deleted as soon as the server accepts the
                                // code, before the dialog appears. It stays deleted even if the
                                // user never taps okay.
                                OwnedDevicesStore ownedDevicesStore=new OwnedDevicesStore(this);
                                ownedDevicesStore.open();
                                ownedDevicesStore.deleteOwnedDevice(deviceId);
                                ownedDevicesStore.close();

                                //init the alert dialog with a constructor
                                final AlertDialog.Builder alert = new AlertDialog.Builder(this);

                                //get the confirmation layout by inflating it.
                                View mView = getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);

                                //set the view of the alert dialog with the inflated layout
                                alert.setView(mView);

                                //create the alert dialog with the alert dialog builder instance
                                final AlertDialog alertWeek = alert.create();
                                // The dialog is shown before its texts are set. The views belong
                                // to the inflated mView, so setting them afterwards still updates
                                // the visible dialog.
                                alertWeek.show();





                                TextView titleTextView=(TextView)mView.findViewById(R.id.icon_type_description);
                                TextView nameTextView=(TextView)mView.findViewById(R.id.name);
                                Button cancelButton=(Button)mView.findViewById(R.id.cancel);
                                Button okayButton=(Button)mView.findViewById(R.id.confirmed);
                                // Only the okay button stays visible, so the dialog has one way
                                // forward.
                                cancelButton.setVisibility(View.GONE);
                                okayButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertWeek.dismiss();
                                        // If the released device was marked active ("1"), the
                                        // app's saved state is wiped and the user restarts at the
                                        // tutorial. Otherwise the caller gets a result.
                                        if(deviceInfo.activeDevice.equals("1")){
                                            // keep only the language setting and mark the tutorial flag
                                            SharedPreferences preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                            // The language is read before the clear, because clear
                                            // would discard it.
                                            String language=preferences.getString(AppConfig.LANGUAGES_KEY,"");

                                            // The clear is committed synchronously in its own
                                            // edit. The tutorial flag "1" and the saved language
                                            // are then written back through a fresh editor, so
                                            // they are the only keys that survive.
                                            preferences.edit().clear().commit();
                                            SharedPreferences.Editor editor=preferences.edit();
                                            editor.putString(AppConfig.TUTORIAL_FLAG_KEY,"1");
                                            editor.putString(AppConfig.LANGUAGES_KEY,language);
                                            editor.commit();



                                            Intent intentNew = new Intent(UserProfileReleaseDevice.this, Tutorial.class);
                                            // NEW_TASK together with CLEAR_TASK removes every
                                            // existing activity in the task, so Back can't return
                                            // to screens from before the release.
                                            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intentNew);

                                            finish();
                                        }
                                        else
                                        {
                                            // Result code 200 with the original intent tells the
                                            // calling screen that the release succeeded.
                                            Intent returnIntent = getIntent();
                                            setResult(200, returnIntent);
                                            finish();
                                        }


                                        // finish() only schedules the close, so this line still
                                        // runs for both branches. It re-enables the button on an
                                        // activity that is already finishing.
                                        releaseButton.setEnabled(true);



                                    }
                                });

                                titleTextView.setText(getResources().getString(R.string.Success));
                                nameTextView.setText(getResources().getString(R.string.release_success));



                            }

                        }
                    }
                }
                else if(status==401 )
                {
                    // 401 during code submission gets the same redirect as in the release step.
                    AppUtils.showRegistrationRedirectDialog(UserProfileReleaseDevice.this,getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));
                }

                else if(status==105 )
                {
                    // The retry from this dialog resends the code currently in codeInput, with the
                    // same deviceId.
                    showVerificationRetryDialog(UserProfileReleaseDevice.this,getResources().getString(R.string.Connection_failure_title),getResources().getString(R.string.Connection_failure_subtitle));

                }

                else if(status==500 )
                {
                    // In this step only 500 is a server issue. 400 is handled below as a wrong
                    // code.
                    AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));


                }
                else if(status==400 )
                {

                    // A wrong code clears the field so the user can type a new one. The code
                    // section stays open.
                    AppUtils.showPurchaseConfirmation(this,getResources().getString(R.string.wrong_code),getResources().getString(R.string.Error_Subtitle));
                    codeInput.setText("");

                }

                else

                {
                    // Any other status is again reported as no connection.
                    AppUtils.showConfirmationDialogNoFinish(this,getResources().getString(R.string.not_connected),getResources().getString(R.string.please_go_to_settings_and_connect));
                }

            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    /**
     * Retry dialog for a failed code submission, built from the server_issue_retry layout. The
     * button with id "confirmed" acts as cancel and finishes the given activity. Retry dismisses
     * the dialog and resends deviceId with the current input, without showing the busy indicator
     * again.
     */
    @SuppressLint("InflateParams")
    public void showVerificationRetryDialog(final Activity activity, final String title, final String message) {

        // alert dialog builder
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        //get the retry layout by inflating it.
        View mView = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);

        //set the view of the alert dialog with the inflated layout
        alert.setView(mView);

        //create the alert dialog with the alert dialog builder instance
        final AlertDialog alertWeek = alert.create();
        alertWeek.show();

        // The back key can cancel the dialog, but touches outside it can't. Cancelling with back
        // closes the dialog only and keeps the activity open.
        alertWeek.setCancelable(true);
        alertWeek.setCanceledOnTouchOutside(false);

        TextView titleTextView=(TextView)mView.findViewById(R.id.icon_type_description);
        TextView nameTextView=(TextView)mView.findViewById(R.id.name);
        Button cancelButton=(Button)mView.findViewById(R.id.confirmed);
        Button retryButton=(Button)mView.findViewById(R.id.retry);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertWeek.dismiss();

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWeek.dismiss();

                ReleaseUserDeviceTask releaseUserDeviceTask = new ReleaseUserDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseUserDeviceTask.releaseDeviceCodeName);
                // Uses codeInput's text at the moment of the tap, so any edit made after the
                // failure is what gets sent.
                releaseUserDeviceTask.execute(deviceId,codeInput.getText().toString());

            }
        });

        titleTextView.setText(title+"");
        nameTextView.setText(message+"");

    }


    /**
     * Retry dialog for a failed release request. It matches the verification dialog except that
     * retry resends the release action with only deviceId.
     */
    @SuppressLint("InflateParams")
    public void showRequestRetryDialog(final Activity activity, final String title, final String message) {

        // alert dialog builder
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        //get the retry layout by inflating it.
        View mView = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);

        //set the view of the alert dialog with the inflated layout
        alert.setView(mView);

        //create the alert dialog with the alert dialog builder instance
        final AlertDialog alertWeek = alert.create();
        alertWeek.show();

        // Back closes only the dialog. The "confirmed" button also finishes the activity.
        alertWeek.setCancelable(true);
        alertWeek.setCanceledOnTouchOutside(false);

        TextView titleTextView=(TextView)mView.findViewById(R.id.icon_type_description);
        TextView nameTextView=(TextView)mView.findViewById(R.id.name);
        Button cancelButton=(Button)mView.findViewById(R.id.confirmed);
        Button retryButton=(Button)mView.findViewById(R.id.retry);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertWeek.dismiss();

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWeek.dismiss();

                ReleaseUserDeviceTask releaseUserDeviceTask = new ReleaseUserDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseUserDeviceTask.releaseDevicePostName);
                releaseUserDeviceTask.execute(deviceId);

            }
        });

        titleTextView.setText(title+"");
        nameTextView.setText(message+"");

    }




    /**
     * The order matters: the views must be bound before the animation is attached and before the
     * listeners, which use them, are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_settings_release_device_new);
        Bundle data = getIntent().getExtras();
        // Without the extra, deviceId stays empty and that empty key is used for the lookup below.
        if (data!= null && data.containsKey("device_id")) {
            deviceId=data.getString("device_id");
            Log.v("device_id",deviceId);
        }
        String title=getResources().getString(R.string.release_devices);

        releasePostStep=(LinearLayout)findViewById(R.id.release_post_step);
        verificationCodeStep=(LinearLayout)findViewById(R.id.verification_code_step);
        TextView deviceTypeValueTextView=(TextView)findViewById(R.id.device_id_label);
        TextView deviceModelValueTextView=(TextView)findViewById(R.id.device_type_label);
        TextView osNameValueTextView=(TextView)findViewById(R.id.device_os_label);
        TextView osVersionValueTextView=(TextView)findViewById(R.id.device_os_version_label);
        TextView appVersionValueTextView=(TextView)findViewById(R.id.device_app_version_label);
        TextView statusValueTextView=(TextView)findViewById(R.id.device_status_label);
        deviceImage=(ImageView)findViewById(R.id.device_image);
        confirmationButton=(Button)findViewById(R.id.confirmation_button);
        resetButton=(Button)findViewById(R.id.reset_button);


        releaseButton=(Button)findViewById(R.id.release_button);
        codeInput=(EditText)findViewById(R.id.code);

        executingIndicator=(ImageView)findViewById(R.id.executing);
        // Raised above its siblings so the busy animation draws over the form while a request
        // runs.
        executingIndicator.bringToFront();


        // Builds a looping animation of 14 frames at 200 ms each, so one cycle takes 2.8 s. If any
        // resource is not a BitmapDrawable, the cast throws and the exception is caught and
        // logged. The indicator then has no animation, but the rest of onCreate still runs.
        try {

            BitmapDrawable fA=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b1);
            BitmapDrawable fB=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b2);
            BitmapDrawable fC=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b3);
            BitmapDrawable fD=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b4);

            BitmapDrawable fE=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b5);
            BitmapDrawable fF=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b6);
            BitmapDrawable fG=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b7);
            BitmapDrawable fH=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b8);

            BitmapDrawable fI=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b9);
            BitmapDrawable fJ=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b10);
            BitmapDrawable fK=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b11);
            BitmapDrawable fL=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b12);

            BitmapDrawable fM=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b13);
            BitmapDrawable fN=(BitmapDrawable)ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.b14);






            AnimationDrawable mainAnimationDrawable=new AnimationDrawable();

            mainAnimationDrawable.addFrame(fA,200);
            mainAnimationDrawable.addFrame(fB,200);
            mainAnimationDrawable.addFrame(fC,200);
            mainAnimationDrawable.addFrame(fD,200);

            mainAnimationDrawable.addFrame(fE,200);
            mainAnimationDrawable.addFrame(fF,200);
            mainAnimationDrawable.addFrame(fG,200);
            mainAnimationDrawable.addFrame(fH,200);

            mainAnimationDrawable.addFrame(fI,200);
            mainAnimationDrawable.addFrame(fJ,200);
            mainAnimationDrawable.addFrame(fK,200);
            mainAnimationDrawable.addFrame(fL,200);

            mainAnimationDrawable.addFrame(fM,200);
            mainAnimationDrawable.addFrame(fN,200);

            mainAnimationDrawable.setOneShot(false);
            // The animation runs from now on. Whether it is seen depends only on the indicator's
            // visibility, which the button handlers and onResult toggle.
            executingIndicator.setBackground(mainAnimationDrawable);
            mainAnimationDrawable.start();



        } catch (Exception ex) {

            Log.e("Error: Anim",ex.getMessage());

        }

        //region toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);




        displayText = (TextView) toolbar.findViewById(R.id.toolbar_title);


        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only the custom toolbar_title TextView shows the
        // screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        displayText.setText(title);



        toolbar.setNavigationIcon(ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Closes the keyboard before leaving. If onBackPressed throws, finish() is called
                // as a fallback.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);


                try{onBackPressed();}catch(Exception e)
                {finish();
                    Log.v("Toolbar EX",""+e.getMessage());}




            }

        });
        //endregion




        Log.v("device_id outside if",deviceId);
        // The store is opened, read once and closed again. The returned DeviceInfo fields are used
        // directly below.
        OwnedDevicesStore ownedDevicesStore=new OwnedDevicesStore(this);
        ownedDevicesStore.open();
        deviceInfo=ownedDevicesStore.getOwnedDevice(deviceId);
        ownedDevicesStore.close();

        // Every value is padded with one space on each side.
        deviceTypeValueTextView.setText(" "+deviceInfo.deviceId+" ");
        deviceModelValueTextView.setText(" "+deviceInfo.deviceType+" ");
        osNameValueTextView.setText(" "+ deviceInfo.deviceOs+" ");
        osVersionValueTextView.setText(" "+ deviceInfo.deviceOsVersion+" ");
        appVersionValueTextView.setText(" "+ deviceInfo.deviceAppVersion+" ");

        // "1" is shown as Active, and any other value as Inactive.
        if(deviceInfo.activeDevice.equals("1"))
        {
            statusValueTextView.setText(" " +getResources().getString(R.string.Active) +" ");
        }
        else
        {
            statusValueTextView.setText(" " +getResources().getString(R.string.Inactive) +" ");
        }
        // The image depends on the device type, and for "Mobile" also on the OS, compared
        // case-insensitively. Any other combination keeps the image set by the layout.
        if(deviceInfo.deviceType.equals("STB"))
        {
            deviceImage.setImageDrawable(ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.stb));
        }
        else if(deviceInfo.deviceType.equals("Mobile"))
        {
            if(deviceInfo.deviceOs.toLowerCase().equals("android"))
            {
                deviceImage.setImageDrawable(ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.android));

            }
            else if(deviceInfo.deviceOs.toLowerCase().equals("ios"))
            {
                deviceImage.setImageDrawable(ContextCompat.getDrawable(UserProfileReleaseDevice.this,R.drawable.ihpone));

            }
        }



        // With a network connection, reset returns the screen to the release step: the code
        // section is hidden, the keyboard is closed and the release button is re-enabled. Any
        // typed code is kept. Offline, the Wi-Fi dialog appears and the screen stays as it is.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean isNetworkActive =AppUtils.isNetworkConnected(UserProfileReleaseDevice.this);

                if(isNetworkActive){
                    releasePostStep.setVisibility(View.VISIBLE);
                    verificationCodeStep.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                    releaseButton.setEnabled(true);



                }
                else
                {
                    AppUtils.showWifiFirstAccessDialog(UserProfileReleaseDevice.this);
                }

            }
        });


        // With a network connection, shows the busy indicator and sends the release request for
        // deviceId. onResult hides the indicator again.
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean isNetworkActive =AppUtils.isNetworkConnected(UserProfileReleaseDevice.this);

                if(isNetworkActive){
                    executingIndicator.setVisibility(View.VISIBLE);
                    ReleaseUserDeviceTask releaseUserDeviceTask = new ReleaseUserDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseUserDeviceTask.releaseDevicePostName);
                    releaseUserDeviceTask.execute(deviceId);}

                else
                {
                    AppUtils.showWifiFirstAccessDialog(UserProfileReleaseDevice.this);
                }

            }
        });
        // The network is checked first, then the code. An empty code only marks the field as
        // required and focuses it, so no request is sent.
        confirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean isNetworkActive =AppUtils.isNetworkConnected(UserProfileReleaseDevice.this);

                if(isNetworkActive){
                    String code=codeInput.getText().toString();
                if(!code.equals("")) {

                    executingIndicator.setVisibility(View.VISIBLE);
                    ReleaseUserDeviceTask releaseUserDeviceTask = new ReleaseUserDeviceTask(UserProfileReleaseDevice.this, UserProfileReleaseDevice.this, ReleaseUserDeviceTask.releaseDeviceCodeName);
                    releaseUserDeviceTask.execute(deviceId,code);}

                else
                {
                    codeInput.setError(getResources().getString(R.string.required_field));
                    codeInput.requestFocus();
                }}

                else
                {
                    AppUtils.showWifiFirstAccessDialog(UserProfileReleaseDevice.this);
                }


            }
        });




    }

    /**
     * Closes the keyboard as the activity is destroyed. Any exception is logged so that
     * super.onDestroy() still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

        }catch (Exception e)
        {
            Log.e("UnRegisterReceiver Error"," "+e.getMessage());
        }

        super.onDestroy();
    }

    /**
     * onStart and onStop only call the superclass. All setup happens in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
