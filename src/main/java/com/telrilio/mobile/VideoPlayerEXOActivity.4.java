package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrilio.RadioPlayer.MyService;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;

import model.ServiceInfo;
import model.ServiceItem;
import model.PackageItem;
import model.PackageTypeModel;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

/**
 * Full-screen ExoPlayer screen. The activity itself is the listener for player, renderer, source,
 * cast, swipe and server callbacks. It runs in one of two modes: an empty accessType fetches the
 * link through MediaLinkTask, and a non-empty accessType plays that URI directly with a countdown
 * overlay.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback,
        SwipeListener, StatusCallback,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener, PlayerForwardPreviousInterface {

    AlertDialog dialog2;

    ArrayList<PackageItem> entries = new ArrayList<>();
    SharedPreferences preferences;
    String language = "";
    String videoId = "";
    long elapsedSeconds;
    CountDownTimer durationTimer;

    SharedPreferences appPrefs;
    String serviceId = "";
    String userId = "";
    LinearLayout controlsLayout;
    ImageView connectionIcon;
    Button actionButton;
    String currentTitle;
    ArrayList<String[]> episodeRows = new ArrayList<>();
    boolean fetching = false;
    boolean autoPlay2 = false;
    String fallbackTitle = "";
    boolean enabled = false;
    private boolean needsSetup;
    boolean isTracking = false;
    boolean exiting = false;
    boolean isAutoPlaying = false;
    boolean controlsVisible = false;
    boolean autoPlay = true;
    String accessType = "";
    String serverName = "";
    ImageView hdIcon;
    FrameLayout adContainer;
    boolean isDialogShown = false;
    ArrayList<PackageTypeModel> packageVideos = new ArrayList<>();

    /**
     * Static, so one cookie store outlives activity instances. onCreate installs it as the
     * process-wide default only if it is not already the default.
     */
    private static final CookieManager cookieManager = new CookieManager();
    String pendingUrl;
    private Handler handler;
    ImageView sdIcon;
    private boolean isSourceLoaded;
    SimpleExoPlayerView playerView;

    RelativeLayout controlsContainer;
    LinearLayout titleLayout;
    private long resumePosition;


    Toast toast;
    CountDownTimer idleTimer;
    long elapsedSeconds2 = 0;

    ImageView bufferingView;
    AnimationDrawable loadingAnimation;


    ImageView batteryIcon;
    PowerManager powerManager;
    LinearLayout bottomBar;
    private DefaultTrackSelector trackSelector;
    CountDownTimer countDownTimer;
    ArrayList<ServiceItem> serverList;
    int playServicesStatus;
    TextView rateText, elapsedView, titleText, debugText;
    Button subtitleOffButton;
    ImageView ccSettingsButton;
    ServiceInfo userInfo;
    CommentAdapter channelAdapter;
    private DataSource.Factory dataSourceFactory;
    SimpleExoPlayer player;
    Uri videoUri;
    AlertDialog errorDialog;
    long previewDuration;
    MediaRouteButton castButton;
    String lastError = "";
    SwipeGestureDetector swipeDetector;
    Bundle savedState;
    String pendingTitle = "";


    /**
     * Any key press first hides the controller and the upper menu. The player view handles the key
     * as a media key only when the activity did not consume it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        playerView.hideController();
        controlsLayout.setVisibility(View.GONE);
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    /**
     * Result code 200 is set only while isTracking is true; otherwise the result is left as it
     * was.
     */
    @Override
    public void finish() {
        if (isTracking) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    /**
     * The toast and the error-retry timer are cancelled first so neither fires after the screen
     * starts closing. If the preview countdown is running, isDialogShown is set so the purchase
     * dialog is not opened later.
     */
    @Override
    public void onBackPressed() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        exiting = true;
        if (durationTimer != null) {
            isDialogShown = true;
            durationTimer.cancel();
            durationTimer = null;
        }
        // Any exception in this block, including a still-null userInfo, ends in the catch. That
        // path releases the player and finishes with result 1111.
        try {
            if (accessType.equals("")) {
                if (player != null) {
                    playerView.hideController();
                    controlsLayout.setVisibility(View.GONE);
                    // Only VOD content that is not a trailer records the play and closes with
                    // finish(). Ended or zero-position playback records "0" and "-1". Otherwise it
                    // records "1" and the current position in milliseconds.
                    if (userInfo.type.equals("vod") && !autoPlay2) {
                        if (player != null && player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                            recordVideoPlay(serviceId, videoId, "0", "-1");
                        } else if (player == null) {
                            super.onBackPressed();
                        } else if (player.getCurrentPosition() == 0) {
                            recordVideoPlay(serviceId, videoId, "0", "-1");
                        } else {
                            recordVideoPlay(serviceId, videoId, "1", "" + player.getCurrentPosition());
                        }
                        releasePlayer();
                        finish();
                    } else {
                        releasePlayer();
                        super.onBackPressed();
                    }
                } else {
                    releasePlayer();
                    super.onBackPressed();
                }

            } else if (!accessType.equals("")) {
                releasePlayer();
                super.onBackPressed();
            }
        } catch (Exception e) {
            releasePlayer();
            setResult(1111, getIntent());
            finish();

            // finish() does not destroy the activity at once, so this view can still be hidden
            // here.
            bufferingView.setVisibility(View.GONE);

        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo);


        // These flags are static, so they would keep values from an earlier player screen unless
        // cleared here.
        VideoPlayerEXOWatchSeries.dialogsRestored = false;
        VideoPlayerEXOWatchSeries.bitrateSet = false;
        VideoPlayerEXOWatchSeries.chromecastReady = false;
        VideoPlayerEXOWatchSeries.bitrateApplied = false;
        // MyService is stopped with the PlaybackStatus_STOPPED action before this player starts.
        Intent intent = new Intent(VideoPlayerEXOActivity.this, MyService.class);
        intent.setAction("PlaybackStatus_STOPPED");
        stopService(intent);

        preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        appPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        String isTest = appPrefs.getString(AppConfig.IS_TEST_KEY, "");
        // Capture is blocked only when the stored value is exactly "0". A missing key reads as ""
        // and leaves capture allowed.
        if (isTest.equals("0")) {

            // Disable screenshots and screen recording
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        }
        currentTitle = preferences.getString(AppConfig.VOD_PACKAGES_KEY, "");
        pendingTitle = preferences.getString(AppConfig.MOBILE_MONEY_KEY, "");

        VideoPlayerEXOWatchNow.castState2 = "0";


        dataSourceFactory = buildDataSourceFactory2(true);
        needsSetup = true;
        handler = new Handler();
        if (CookieHandler.getDefault() != VideoPlayerEXOActivity.cookieManager) {
            CookieHandler.setDefault(VideoPlayerEXOActivity.cookieManager);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // The launching intent must carry extras, because savedState is dereferenced immediately
        // below.
        savedState = getIntent().getExtras();

        if (savedState.containsKey("from_bundle")) {

            fallbackTitle = savedState.getString("from_bundle");

        }
        if (savedState.containsKey("ParentServiceID")) {

            lastError = savedState.getString("ParentServiceID");
            Log.v("ParentServiceID", lastError + "");

        }

        if (savedState.containsKey("serviceid")) {

            serviceId = savedState.getString("serviceid");

        }

        if (savedState.containsKey("videoid")) {

            videoId = savedState.getString("videoid");

        }

        if (savedState.containsKey("videoname")) {

            language = savedState.getString("videoname");

        }
        // Only the presence of isTrailer matters; its value is ignored. autoPlay2 then skips play
        // recording on back press.
        if (savedState.containsKey("isTrailer")) {

            autoPlay2 = true;

        }


        if (savedState.containsKey("pkg_usr_id_fk")) {

            userId = savedState.getString("pkg_usr_id_fk");

        }


        if (savedState != null) {
            // A non-empty preview_url switches the whole screen to the direct-URI mode.
            if (savedState.containsKey("preview_url")) {
                accessType = savedState.getString("preview_url");
            }
        }
        if (savedState != null) {
            if (savedState.containsKey("preview_duration")) {
                // This is kept as a string and parsed in onCreate with Float.parseFloat, then
                // truncated. For example, "90.7" becomes 90. When preview_url is set, a
                // non-numeric value throws NumberFormatException.
                serverName = savedState.getString("preview_duration");
            }
        }

        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOActivity.this);

        servicesPricesStore.open();
        // The price list is read synchronously, with the store opened and closed around the single
        // query.
        serverList = servicesPricesStore.getBasicServicePrices(serviceId);
        servicesPricesStore.close();

        bottomBar = (LinearLayout) findViewById(R.id.controls_root);

        hdIcon = (ImageView) findViewById(R.id.imageViewHD);
        sdIcon = (ImageView) findViewById(R.id.imageViewSD);
        debugText = (TextView) findViewById(R.id.debug_text_view);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView.ForwardNext = this;
        controlsLayout = (LinearLayout) findViewById(R.id.upsidemenu);
        ccSettingsButton = (ImageView) findViewById(R.id.cc_settings);
        titleLayout = (LinearLayout) findViewById(R.id.title_rate_linearlayout);
        titleText = (TextView) findViewById(R.id.title);
        rateText = (TextView) findViewById(R.id.rate);
        connectionIcon = (ImageView) findViewById(R.id.wifi);
        bufferingView = (ImageView) findViewById(R.id.executing);
        controlsContainer = (RelativeLayout) findViewById(R.id.skip_preview_channel);
        adContainer = (FrameLayout) findViewById(R.id.preview_framelayout);
        adContainer.setVisibility(View.GONE);
        elapsedView = (TextView) findViewById(R.id.duration_preview_channel_text);

        // The skip tap saves the position, reports the skip and stops the preview countdown. It
        // then hides the overlays and opens the purchase dialog only if one has not already been
        // shown.
        controlsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elapsedSeconds = 0;

                saveCurrentPosition();

                onPreviewSkipped(VideoPlayerEXOActivity.this);

                if (durationTimer != null) {
                    durationTimer.cancel();
                    durationTimer = null;
                }
                bufferingView.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);


                if (!isDialogShown) {

                    showPurchaseDialog(true);

                }


            }
        });

        if (!accessType.equals("")) {

            adContainer.setVisibility(View.VISIBLE);
            previewDuration = (long) Float.parseFloat(serverName);

            startCountdown(previewDuration);

        } else if (accessType.equals("")) {

            adContainer.setVisibility(View.GONE);

        }

        ccSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrackMenu();
            }
        });


        // There are 14 frames at 200 ms each, giving a 2.8 s loop that repeats because one-shot is
        // off. If any drawable fails to load or cast, this only logs, and the buffering view has
        // no animation.
        try {
            BitmapDrawable b1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
            BitmapDrawable b2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
            BitmapDrawable b3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
            BitmapDrawable b4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
            BitmapDrawable b5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
            BitmapDrawable b6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
            BitmapDrawable b7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
            BitmapDrawable b8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
            BitmapDrawable b9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
            BitmapDrawable b10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
            BitmapDrawable b11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
            BitmapDrawable b12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
            BitmapDrawable b13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
            BitmapDrawable b14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);
            loadingAnimation = new AnimationDrawable();
            loadingAnimation.addFrame(b1, 200);
            loadingAnimation.addFrame(b2, 200);
            loadingAnimation.addFrame(b3, 200);
            loadingAnimation.addFrame(b4, 200);
            loadingAnimation.addFrame(b5, 200);
            loadingAnimation.addFrame(b6, 200);
            loadingAnimation.addFrame(b7, 200);
            loadingAnimation.addFrame(b8, 200);
            loadingAnimation.addFrame(b9, 200);
            loadingAnimation.addFrame(b10, 200);
            loadingAnimation.addFrame(b11, 200);
            loadingAnimation.addFrame(b12, 200);
            loadingAnimation.addFrame(b13, 200);
            loadingAnimation.addFrame(b14, 200);
            loadingAnimation.setOneShot(false);
            bufferingView.setBackground(loadingAnimation);
            loadingAnimation.start();
        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());
        }

        // Hidden until buffering is reported.
        bufferingView.setVisibility(View.GONE);
        swipeDetector = new SwipeGestureDetector(this);
        playerView.setControllerVisibilityListener(this);
        // A negative timeout means the controller never hides by itself. The touch listener below
        // is what toggles it.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes to the swipe detector and flips the controller. Returning true
                // consumes the event, so the player view's own touch handling does not run.
                swipeDetector.onTouch(v, event);

                if (!controlsVisible) {
                    playerView.showController();

                } else {
                    playerView.hideController();

                }

                return true;
            }
        });


        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        setAppLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));

        batteryIcon = (ImageView) findViewById(R.id.battery);
        IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // This is registered here and unregistered in onDestroy.
        registerReceiver(batteryReceiver, intentfilter);


        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // Cast is wired up only when Play services is available. Any failure sets the status to
        // -1, so onDestroy skips removing cast listeners that were never added.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            try {
                castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                castButton.setVisibility(View.GONE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), castButton);
                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);

            } catch (Exception e) {
                playServicesStatus = -1;
            }
        }


        if (!AppUtils.isNetworkConnected(VideoPlayerEXOActivity.this)) {
            AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOActivity.this);
        }


        if (!AppUtils.isNetworkConnected(VideoPlayerEXOActivity.this)) {

            AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOActivity.this);

        } else {
            // Without a preview URL, the link is fetched asynchronously and the watch timer
            // starts. With one, the URI is played right away.
            if (accessType.equals("")) {
                new MediaLinkTask().execute("");
                startWatchTimer();

            } else if (!accessType.equals("")) {

                videoUri = Uri.parse(accessType);
                initializePlayer();

            }
        }
    }

    /**
     * Cast listeners are removed only if setup succeeded. unregisterReceiver throws if the
     * receiver is not registered; that is caught and logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy", "onDestroy");

        try {
            if (playServicesStatus == ConnectionResult.SUCCESS) {
                CastContext.getSharedInstance(this).removeCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
            }
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
    }

    /**
     * The player is released and marked for setup again. Only the intent is replaced here; the
     * extras are read in onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        needsSetup = true;
        setIntent(intent);
    }

    /**
     * Open dialogs are dismissed so none stay attached to the paused window.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("onPause", "onPause");
        if (dialog2 != null) {
            if (dialog2.isShowing()) {

                dialog2.dismiss();
            }
        }

        if (TrackSelectionHelper.dialog != null) {
            if (TrackSelectionHelper.dialog.isShowing()) {

                TrackSelectionHelper.dialog.dismiss();
            }
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {

                errorDialog.dismiss();
            }
        }
        if (countDownTimer != null) {

            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The position is saved and the player released only when both the player and userInfo
        // exist. Otherwise the player keeps running through the pause.
        if (player != null && userInfo != null) {

            saveCurrentPosition();
            releasePlayer();

        }
        // Stopping the preview countdown also resets its elapsed count to 0. A later start
        // therefore begins from zero.
        if (durationTimer != null) {
            adContainer.setVisibility(View.GONE);
            elapsedSeconds = 0;
            durationTimer.cancel();
            durationTimer = null;
        }
        if (idleTimer != null) {

            elapsedSeconds2 = 0;
            idleTimer.cancel();
            idleTimer = null;
        }
    }


    // ExoPlayer.EventListener implementation

    @Override
    public void onPlayerError(ExoPlaybackException e) {

        // Only decoder-initialization failures produce a message. Every error, with or without a
        // toast, still schedules onPlayerErrorTimeout.
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoderName means no decoder could be chosen, so the cause picks the
                // message. A query failure gives one message, a required secure decoder gives
                // another, and otherwise no decoder exists for the MIME type.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    // A decoder was found by name but could not be created.
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        isSourceLoaded = true;
        isBehindLiveWindow(e);
        // This is a one-shot 3 s delay; the 1 s ticks do nothing. The timer is kept in
        // countDownTimer so that onBackPressed and onPause can cancel it before it fires.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                onPlayerErrorTimeout(VideoPlayerEXOActivity.this);
            }
        }.start();
    }
}
