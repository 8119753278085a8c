/*
 * Plays a muted, looping background video with an animated dots indicator during startup, then
 * decides which screen comes next. onCreate first passes any incoming data Uri to
 * AppUtils.handleDeepLink and stops there if that call succeeds. Otherwise it clears notifications
 * and reads the saved token and server URL from the shared preferences. It then shows an offline
 * dialog, opens RegistrationActivity, or starts an InitializeAppTask with the server URL. onResult
 * branches on the returned status code and the "is_update" preference to open MainActivity, show
 * an update, registration or server dialog, and each retry button starts a new task.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.DotsProgressBar;
import com.telrilio.servercalls.InitializeAppTask;
import com.telrilio.servercalls.StatusCallback;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity implements StatusCallback {
    /**
     * Only the task started from onCreate is kept here, so onBackPressed can cancel it.
     */
    InitializeAppTask retryTask;
    VideoView videoView;
    Boolean isLaunched = false;
    ImageView logoImage;
    /**
     * Read from the AppConfig.LANGUAGES_KEY preference in onCreate and passed to every
     * InitializeAppTask, including those started by retry buttons.
     */
    String serverUrl;

    DotsProgressBar dotsProgressBar ;
    /**
     * Assigned in onCreate before any task is started; onResult reads it, so a result is expected
     * only after onCreate has reached that point.
     */
    SharedPreferences prefs ;

    @SuppressLint("InflateParams")
    public void showConnectionRetryDialog(final Activity activity, String title, String description) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);
        dialog.setView(dialogLayout);

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // The back key can cancel the dialog, but a touch outside it cannot.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView typeDesc = dialogLayout.findViewById(R.id.icon_type_description);
        TextView titleTextView = dialogLayout.findViewById(R.id.name);

        // The confirmed button closes the whole activity passed in, not just the dialog.
        Button skipButton = dialogLayout.findViewById(R.id.confirmed);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertDialog.dismiss();
            }
        });

        Button retryButton = dialogLayout.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                // The new task is given this activity as its StatusCallback, so its outcome is
                // handled again by onResult.
                new InitializeAppTask(SplashScreenActivity.this,SplashScreenActivity.this).execute(serverUrl);
            }
        });
        // Prefixing "" turns a null title into the text "null" instead of throwing.
        typeDesc.setText("" + title);
        titleTextView.setText("" + description);
    }

    boolean isDialogShown = false;
    @SuppressLint("InflateParams")
    public void showForcedUpdateDialog(final Activity activity, String title, String description) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.forced_update_layout, null);
        dialog.setView(dialogLayout);

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView typeDesc = dialogLayout.findViewById(R.id.icon_type_description);
        typeDesc.setText("2131821171");
        TextView titleTextView = dialogLayout.findViewById(R.id.name);
        titleTextView.setText("2131820969");

        Button updateButton = dialogLayout.findViewById(R.id.confirmed);
        // The button label is replaced with the update string from resources.
        updateButton.setText(getResources().getString(R.string.update));



        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                    // finish only marks the activity to close, so the playback stop and
                    // startActivity below still run on this instance.
                    finish();

                    // Playback is stopped and its URI cleared so the video does not keep running
                    // while the browser or installer opens.
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        videoView.setVideoURI(null);
                    }

                    String downloadUrl = AppConfig.APK_DOWNLOAD_URL;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(downloadUrl));
                    startActivity(i);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e("ActivityNotFoundException", anfe.getMessage() + "");

                } catch (Exception e) {
                    Log.e("Exception", e.getMessage() + "");


                }
            }
        });


        // These texts replace the ones set on the same views above, so title and description are
        // what the dialog finally shows.
        typeDesc.setText("" + title);
        titleTextView.setText("" + description);
    }

    boolean isFirstLaunch = true;
    @SuppressLint("InflateParams")
    public void showOptionalUpdateDialog(final Activity activity, String title, String description) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.optional_update_available_layout, null);
        dialog.setView(dialogLayout);

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView typeDesc = dialogLayout.findViewById(R.id.icon_type_description);
        TextView titleTextView = dialogLayout.findViewById(R.id.name);

        Button updateButton = dialogLayout.findViewById(R.id.confirmed);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    {

                        alertDialog.dismiss();
                        finish();

                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                            videoView.setVideoURI(null);
                        }

                        String downloadUrl = AppConfig.APK_DOWNLOAD_URL;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(downloadUrl));
                        startActivity(i);
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e("ActivityNotFoundException", anfe.getMessage() + "");

                } catch (Exception e) {
                    Log.e("Exception", e.getMessage() + "");


                }

            }
        });

        Button skipButton = dialogLayout.findViewById(R.id.skip);
        // Skipping opens MainActivity without FLAG_ACTIVITY_CLEAR_TOP, unlike the "0" path in
        // onResult.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    {
                        alertDialog.dismiss();
                        finish();

                        Intent mainIntent;

                        mainIntent = new Intent(SplashScreenActivity.this,MainActivity.class);

                        startActivity(mainIntent);

                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                            videoView.setVideoURI(null);
                        }
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e("ActivityNotFoundException", anfe.getMessage() + "");

                } catch (Exception e) {
                    Log.e("Exception", e.getMessage() + "");


                }

            }
        });

        typeDesc.setText("" + title);
        titleTextView.setText("" + description);

    }

    @Override
    public void onResult(String result, int errorCode, String responseString) {
        prefs.getString("auth", "");
        String isForcedUpdate = prefs.getString("is_update", "");

        try{
            switch (errorCode){
                case 200:
                    Log.v("status",""+errorCode);

                    if (isForcedUpdate.equals("0")) {
                        Log.v("status0",""+errorCode);

                        finish();

                        Intent mainIntent;

                        mainIntent = new Intent(SplashScreenActivity.this,MainActivity.class);
                        // If MainActivity is already in the task, the activities above it are
                        // cleared instead of a second copy being stacked.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);

                        if (videoView.isPlaying()) {
                            videoView.stopPlayback();
                            videoView.setVideoURI(null);
                        }

                    } else if (isForcedUpdate.equals("1")){
                        Log.v("status1",""+errorCode);

                        showForcedUpdateDialog(this, getResources().getString(R.string.update_available), getResources().getString(R.string.new_version_released));
                    }else if (isForcedUpdate.equals("2")){
                        Log.v("status2",""+errorCode);

                        showOptionalUpdateDialog(this, getResources().getString(R.string.update_available), getResources().getString(R.string.new_version_released));
                    }
                    break;
                // 204 and 401 share handling. The auth token is cleared and a registration
                // redirect is shown when responseString is empty or valid JSON.
                case 204:
                case 401:{

                    if (!responseString.equals("")) {

                        // throws if the response is not valid JSON
                        new JSONObject(responseString);
                    }

                    // commit writes synchronously, so the emptied token is stored before the
                    // registration dialog appears.
                    SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).edit();
                    editor.putString("auth", "");
                    editor.commit();
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),getResources().getString(R.string.unauthorized_access));

                    break;

                }
                // 400 and 500 show the same server-issue texts; 203 uses the data-bundle texts.
                case 400:{

                    showServerIssueDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    break;
                }


                case 500:{

                    showServerIssueDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    break;
                }

                case 203:{

                    showServerIssueDialog(this, getResources().getString(R.string.not_enough_data_bundle_title), getResources().getString(R.string.not_enough_data_bundle_title_subtitle));

                    break;
                }


                // Only 105 uses the connection-failure texts. The two dialogs have the same
                // buttons, so the retry behaviour is identical.
                case 105:

                    showConnectionRetryDialog(this, getResources().getString(R.string.Connection_failure_title), getResources().getString(R.string.Connection_failure_subtitle));

                    break;

                // Any other code, for example 403 or 0, is reported as not connected.
                default:
                    showServerIssueDialog(this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    break;
            }
        }catch (Exception e){
            Log.v("Exception",e.getMessage()+"");

        }
    }

    @SuppressLint("InflateParams")
    public void showServerIssueDialog(final Activity activity, String title, String description) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.server_issue_retry, null);
        dialog.setView(dialogLayout);

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView typeDesc = dialogLayout.findViewById(R.id.icon_type_description);
        TextView titleTextView = dialogLayout.findViewById(R.id.name);

        Button skipButton = dialogLayout.findViewById(R.id.confirmed);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                alertDialog.dismiss();
            }
        });

        Button retryButton = dialogLayout.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                new InitializeAppTask(SplashScreenActivity.this,SplashScreenActivity.this).execute(serverUrl);

            }
        });

        typeDesc.setText("" + title);
        titleTextView.setText("" + description);

    }

    @Override
    public void onBackPressed() {
        if (retryTask !=null){
            retryTask.cancel(true);
            retryTask = null;
        }
        super.onBackPressed();
    }



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);


        try {
            Intent intent = getIntent();
            intent.getAction();
            Uri data = intent.getData();
            // Any data Uri sends startup to deep-link handling and returns early, skipping the
            // video, the preferences and the server call. If handleDeepLink throws, normal startup
            // continues below.
            if (data != null) {
                try {
                    AppUtils.handleDeepLink(this);
                    return;
                } catch (Exception e){
                    Log.v("Deep link Ex", ""+ e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.v("Deep link Ex", ""+ e.getMessage());
        }
        try {
            final android.app.NotificationManager notificationManager = (android.app.NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears all notifications this app has posted.
            notificationManager.cancelAll();

            prefs = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
            String accessToken = prefs.getString("auth","");
            // Empty when the key was never saved; the task still receives that empty string.
            serverUrl = prefs.getString(AppConfig.LANGUAGES_KEY,"");

            videoView = findViewById(R.id.myvideo);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            // -- video is drawn 10% larger than the screen
            Double width = new Double(metrics.widthPixels * 1.1);
            Double height = new Double(metrics.heightPixels * 1.1);

            params.width = width.intValue();
            params.height = height.intValue();

            Log.v(" params.width",""+params.width);
            Log.v("params.height",""+params.height);
            params.leftMargin = 0;
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            mediaController.hide();
            // Passing null leaves the video without playback controls, so the MediaController
            // built above is never attached.
            videoView.setMediaController(null);
            videoView.setKeepScreenOn(true);
            videoView.setLayoutParams(params);
            // Loads the video from the app's raw resources through an android.resource URI built
            // from the package name.
            videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.backround_video);
            videoView.start();
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Mute the background video and loop it
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    mp.setLooping(true);
                }
            });

            logoImage = findViewById(R.id.LogoImage);

            dotsProgressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
            dotsProgressBar.setDotsCount(5);
            try {
                Handler handler = new Handler();
                // The dots start animating 1000 ms after this point, on the thread that created
                // the Handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dotsProgressBar.startProgress();
                    }
                }, 1000);
            }catch (Exception e){
                Log.e("Error: Anim",e.getMessage());
            }

            // When offline, a saved non-empty token leads to showWifiSecondAccessDialog; with no
            // token, showMobileDataDialog is shown.
            if (!AppUtils.isNetworkConnected(this)){
                if (!accessToken.equals("")) {
                    if (prefs.contains("auth")) {
                        AppUtils.showWifiSecondAccessDialog(this);
                    } else {
                        AppUtils.showMobileDataDialog(this);
                    }
                } else {


                    AppUtils.showMobileDataDialog(this);

                }
            } else if (AppConfig.STATUS_ON.equals("1")) {

                if (prefs.contains("phonenumb")) {
                    retryTask =  new InitializeAppTask(this,this);
                    retryTask.execute(serverUrl);
                } else {
                    startActivity(new Intent(this, RegistrationActivity.class));

                }

            } else {


                // For any other STATUS_ON value, the task starts without the phone-number check.
                retryTask =  new InitializeAppTask(this,this);
                retryTask.execute(serverUrl);

            }
        }catch (Exception e){
            Log.v("Splash Screen EX",""+e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopPlayback releases the player, which is why onResume has to set the path again.
        if(videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.setVideoURI(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.backround_video);
        videoView.start();
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Mute the background video and loop it
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0, 0);
                mp.setLooping(true);
            }
        });
    }

}
