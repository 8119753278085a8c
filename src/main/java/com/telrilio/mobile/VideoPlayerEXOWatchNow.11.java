package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrilio.RadioPlayer.MyService;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.classes.ProgressWheel;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.mobile.home.adapters.BundleListAdapter;
import com.telrilio.mobile.home.adapters.ChannelListAdapter;
import com.telrilio.mobile.home.adapters.ChannelListAdapter2;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import model.Channel;
import model.EpgEntry;
import model.ServiceItem;
import model.VodItem;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Player screen for a single service or bundle. It runs in one of two modes, chosen once in
 * onCreate from the "preview_url" extra. When that extra is non-empty, the screen shows a timed
 * preview with channel navigation, chat and side menus hidden. When it is empty, the screen shows
 * the normal channel list with watch timing.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    public static DisplayImageOptions imageLoaderOptions;
    /**
     * Kept static so that every instance of this activity compares against the same object.
     * Because of that, the process-wide CookieHandler is only replaced when it isn't already this
     * manager.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Static, so it is shared with other code that reads or writes it. Channel switches clear it
     * before starting a new stream.
     */
    public static boolean castPending;
    long previewDuration;
    RelativeLayout playerContainer;
    long elapsedSeconds;
    ArrayAdapter<Channel> channelAdapter;
    int playerHeight;
    CountDownTimer controlsTimer;
    ArrayAdapter<Channel> channelListAdapter;
    View blackView;
    ImageView rotateButton;
    TextView titleText;
    LinearLayout bottomLayout3;
    AlertDialog dialog;
    TextView bufferingText2;
    AnimationDrawable loadingAnimation;
    ImageView bufferingView;
    ChannelListAdapter2 adapter2;
    private int mediaIndex;
    CountDownTimer hideTimer;
    LinearLayout bottomLayout;
    CountDownTimer seekTimer;
    ImageView thumbnailView;
    ImageView castIconView;
    SimpleExoPlayerView playerView;
    ImageView radioIcon;
    private boolean playWhenReady;
    SimpleExoPlayer exoPlayer;
    Button positiveButton;
    private Handler mainHandler;
    Button negativeButton;
    private DataSource.Factory dataSourceFactory;
    TextView titleText2;
    SharedPreferences preferences;
    LinearLayout controlsLayout;
    TextView positionText;
    LinearLayout castLayout;
    private Locale locale;
    public Format videoFormat;
    MediaRouteButton mediaRouteButton;
    ImageView backIcon;
    ArrayList<Channel> channels;
    Toast toast;
    ImageView fullscreenIcon2;
    Toast toast2;
    TextView channelInput;
    ImageView batteryIcon;
    LinearLayout controlsLayout2;
    RelativeLayout chatPreviewLayout;
    int playServicesStatus;
    private TextView debugText;
    ListView episodeList;
    BundleListAdapter bundleAdapter;
    ImageButton previousButton;
    ImageButton nextButton;
    ImageView bufferingBadge;
    ImageButton fullscreenButton;
    ImageButton replayButton;
    ImageView fullscreenIcon;
    ImageButton castButton;
    ProgressWheel progressCounter;
    SwipeGestureDetector swipeListener;
    Button reconnectButton;
    LinearLayout infoLayout;
    EditText messageInput;
    CountDownTimer bufferTimer2;
    CastManager actionHelper;
    LinearLayout reconnectLayout;
    LinearLayout msgLayout;
    LinearLayout channelLayout;
    TextView statusText;
    LinearLayout previousNextLayout;
    LinearLayout chromeLayout;
    ImageButton previousChannelButton;
    LinearLayout channelsLayout;
    ImageButton castButton2;
    ImageButton nextChannelButton;
    ListView channelList;
    ListView channelList2;
    SharedPreferences appPreferences;
    TextView durationView;
    ListView episodeList2;
    FrameLayout playerContainer2;
    ProgressBar loadingBar;
    Bundle intentExtras;
    RelativeLayout overlayLayout;
    ChannelListAdapter adapter;
    /**
     * Index into channels for the stream now playing. The next and previous handlers wrap it to 0
     * and to size - 1, so it stays in range only while channels is non-empty.
     */
    int currentIndex = 0;
    String lastChannelName = "";
    int selectedIndex = 0;
    Boolean autoPlay2 = Boolean.FALSE;
    boolean autoAdvance = false;
    boolean autoRewind = false;
    ArrayList<ServiceItem> serviceItems = new ArrayList<>();
    int bufferedCount = 0;
    private Boolean autoPlay = Boolean.TRUE;
    ArrayList<String> history = new ArrayList<>();
    String channelName = "";
    boolean controlsVisible = false;
    ArrayList<VodItem> chatMessages = new ArrayList<>();
    String userMsisdn = "";
    String msisdnSecondary = "";
    String msisdnBackup = "";
    String serviceId = "";
    String bundleId = "";
    /**
     * When true, touches on the player hide the controller instead of showing it. The hide timers
     * set it after 4 seconds of inactivity.
     */
    boolean controllerHidden = false;
    String alternateUrl = "";
    String currentCategory = "";
    int castSize = 0;
    boolean isLoaded = false;
    boolean channelSwitching = false;
    long seekPosition = 0L;
    /**
     * Cleared on every channel switch so a seek meant for the previous stream is not applied to
     * the new one.
     */
    boolean hasPendingSeek = false;
    String deviceIdentifier = "";
    ArrayList<EpgEntry> bundles = new ArrayList<>();
    String deviceName = "";

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_watch_now);
        try {
            // ANDROID_ID can be unavailable on some devices. The catch falls back to a random
            // UUID, so the identifier is not stable across launches in that case.
            deviceIdentifier = "Android/" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceIdentifier = "Android/" + UUID.randomUUID().toString();
        }

        Log.v("chatResource", "" + deviceIdentifier);

        // reset flag when starting fresh
        VideoPlayerEXOWatchSeries.seriesIsLoaded = false;
        VideoPlayerEXOWatchSeries.seriesChannelSwitching = false;
        VideoPlayerEXOWatchSeries.seriesControlsLocked = false;
        VideoPlayerEXOWatchSeries.seriesDialogShown = false;

        // Stops the radio background service before video starts, so the two players do not
        // produce audio at the same time.
        Intent stopServiceIntent = new Intent(this, MyService.class);
        stopServiceIntent.setAction("PlaybackStatus_STOPPED");
        stopService(stopServiceIntent);
        preferences = this.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        appPreferences = this.getSharedPreferences(AppConfig.PREFS_NAME, 0);
        deviceName = preferences.getString(AppConfig.MOBILE_MONEY_KEY, "");

        // block screenshots and screen recording
        if (appPreferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }


        initPlayerSettings();

        dataSourceFactory = createDataSourceFactory(true);
        playWhenReady = true;
        mainHandler = new Handler();

        // Installing the cookie manager once keeps cookies set by the stream server across
        // requests made by the data sources created above.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // Keeps the display awake while the activity is shown, because video playback does not
        // count as user activity.
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
        intentExtras = getIntent().getExtras();
        if (null != intentExtras) {
            // channelName later selects which subscription dialog the skip-preview overlay opens.
            // "" picks the first dialog, "from_bundle" picks the second, and any other value opens
            // neither.
            if (intentExtras.containsKey("from_bundle")) {
                channelName = intentExtras.getString("from_bundle");

            }
        }

        if (null != intentExtras) {
            if (intentExtras.containsKey("serviceid")) {
                serviceId = intentExtras.getString("serviceid");
            }
        }
        if (null != intentExtras) {
            if (intentExtras.containsKey("bundleid")) {
                bundleId = intentExtras.getString("bundleid");
            }
        }
        if (null != intentExtras) {
            if (intentExtras.containsKey("preview_url")) {
                alternateUrl = intentExtras.getString("preview_url");
            }
        }

        // Despite the field name, this holds the preview length in seconds as a string. It is
        // parsed with Float.parseFloat below, so a missing or non-numeric value throws when
        // preview_url is set.
        if (null != intentExtras) {
            if (intentExtras.containsKey("preview_duration")) {
                currentCategory = intentExtras.getString("preview_duration");
            }
        }

        actionHelper = new CastManager(getApplicationContext());
        // The boolean returned by attach is kept in autoPlay2.
        autoPlay2 = actionHelper.attach(VideoPlayerEXOWatchNow.this);

        // Loaded before the views are bound, so the EPG panel has data the first time it is
        // opened.
        bundles = AppUtils.getEpgEntries(VideoPlayerEXOWatchNow.this, serviceId);

        // RGB_565 halves bitmap memory compared with ARGB_8888, at the cost of transparency. That
        // matters for the many channel logos shown in the lists.
        imageLoaderOptions = new DisplayImageOptions.Builder()
                .Q(R.drawable.ppppp)
                .imageScaleType(ImageScaleType.EXACTLY)
                .M(R.drawable.ppppp)
                .O(R.drawable.ppppp)
                .L(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .z(true)
                .w(true)
                .build();

        String language = preferences.getString(AppConfig.LANGUAGES_KEY, "");
        // Applied before any text view is bound, so string resources resolve in the stored
        // language.
        setLocale(language);

        bottomLayout3 = (LinearLayout) findViewById(R.id.downsidemenu);
        rotateButton = (ImageView) findViewById(R.id.screenrotation);
        controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
        channelInput = (TextView) findViewById(R.id.channelnumber);
        fullscreenIcon = (ImageView) findViewById(R.id.imageViewSD);
        bufferingBadge = (ImageView) findViewById(R.id.imageViewHD);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // Registers this activity as the receiver of the player view's forward and previous
        // actions.
        playerView.ForwardNext = VideoPlayerEXOWatchNow.this;
        debugText = (TextView) findViewById(R.id.debug_text_view);
        playerContainer = (RelativeLayout) findViewById(R.id.r);

        bottomLayout = (LinearLayout) findViewById(R.id.upsidemenu);
        thumbnailView = (ImageView) findViewById(R.id.cc_settings);
        castLayout = (LinearLayout) findViewById(R.id.title_rate_linearlayout);
        titleText2 = (TextView) findViewById(R.id.title);
        positionText = (TextView) findViewById(R.id.rate);
        castIconView = (ImageView) findViewById(R.id.wifi);
        radioIcon = (ImageView) findViewById(R.id.radio);

        overlayLayout = (RelativeLayout) findViewById(R.id.skip_preview_channel);
        playerContainer2 = (FrameLayout) findViewById(R.id.preview_framelayout);
        playerContainer2.setVisibility(View.GONE);
        durationView = (TextView) findViewById(R.id.duration_preview_channel_text);
        // Skipping the preview stops playback and both timers, then hides the preview overlay. If
        // a channel switch is in progress, it returns before opening any subscription dialog, so
        // the dialog cannot appear over a stream that is changing.
        overlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                elapsedSeconds = 0;
                resetPlayback(VideoPlayerEXOWatchNow.this);

                if (null != controlsTimer) {
                    controlsTimer.cancel();
                    controlsTimer = null;
                }
                if (null != bufferTimer2) {
                    bufferTimer2.cancel();
                    bufferTimer2 = null;
                }
                bufferingView.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);

                playerContainer2.setVisibility(View.GONE);
                if (channelSwitching) {
                    return;
                }

                if (channelName.equals("")) {

                    showSubscriptionDialog();
                } else if (channelName.equals("from_bundle")) {

                    showSubscriptionDialog2();


                }
            }
        });

        // Preview mode runs a countdown of previewDuration seconds. Normal mode starts the watch
        // timer instead. The else-if always matches when the first test fails.
        if (!alternateUrl.equals("")) {
            playerContainer2.setVisibility(View.VISIBLE);
            // The value is truncated toward zero, so a preview_duration of "30.9" becomes 30.
            previewDuration = (long) Float.parseFloat(currentCategory);
            startCountdown(previewDuration);
        } else if (alternateUrl.equals("")) {
            playerContainer2.setVisibility(View.GONE);
            startWatchTimer();
        }

        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // Cast setup only runs when Play Services reports SUCCESS. Any failure while registering
        // sets the status to -1, which later code can treat as "no casting".
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            try {
                radioIcon.setVisibility(View.GONE);
                mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                // The route button starts hidden. The cast-state listener registered below decides
                // when it becomes visible.
                mediaRouteButton.setVisibility(View.GONE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);
            } catch (Exception e) {
                playServicesStatus = -1;
            }
        }

        radioIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The analytics lookup has its own try block, so a missing playlist entry or
                    // logging failure still lets the radio player open.
                    try {
                        PlaylistStore db = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                        db.open();
                        Channel serverChannel = db.getPlaylistItem(lastChannelName);
                        db.close();
                        AppUtils.logRadioEvent(VideoPlayerEXOWatchNow.this, serverChannel.name, "Live", getResources().getString(R.string.currency), preferences.getString("msisdn", ""));
                    } catch (Exception e) {
                        Log.v("Firebase Exception", "" + e.getMessage());
                    }

                    AppUtils.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
                    // Finishes this activity so the video player and radio player never stay open
                    // together.
                    finish();
                } catch (Exception e) {
                    Log.v("radio", "" + e.getMessage());
                }
            }
        });

        thumbnailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrackMenu();
            }
        });
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between sensor portrait and sensor landscape. The sensor variants still
                // allow flipping 180 degrees within the chosen orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });
        bufferingView = (ImageView) findViewById(R.id.executing);


        // Builds a 14-frame looping buffering spinner at 200 ms per frame, so one cycle takes 14 ×
        // 200 = 2800 ms. The casts to BitmapDrawable throw if a frame is not a bitmap, and the
        // catch then leaves the view without an animation.
        try {
            BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
            BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
            BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
            BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
            BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
            BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
            BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
            BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
            BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
            BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
            BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
            BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
            BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
            BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

            loadingAnimation = new AnimationDrawable();
            loadingAnimation.addFrame(frame1, 200);
            loadingAnimation.addFrame(frame2, 200);
            loadingAnimation.addFrame(frame3, 200);
            loadingAnimation.addFrame(frame4, 200);
            loadingAnimation.addFrame(frame5, 200);
            loadingAnimation.addFrame(frame6, 200);
            loadingAnimation.addFrame(frame7, 200);
            loadingAnimation.addFrame(frame8, 200);
            loadingAnimation.addFrame(frame9, 200);
            loadingAnimation.addFrame(frame10, 200);
            loadingAnimation.addFrame(frame11, 200);
            loadingAnimation.addFrame(frame12, 200);
            loadingAnimation.addFrame(frame13, 200);
            loadingAnimation.addFrame(frame14, 200);
            loadingAnimation.setOneShot(false);
            bufferingView.setBackground(loadingAnimation);
            loadingAnimation.start();
        } catch (Exception e) {
            Log.e("Error: Anim", e.getMessage());
        }
        // The buffering indicator is shown from the start and stays until playback events hide it.
        bufferingView.setVisibility(View.VISIBLE);

        swipeListener = new SwipeGestureDetector(VideoPlayerEXOWatchNow.this);
        controlsLayout2 = (LinearLayout) findViewById(R.id.casting_image);
        chromeLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft);
        channelsLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft_portrait);
        channelList2 = (ListView) findViewById(R.id.sidemenulist1);
        episodeList2 = (ListView) findViewById(R.id.sidemenulist_portrait);
        bufferingText2 = (TextView) findViewById(R.id.side_menu_title1);
        titleText = (TextView) findViewById(R.id.side_menu_title);
        channelLayout = (LinearLayout) findViewById(R.id.epgsidemenu);
        channelList = (ListView) findViewById(R.id.sidemenulist);
        loadingBar = (ProgressBar) findViewById(R.id.loadingprogress);
        infoLayout = (LinearLayout) findViewById(R.id.display_error_linearlayout);
        previousButton = (ImageButton) findViewById(R.id.previous_button);
        nextButton = (ImageButton) findViewById(R.id.next_button);
        replayButton = (ImageButton) findViewById(R.id.retry_button);
        replayButton = (ImageButton) findViewById(R.id.retry_button);
        progressCounter = (ProgressWheel) findViewById(R.id.countDownTimerProgress);
        infoLayout.setVisibility(View.GONE);

        previousNextLayout = (LinearLayout) findViewById(R.id.previous_next_linearlayout);
        previousChannelButton = (ImageButton) findViewById(R.id.previous_channel_button);
        castButton2 = (ImageButton) findViewById(R.id.pause_play);

        nextChannelButton = (ImageButton) findViewById(R.id.next_channel_button);
        previousNextLayout.setVisibility(View.GONE);

        adapter = new ChannelListAdapter(VideoPlayerEXOWatchNow.this, serviceItems);
        channelList.setAdapter(adapter);
        // All side panels start collapsed whatever the layout XML says, and the user opens them
        // explicitly.
        hideChannelsOverlay();
        hideSidePanel();
        slideDownChannels();

        playerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("setOnClickListener", "onClick");
            }
        });
        playerView.setControllerVisibilityListener(this);
        // A negative timeout turns off auto-hide. The controller then stays up until the hide
        // timers or the touch handler call hideController.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();


        // Each touch is passed to the swipe detector first, so swipes still work. Returning true
        // consumes the event, which is why the click listener above never fires.
        playerView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                swipeListener.onTouch(v, event);
                if (!controllerHidden) {

                    // In preview mode the controller is always kept hidden, so the preview cannot
                    // be paused or seeked.
                    if (alternateUrl.equals("")) {
                        playerView.showController();

                        previousNextLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                    } else if (!alternateUrl.equals("")) {
                        playerView.hideController();
                    }
                } else {
                    playerView.hideController();
                }


                return true;
            }
        });

        batteryIcon = (ImageView) findViewById(R.id.battery);

        if (alternateUrl.equals("")) {

            loadChannels();
        } else {
            // In preview mode the channel list is not loaded. Only the favourite lookup for the
            // service runs, and its result is discarded.
            ServiceDatabase db2 = new ServiceDatabase(VideoPlayerEXOWatchNow.this);
            db2.open();
            db2.getIsFavorited(serviceId);
            db2.close();
        }

        msisdnSecondary = appPreferences.getString("msisdn", "");
        userMsisdn = appPreferences.getString("msisdn", "");
        msisdnBackup = appPreferences.getString("msisdn", "");
        reconnectLayout = (LinearLayout) findViewById(R.id.reconnect_relativelayout);
        msgLayout = (LinearLayout) findViewById(R.id.msg_box);
        fullscreenButton = (ImageButton) findViewById(R.id.send);
        castButton = (ImageButton) findViewById(R.id.open_channels);

        backIcon = (ImageView) findViewById(R.id.open_channels_landscape);
        fullscreenIcon2 = (ImageView) findViewById(R.id.open_epg_channels_landscape);

        backIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    swipeListener.onTouch(view, motionEvent);
                    hideControlsLandscape();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());
                }

                // Returning false lets the click listener below run as well, so
                // hideControlsLandscape can be called twice for one tap.
                return false;
            }
        });
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideControlsLandscape();
                } catch (Exception e) {
                    Log.v("setOnClickListener Ex", "" + e.getMessage());
                }
            }
        });

        fullscreenIcon2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    swipeListener.onTouch(view, motionEvent);
                    showEpgPanel();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());
                }

                return false;
            }
        });
        fullscreenIcon2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showEpgPanel();
                } catch (Exception e) {
                    Log.v("setOnClickListener Ex", "" + e.getMessage());
                }
            }
        });
        reconnectButton = (Button) findViewById(R.id.reconnect);
        statusText = (TextView) findViewById(R.id.textView);
        messageInput = (EditText) findViewById(R.id.message);
        episodeList = (ListView) findViewById(R.id.chat_listview);
        // Enter is routed to the send button through IME_ACTION_SEND. The key listener below
        // swallows raw KEYCODE_ENTER so no newline is inserted into the message.
        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // The second setRawInputType call replaces the first one, so the effective type is only
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        messageInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Sound effects are turned off before the programmatic click, so sending from
                    // the keyboard does not play a click sound.
                    fullscreenButton.setSoundEffectsEnabled(false);
                    fullscreenButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        try {
            // rejects a leading space and repeated spaces
            InputFilter spaceFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    String sourceText = source.toString();
                    String destText = dest.toString();
                    if (sourceText.equals(" ")) {
                        if (destText.length() == 0) {
                            return "";
                        }
                        // A single typed space is dropped when it would be the first character, or
                        // when it would sit next to an existing space on either side. For example,
                        // with "hi " and the caret at 3, another space is rejected because dest[2]
                        // is already a space.
                        if (destText.length() >= 1 && (dstart > 0 && dest.charAt(dstart - 1) == ' '
                                || messageInput.length() > dstart && dest.charAt(dstart) == ' ' || dstart == 0)) {
                            return "";
                        }
                    }
                    // Returning null accepts the input unchanged, including pasted text longer
                    // than one character.
                    return null;
                }
            };
            // Messages are capped at 160 characters. The length filter runs after the space
            // filter.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(160);
            messageInput.setFilters(new InputFilter[]{spaceFilter, lengthFilter});
        } catch (Exception e) {
            Log.v("multiple spacing exception", "" + e.getMessage());
        }
        chatPreviewLayout = (RelativeLayout) findViewById(R.id.chat_preview_view);
        blackView = findViewById(R.id.view_black);

        bundleAdapter = new BundleListAdapter(VideoPlayerEXOWatchNow.this, chatMessages);
        episodeList.setAdapter(bundleAdapter);


        if (!alternateUrl.equals("")) {
            bottomLayout.setVisibility(View.GONE);

            chromeLayout.setVisibility(View.GONE);
            channelLayout.setVisibility(View.GONE);
            previousNextLayout.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            reconnectLayout.setVisibility(View.GONE);


        }
        episodeList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                if (autoRewind) {
                    slideDownChannels();
                }

                return false;
            }
        });
        // Despite its name, this button toggles play and pause. Resuming restarts the current
        // channel's stream from its URL instead of continuing the paused buffer, which assumes
        // channels and channelAdapter are already loaded.
        castButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoPlayer != null) {

                    if (!exoPlayer.getPlayWhenReady()) {

                        castButton2.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.pause));

                        exoPlayer.setPlayWhenReady(true);
                        startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);
                        channelAdapter.notifyDataSetChanged();
                        saveLastChannel();
                        if (null != bufferTimer2) {
                            bufferTimer2.cancel();
                            bufferTimer2 = null;
                        }
                        exoPlayer.setPlayWhenReady(true);


                    } else {
                        if (exoPlayer.getPlayWhenReady()) {


                            exoPlayer.setPlayWhenReady(false);
                            bufferingView.setVisibility(View.GONE);
                            castButton2.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.play));
                        }
                    }
                }

                // Any pending seek timer is dropped and the watch timer restarted, so time spent
                // paused is counted afresh.
                if (seekTimer != null) {
                    seekPosition = 0;
                    seekTimer.cancel();
                    seekTimer = null;
                }
                startWatchTimer();
            }
        });
        nextChannelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                castPending = false;
                hasPendingSeek = false;
                // The retry counter of the channel being left is reset, so a later return to it
                // gets a full set of reconnect attempts.
                channels.get(currentIndex).retryCount = 0;
                infoLayout.setVisibility(View.GONE);

                if (null != hideTimer) {
                    hideTimer.cancel();
                    hideTimer = null;

                    previousNextLayout.setVisibility(View.GONE);
                }
                // After the last channel, playback wraps to index 0.
                if ((currentIndex + 1) < channels.size()) {
                    currentIndex++;
                    resetPlayback(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);

                    channelAdapter.notifyDataSetChanged();
                } else {
                    currentIndex = 0;
                    resetPlayback(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);
                    channelAdapter.notifyDataSetChanged();
                }
                if (autoRewind) {
                    hideSidePanel();
                }
                saveLastChannel();
                if (null != bufferTimer2) {
                    bufferTimer2.cancel();
                    bufferTimer2 = null;
                }
                // The hide timer is only recreated when one was already running, that is, when the
                // controls were visible. It hides them again 4 seconds after the switch.
                if (null != hideTimer) {
                    hideTimer.cancel();
                    hideTimer = null;
                    hideTimer = new CountDownTimer(4000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            controlsVisible = false;
                            bottomLayout3.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            previousNextLayout.setVisibility(View.GONE);
                            controllerHidden = true;
                            playerView.hideController();


                        }
                    }.start();
                }

                if (seekTimer != null) {
                    seekPosition = 0;
                    seekTimer.cancel();
                    seekTimer = null;
                }
                startWatchTimer();
                fillTitle();
            }
        });

        previousChannelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                castPending = false;
                hasPendingSeek = false;
                channels.get(currentIndex).retryCount = 0;
                infoLayout.setVisibility(View.GONE);

                if (null != hideTimer) {
                    hideTimer.cancel();
                    hideTimer = null;

                    previousNextLayout.setVisibility(View.GONE);
                }

                // Before the first channel, playback wraps to the last one. With an empty list the
                // index becomes -1 and channels.get throws.
                if (currentIndex > 0) {
                    currentIndex--;
                    resetPlayback(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);
                    channelAdapter.notifyDataSetChanged();
                } else if (currentIndex == 0) {
                    currentIndex = (channels.size() - 1);
                    resetPlayback(VideoPlayerEXOWatchNow.this);
                    startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).url, false);
                    channelAdapter.notifyDataSetChanged();
                }
                if (autoRewind) {
                    hideSidePanel();
                }
                saveLastChannel();
                if (null != bufferTimer2) {
                    bufferTimer2.cancel();
                    bufferTimer2 = null;
                }
                if (null != hideTimer) {
                    hideTimer.cancel();
                    hideTimer = null;
                    hideTimer = new CountDownTimer(4000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            controlsVisible = false;
                            bottomLayout3.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            previousNextLayout.setVisibility(View.GONE);
                            controllerHidden = true;
                            playerView.hideController();


                        }
                    }.start();
                }

                if (seekTimer != null) {
                    seekPosition = 0;
                    seekTimer.cancel();
                    seekTimer = null;
                }
                startWatchTimer();
                fillTitle();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Height for a 16:9 player at full screen width in portrait. For example, 1080 px wide
        // gives 1080 × 9 / 16 = 607 px.
        playerHeight = outSize.x * 9 / 16;

        // Landscape makes the player fill the screen and hides the chat and reconnect views. The
        // channel and EPG icons appear only outside preview mode and are hidden after 4 seconds.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (autoRewind) {
                slideDownChannels();
            }
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            blackView.setVisibility(View.GONE);
            reconnectLayout.setVisibility(View.GONE);
            episodeList.setVisibility(View.GONE);
            msgLayout.setVisibility(View.GONE);
            if (alternateUrl.equals("")) {
                backIcon.setVisibility(View.VISIBLE);
                fullscreenIcon2.setVisibility(View.VISIBLE);
            } else if (!alternateUrl.equals("")) {
                backIcon.setVisibility(View.GONE);
                fullscreenIcon2.setVisibility(View.GONE);
            }

            hideTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon2.setVisibility(View.GONE);


                }
            }.start();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait clears the fullscreen and no-limits flags and shows the chat input. The
            // player then sits at the 16:9 height computed above.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            messageInput.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);


            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    playerHeight);
            playerContainer.setLayoutParams(params);

        }
        castButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                episodeList2.invalidateViews();
                if (channelsLayout.getVisibility() == View.GONE) {
                    showSideList();
                } else
                    slideDownChannels();
            }
        });

        messageInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoRewind) {
                    slideDownChannels();
                }

            }
        });


        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                Log.v("beforeTextChanged", "beforeTextChanged");

                // If more than 2 characters are about to be inserted at once, as in a paste, the
                // field is cleared. This limits input to typing.
                if (arg3 > 2) {
                    try {
                        messageInput.setText("");
                    } catch (Exception e) {
                        Log.v("beforeTextChanged ex", "" + e.getMessage());
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // This backs up the input filter. It clears any text that still ends up starting
                // with a space, for example through setText.
                if (cs.toString().startsWith(" ")) {
                    messageInput.setText("");

                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }


}
