/*
 * Screen for linking another device. It shows this account's stored link code with a share action,
 * and lets the user enter a code from another device and send it to the server. The confirm button
 * checks connectivity and a non-empty entry, then runs LinkUserDeviceTask. onResult receives the
 * request name and a status code and maps each status to navigation or a dialog; success restarts
 * at the splash screen in a fresh task.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.telrilio.servercalls.LinkUserDeviceTask;
import com.telrilio.servercalls.StatusCallback;

public class LinkDeviceActivity extends AppCompatActivity implements StatusCallback {

    SharedPreferences prefs;
    TextView titleView;
    TextView descriptionText;
    TextView codeLabel;
    TextView codeNumberText;
    ImageView shareImage;
    EditText codeInput;
    Button confirmButton;
    String enteredCode;

    LinearLayout linkContainer;

    // Text Views
    static TextView [] textViews;

    int pendingCount = 0;

    /**
     * Only results whose identifier equals the link task's request name are handled; any other
     * identifier is ignored.
     */
    @Override
    public void onResult(String requestIdentifier, int responseCode, String homeContent) {
        if (requestIdentifier.equals(LinkUserDeviceTask.requestName)) {

            try {
                // Verify if session was implemented
                if (responseCode == 200) {
                    // 200 means the link succeeded. NEW_TASK with CLEAR_TASK removes the existing
                    // activities of the task, so back from the splash screen cannot return here.
                    Log.v("onTaskCompleted Success", "status: " + responseCode);
                    Intent intent = new Intent(this, SplashScreenActivity.class);
                    // set the new task and clear flags
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                // Validate Responses
                else if (responseCode == 401) {
                    // 401 shows the unauthorized message through AppUtils; the entered code is
                    // left in the field.
                    AppUtils.showRegistrationRedirectDialog(this,
                            getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access)
                    );
                }
                // Server Error
                else if (responseCode == 500) {
                    // 500 shows the try-again-later message and keeps the entered code for a
                    // retry.
                    AppUtils.showConfirmationDialogNoFinish(this,
                            getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later)
                    );
                }
                // incorrect user id Error
                else if (responseCode == 203) {

                    // 203 hands off to AppUtils to restart at the splash screen.
                    AppUtils.restartToSplash(this);
                }
                // no such code Error
                else if (responseCode == 400) {
                    // 400 and 406 show their own messages and clear the input so a new code must
                    // be typed; for example, a mistyped code returning 400 empties the field.
                    AppUtils.showPurchaseConfirmation(this,
                            getResources().getString(R.string.wrong_code),
                            getResources().getString(R.string.Error_Subtitle)
                    );

                    // Clear edit text
                    codeInput.setText("");
                }
                // exceeded device limit Error
                else if (responseCode == 406) {
                    AppUtils.showPurchaseConfirmation(this,
                            getResources().getString(R.string.exceided_device),
                            getResources().getString(R.string.exceided_device_subtitle)
                    );

                    // Clear edit text
                    codeInput.setText("");
                } else {
                    // Any status not listed above shows the not-connected message.
                    AppUtils.showConfirmationDialogNoFinish(this,
                            getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect)
                    );
                }

            } catch (Exception ex) {
                // Exceptions from the dialogs or navigation are only logged; the screen stays as
                // it was.
                Log.v("Exception", ex.getMessage());
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkdevice);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // ToolbarTitle
        titleView = toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        String videotitle = getResources().getString(R.string.link_a_device);
        titleView.setText(videotitle);

        // Set back button as navigation button within the toolbar.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        // If onBackPressed throws, finish closes the screen instead.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception ex) {
                    finish();
                    Log.v("Toolbar EX", "" + ex.getMessage());
                }
            }
        });


        // global components
        shareImage = (ImageView)findViewById(R.id.share);
        codeLabel = (TextView)findViewById(R.id.linkcode);
        descriptionText = (TextView)findViewById(R.id.description);
        codeInput = (EditText)findViewById(R.id.code);

        confirmButton=(Button)findViewById(R.id.confirm);

        codeNumberText = (TextView)findViewById(R.id.codenumber);

        // device details
        prefs = getSharedPreferences(
                AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        // Empty when no link code is stored; the label then shows the code string and a space with
        // nothing after it.
        String linkCode = prefs.getString("link_code", "");

        codeLabel.setText(getResources().getString(R.string.link_other_devices));

        // Set the text
        descriptionText.setText(getResources().getString(R.string.link_device_sub));

        codeNumberText.setText(getResources().getString(R.string.code)+" "+linkCode);


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read at tap time and not trimmed, so input made only of spaces counts as
                // non-empty and is sent as typed.
                enteredCode = codeInput.getText().toString();

                // Check for Internet connection
                if (AppUtils.isNetworkConnected(LinkDeviceActivity.this)) {

                    // Check if there is text
                    if (!enteredCode.equals("")) {

                        // Runs only when online and the field is non-empty. This activity fills
                        // both constructor arguments and is the StatusCallback whose onResult
                        // checks this task's request name.
                        new LinkUserDeviceTask(LinkDeviceActivity.this, LinkDeviceActivity.this).execute(enteredCode);
                    } else {
                        // Empty input shows an inline error and moves focus to the field instead
                        // of sending anything.
                        codeInput.setError(getResources().getString(R.string.required_field));
                        codeInput.requestFocus();
                    }

                } else {
                    // Offline: nothing is sent and the Wi-Fi prompt is shown.
                    AppUtils.showWifiFirstAccessDialog(LinkDeviceActivity.this);
                }
            }
        });




        // linkCode is captured once in onCreate, so the shared text is the code as stored when the
        // screen opened.
        shareImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Get the code to be shared
                String code = ""+linkCode;

                // A plain-text ACTION_SEND through a chooser lets the user pick any app that
                // accepts text; the subject extra is used only by apps that read it.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT,
                        "Subject Here");
                i.putExtra(Intent.EXTRA_TEXT, code);
                startActivity(Intent.createChooser(i,
                        "Share the code using the installed apps: "));
            }
        });

    }

    /**
     * onStart and onStop only delegate to the superclass.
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
