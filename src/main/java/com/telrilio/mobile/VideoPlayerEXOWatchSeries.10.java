package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.exoplayer2.ExoPlayer;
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
import com.telrilio.database.ServiceDatabase;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.RetrieveSeriesPlaylistTask;

import model.BundleInfo;
import model.PackageItem;
import model.ServiceInfo;
import model.VideoItem;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements
        SurfaceHolder.Callback, StringQuadCallback, com.telrilio.swipe.SwipeListener, StatusCallback,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        com.google.android.exoplayer2.source.ExtractorMediaSource.EventListener, CastStateListener,
        SessionManagerListener<Session>, PlayerForwardPreviousInterface
{
    private int retryCount;
    private long playerPosition;

    private Handler handler;
    private boolean paused;
    private boolean focusGained;
    boolean controllerHidden = false;
    SimpleExoPlayerView simpleExoPlayerView;
    private DataSource.Factory mediaDataSourceFactory;

    private boolean pendingRestart;


    CountDownTimer channelTimer;
    private TextView debugTextView;
    FrameLayout previewLayout;
    ListView channelListView;
    ArrayAdapter<String> channelAdapter;
    ArrayList<PackageItem> channelList = new ArrayList<PackageItem>();
    TextView channelNameView;
    TextView durationPreviewText;
    private AsyncTask loadTask;
    private final static CookieManager cookieManager = new CookieManager();
    PowerManager powerManager;


    RelativeLayout skipPreviewLayout;
    LinearLayout controlsLayout;
    int selectedIndex = -1;
    ArrayList<String> bundleIds = new ArrayList<String>();
    boolean controlsShown = false;
    int screenWidth = 0;
    ArrayList<VideoItem> episodes = new ArrayList<VideoItem>();
    String serviceId = "";
    String videoId = "";
    String contentId = "";
    long bookmarkPosition = 0;
    boolean autoRenew = false;
    SharedPreferences preferences;
    ImageView ccSettingsView;
    ImageView wifiIcon;
    TextView statusText;

    long previewDuration;
    long lastPositionMs;
    CountDownTimer hideControlsTimer;
    Button buyButton;
    Button extraButton;
    Button audioDisabledButton;

    String previewDurationText = "";
    LinearLayout sideMenuLayout;
    String isTest;
    String vodPreview;
    String vodPackages;
    int selectedPackageId;
    SharedPreferences sharedPrefs;
    private TrackSelectionHelper trackSelectionHelper;
    ServiceInfo serviceInfo = new ServiceInfo();

    // cast icon and btn
    MediaRouteButton castButton;
    int playServicesStatus;

    //swipe gesture
    com.telrilio.swipe.SwipeGestureDetector swipeHelper;

    ImageView hdBadge;
    ImageView sdBadge;
    TextView rateTextView;
    TextView titleTextView;
    ImageView batteryIcon;
    ImageView openChannelsButton;
    ImageView loadingView;

    LinearLayout rateLayout;
    LinearLayout bottomBar;


    // animation
    AnimationDrawable loadingAnimation;

    // open channel list
    boolean isOpenChannelList = false;
    long elapsedTime = 0;
    ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();
    String parentServiceId = "";
    String lastChannelIndex = "";

    String sourceUrl = "";
    boolean isFinishing = false;
    String videoName = "";
    public static boolean chromecastReady;
    public static boolean dialogsRestored;
    public static boolean bitrateApplied;
    public static boolean bitrateSet;
    public static boolean adsEnabled;

    ArrayList<PackageItem> expiredPackages = new ArrayList<PackageItem>();

    String previewUrl = "";
    String bundleId = "";
    String fromBundle = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);
        setContentView(R.layout.activity_player_exo_watch_series);

        // These flags are static, so they are shared by every instance. They are reset on each
        // creation so state from an earlier player does not carry over.
        chromecastReady = false;
        dialogsRestored = false;
        bitrateApplied = false;
        bitrateSet = false;

        // stop service
        Intent service = new Intent(VideoPlayerEXOWatchSeries.this, MyService.class);
        // MyService is stopped before this player is set up.
        service.setAction("PlaybackStatus_STOPPED");
        stopService(service);

        preferences = getSharedPreferences(
                AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPrefs = getSharedPreferences(
                AppConfig.PREFS_NAME, Context.MODE_PRIVATE);

        if (sharedPrefs.getString(AppConfig.IS_TEST_KEY,"").equals("0"))
        {
            // The screen is marked secure only when the stored test flag is exactly "0"; a missing
            // key reads as "" and leaves capture allowed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        }

        // A static on another player class is reset here as well.
        VideoPlayerEXOWatchNow.castState2 = "0";
        sourceUrl =preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");

        mediaDataSourceFactory = getDataSourceFactory(true);
        // This marks the player to be built again before playback; onNewIntent sets it the same
        // way.
        pendingRestart = true;
        handler = new Handler();
        // The default cookie handler is process-wide. It is replaced only when it is not already
        // this class's shared manager.
        if (CookieHandler.getDefault() != cookieManager)
        {
            CookieHandler.setDefault(cookieManager);
        }

        // The same value is passed as both flags and mask, so only those bits change.
        getWindow().setFlags(1024, 1024);
        getWindow().addFlags(128);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        setAppLocale(preferences.getString(AppConfig.LANGUAGES_KEY,""));
        vodPreview =  preferences.getString(AppConfig.VOD_PREVIEW_KEY,"");
        vodPackages =  preferences.getString(AppConfig.VOD_PACKAGES_KEY,"");


        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("ParentServiceID")) {{
                this.parentServiceId = extras.getString("ParentServiceID");
                Log.v("ParentServiceID",""+parentServiceId);
            }
            }

            if (extras.containsKey("WatchLastChannelIndex")) {{
                this.lastChannelIndex = extras.getString("WatchLastChannelIndex");
                Log.v("WatchLastChannelIndex",""+lastChannelIndex);
            }
            }

            if (extras.containsKey("serviceid")) {{
                this.serviceId = extras.getString("serviceid");
            }
            }


            if (extras.containsKey("videoid")) {{
                this.videoId = extras.getString("videoid");
            }
            }

            if (extras.containsKey("videoname")) {{
                this.videoName = extras.getString("videoname");
            }
            }

            if (extras.containsKey("preview_url"))
            {
                this.previewUrl = extras.getString("preview_url");
            }

            if (extras.containsKey("preview_duration"))
            {
                this.previewDurationText = extras.getString("preview_duration");
            }

            if (extras.containsKey("bundleid"))
            {
                this.bundleId = extras.getString("bundleid");
            }

            if (extras.containsKey("from_bundle"))
            {
                this.fromBundle = extras.getString("from_bundle");
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        ServiceDatabase db = new ServiceDatabase(VideoPlayerEXOWatchSeries.this);
        db.open();
        serviceInfo = db.findServiceInfo(serviceId);
        db.close();



        bundles = AppUtils.getBundlesByServiceId(this, serviceId);
        bottomBar = (LinearLayout) findViewById(R.id.controls_root);
        sdBadge = (ImageView) findViewById(R.id.imageViewSD);
        hdBadge = (ImageView) findViewById(R.id.imageViewHD);
        sideMenuLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft);
        channelListView = (ListView) findViewById(R.id.sidemenulist1);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // The player view reports forward and previous actions back to this activity.
        simpleExoPlayerView.ForwardNext =this;

        debugTextView = (TextView) findViewById(R.id.debug_text_view);
        controlsLayout = (LinearLayout) findViewById(R.id.upsidemenu);
        ccSettingsView = (ImageView) findViewById(R.id.cc_settings);
        wifiIcon = (ImageView)findViewById(R.id.wifi) ;
        ccSettingsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showTrackMenu();
            }
        });

        loadingView = (ImageView)findViewById(R.id.executing);

        rateLayout = (LinearLayout) findViewById(R.id.title_rate_linearlayout);
        titleTextView = (TextView) findViewById(R.id.title);
        rateTextView = (TextView) findViewById(R.id.rate);

        skipPreviewLayout = (RelativeLayout) findViewById(R.id.skip_preview_channel);
        previewLayout = (FrameLayout) findViewById(R.id.preview_framelayout);
        previewLayout.setVisibility(View.GONE);
        durationPreviewText = (TextView) findViewById(R.id.duration_preview_channel_text);

        //set click listeners
        skipPreviewLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The saved position is zeroed before the retry, so playback after skipping the
                // preview starts from the beginning.
                lastPositionMs = 0;
                saveCurrentPosition();
                retryPlayback(VideoPlayerEXOWatchSeries.this);

                if (VideoPlayerEXOWatchSeries.this.hideControlsTimer != null)
                {
                    hideControlsTimer.cancel();
                    hideControlsTimer = null;
                }

                loadingView.setVisibility(View.GONE);
                previewLayout.setVisibility(View.GONE);




                // After the preview UI is cleared, nothing more is shown if the activity is
                // already finishing.
                if (isFinishing)
                    return;

                // Only a launch with from_bundle equal to "from_bundle" gets the continue-watching
                // dialog; every other source applies the flags directly.
                if (fromBundle.equals("from_bundle"))
                {
                    showContinueWatchingDialog();
                }
                else
                    applyFlags(VideoPlayerEXOWatchSeries.this, false, true);
            }
        });


        // The preview overlay and its countdown appear only when a preview url was passed.
        if (!previewUrl.equals(""))
        {
            previewLayout.setVisibility(View.VISIBLE);
            // preview_duration must be present and numeric whenever preview_url is set, or this
            // parse throws. The fraction is dropped, so "30.7" becomes 30.
            previewDuration = (long) Float.parseFloat(previewDurationText);
            startCountdown(previewDuration);
        }
        else if (previewUrl.equals(""))
        {
            previewLayout.setVisibility(View.GONE);
        }


        openChannelsButton = (ImageView) findViewById(R.id.open_channels_landscape);

        // Returning false lets the click listener below still receive the event. swipeHelper is
        // assigned later in onCreate, before any touch can arrive.
        openChannelsButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        try {

                            swipeHelper.onTouch(v, event);
                            hideControls();
                        } catch(Exception e) {
                            Log.v("setOnTouchListener Ex",""+e.getMessage());
                        }

                        return false;
                    }
                });

        openChannelsButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            hideControls();
                        } catch(Exception E) {
                            Log.v("setOnClickListener Ex",""+E.getMessage());
                        }
                    }
                });


//// Battery Life view
        batteryIcon = (ImageView) findViewById(R.id.battery); // Battery icon
        // This registration is undone in onDestroy.
        this.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

// 动画
        try {
            // A frame that is not a bitmap drawable throws here. The catch then leaves the loading
            // view without an animation.
            final BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
            final BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
            final BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
            final BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
            final BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
            final BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
            final BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
            final BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
            final BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
            final BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
            final BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
            final BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
            final BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
            final BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

            // There are 14 frames at 200 ms each, so one loop takes 2800 ms. setOneShot(false)
            // makes it repeat.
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

            ImageView imageView = loadingView;
            imageView.setBackground(loadingAnimation);

// start the animation!
            loadingAnimation.start();
        } catch (Exception e) {
            Log.e("Error: Anim",e.getMessage());
        }
        // The animation keeps running while hidden, so showing the view later displays it already
        // in motion.
        loadingView.setVisibility(View.GONE);
// end animation

        swipeHelper = new com.telrilio.swipe.SwipeGestureDetector(this);

        // get data from shared prefs
        try {

            // The stored value is split on "_": the first part becomes contentId and the second
            // becomes the bookmark position. A missing key, a value without "_" or a non-numeric
            // position is caught below, and bookmarkPosition stays 0.
            if (sharedPrefs.contains(this.serviceId+"_"+this.videoId))
            {
                String[] currentPos = sharedPrefs.getString("serviceid","").split("_");
                contentId = currentPos[0];
                bookmarkPosition = Long.valueOf(currentPos[1]);
                Log.v("seekToPosition1111",""+bookmarkPosition);
            }

        } catch(Exception e) {
            Log.v("Exception",""+e.getMessage());
        }

        this.simpleExoPlayerView.setControllerVisibilityListener(this);
        // A non-positive timeout keeps the controller from auto-hiding, so visibility is driven
        // only by the touch handler below.
        this.simpleExoPlayerView.setControllerShowTimeoutMs(-1);
        this.simpleExoPlayerView.requestFocus();


        // tapping the player shows or hides its controller
        this.simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    swipeHelper.onTouch(v, event);
                    if (!VideoPlayerEXOWatchSeries.this.controllerHidden) {
                        VideoPlayerEXOWatchSeries.this.simpleExoPlayerView.showController();
                    } else {
                        VideoPlayerEXOWatchSeries.this.simpleExoPlayerView.hideController();
                    }

                    return true;
                } catch (Exception e)
                {
                    Log.v("VideopSeries ex",""+e.getMessage());
                    return true;
                }
            }
        });

        // chromecast

        if ((playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)) == ConnectionResult.SUCCESS) {
            try {
                castButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                castButton.setVisibility(View.GONE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                        castButton);

                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager()
                        .addSessionManagerListener(this);
            } catch (Exception e) {
                playServicesStatus = -1;
            }
        }

        // Without a network only a dialog is shown, and setup continues.
        if (!AppUtils.isNetworkConnected(this))
        {
            AppUtils.showWifiFirstAccessDialog(this);
        }

        hideOverlay();
        // The row count comes from bundleIds, but the row text is read from episodes at the same
        // index. So episodes must hold at least as many entries as bundleIds.
        this.channelAdapter = new ArrayAdapter<String>(this,
                com.telrilio.mobile.R.layout.playlistitem, bundleIds) {
            @Override
            public View getView(int index1, View convertView,
                                ViewGroup parent) {
                Log.v("channelindex", "channelindex: "+selectedIndex);
                convertView = getLayoutInflater().inflate(R.layout.playlistitem, null);
                channelNameView = (TextView) convertView
                        .findViewById(R.id.playlistitem);
                channelNameView.setText(episodes.get(index1).title);
                // With the flag set, the tapped row is highlighted and its index is saved as the
                // track state. With the flag cleared, the row matching the saved state is
                // highlighted instead.
                if (getFlagValue(VideoPlayerEXOWatchSeries.this) && (index1 == selectedIndex)) {
                    Log.v("channelindex", "channelindex: "+selectedIndex);
                    setTrackState(VideoPlayerEXOWatchSeries.this, index1);
                    channelNameView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.primary_light));

                } else if(!getFlagValue(VideoPlayerEXOWatchSeries.this) && index1 == getTrackState(
                        VideoPlayerEXOWatchSeries.this))
                {
                    channelNameView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.blue));
                }

                channelListView.invalidateViews();
                return convertView;
            }
        };
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Choosing an episode resets the shared static flags, as onCreate does,
                        // and sets the flag so the list highlights selectedIndex.
                        bitrateSet = false;
                        dialogsRestored = false;
                        bitrateApplied = false;
                        chromecastReady =  false;

                        setFlagValue(VideoPlayerEXOWatchSeries.this, true);
                        adsEnabled = false;
                        // An empty cue list clears any subtitles left from the previous episode.
                        simpleExoPlayerView.getSubtitleView().onCues(new ArrayList<>());
                        // Tapping the row that is already playing does not restart it. Only a
                        // different position resets playback and loads that episode's url.
                        if (selectedIndex != position)
                        {
                            selectedIndex = position;
                            Log.v("channelindex1", ""+selectedIndex);
                            retryPlayback(VideoPlayerEXOWatchSeries.this);
                            handleUrl(VideoPlayerEXOWatchSeries.this, episodes.get(selectedIndex).url);
                        }

                        channelListView.setSelection(position);

                        simpleExoPlayerView.requestFocus();
                        hideOverlay();

                        // The watch timer and its elapsed count restart from zero for each
                        // selection.
                        if (channelTimer != null)
                        {
                            elapsedTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }

                        startWatchTimer();

                        //save last channel index
                        saveLastChannelIndex();

                        // update title
                        updateTitle();
                    }
                });
        channelListView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));

        //initialize VoD player
        if (previewUrl.equals(""))
        {
            loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(serviceId);
        }
        else if (!previewUrl.equals(""))
        {
            preparePlayer(previewUrl);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy","onDestroy");

        try
        {
            // The cast listeners are removed only when they were added in onCreate. A failure from
            // unregistering the battery receiver is logged and not rethrown.
            if (playServicesStatus == ConnectionResult.SUCCESS)
            {
                CastContext.getSharedInstance(this).removeCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
            }
            unregisterReceiver(batteryReceiver);
        } catch (Exception e)
        {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The current player is released and rebuilding is flagged. setIntent makes later
        // getIntent calls see the new extras, which are not re-read here.
        releasePlayer();
        pendingRestart = true;
        setIntent(intent);
    }

}
