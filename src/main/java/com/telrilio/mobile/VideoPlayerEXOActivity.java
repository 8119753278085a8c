package com.telrilio.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.NetworkUtils;
import com.telrilio.database.VideoDatabase;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.mobile.home.adapters.SuggestionAdapter;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.swipe.SwipeDetector;
import com.telrilio.swipe.SwipeListener;

import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;

/***
 * Class that handles the video playback
 */

@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback,
        SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener,
        PlayerForwardPreviousInterface {

    /**
     * One meter shared by all instances. Track selection reads it, and data source factories built
     * with it report their transfers to it, so adaptive selection sees real throughput.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    public static boolean discontinuityPending = false;
    long elapsedSeconds;
    SuggestionAdapter adapter;
    CountDownTimer durationTimer;
    LinearLayout controlsLayout;
    AlertDialog dialog;
    ImageView backButton;
    ImageView connectionIcon;
    String currentTitle;
    AlertDialog optionsDialog;
    Button captionsButton;
    PackageListAdapter episodeSource;
    Button captionsDisableButton;
    PackagesVodAdapter episodeAdapter;
    EpisodeAdapter detailsAdapter;
    Button bitrateEnabledButton;
    PackageItem selectedPackage;
    Button bitrateDisabledButton;
    Button audioDisabledButton;
    CountDownTimer idleTimer;
    Button actionButton;
    String bitratePreference;
    SharedPreferences preferences;
    String userLanguage;
    String languageCode;
    Locale locale;
    TextView titleText;
    ImageView batteryIcon;
    TextView rateText;
    SimpleExoPlayerView playerView;
    LinearLayout titleLayout;
    private boolean needsSetup;
    private int playbackState;
    public Format currentFormat;
    private long resumePosition;
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    Toast toast;
    private Handler handler;
    private boolean isSourceLoaded;
    int pendingCount;
    private DataSource.Factory dataSourceFactory;
    SwipeDetector swipeDetector;
    LinearLayout bottomBar;
    PowerManager powerManager;
    private TrackSelectionHelper playerHelper;
    TextView elapsedView;
    Uri videoUri;
    CountDownTimer countDownTimer;
    MediaRouteButton castButton;
    String mediaPath;
    MediaInfo mediaInfo;
    ServiceInfo serviceInfo;
    int currentIndex;
    CommentAdapter channelAdapter;
    SharedPreferences appPrefs;
    AlertDialog dialog2;
    ImageView playIcon;
    private boolean isSeeking;
    ImageView ccSettingsButton;
    ArrayList<ServiceItem> serviceItems;
    AnimationDrawable loadingAnimation;
    ImageView bufferingView;
    TextView durationText;
    FrameLayout adContainer;
    ArrayList<VideoInfo> videoList;
    RelativeLayout controlsContainer;
    GridView gridView;
    Bundle savedState;
    long seekToPosition;
    long lastPosition;
    ArrayList<PackageItem> entries = new ArrayList<>();
    int displayMode = 2;
    String serverMessage = "";
    String serviceId = "";
    String userId = "";
    String language = "";
    String videoId = "";
    ArrayList<String[]> episodeRows = new ArrayList<>();
    boolean enabled = false;
    boolean autoPlay2 = false;
    String fallbackTitle = "";
    boolean isRetrying = false;
    int retryAttempts = 0;
    boolean fetching = false;
    Long seekPosition = Long.valueOf("0");
    boolean isAutoPlaying = false;
    boolean controlsVisible = false;
    ArrayList<PackageItem> linkList = new ArrayList<>();
    ArrayList<PackageItem> linkListBackup = new ArrayList<>();
    ArrayList<PackageItem> linkListFiltered = new ArrayList<>();
    boolean autoPlay = true;
    String accessType = "";
    String serverName = "";
    int selectedIndex = 0;
    boolean isDialogShown = false;
    boolean isFinished = false;
    VideoInfo currentVideo = new VideoInfo();
    ArrayList<PackageTypeModel> packageVideos = new ArrayList<>();
    long elapsedSeconds2 = 0L;
    boolean wasResumed = false;
    String accessToken = "";
    double currentMinute = 0.0;
    int statusCode = 0;
    String serverAddress = "";
    String serverPath = "";
    /**
     * Treats the level extra as a percentage in four bands, for example 30 maps to battery1. A
     * level of 0 (also the default when the extra is absent) or above 100 leaves the icon
     * unchanged.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            if (level > 0 && level <= 25) {
                batteryIcon.setImageResource(com.telrilio.mobile.R.drawable.battery3);
            } else if (level > 25 && level <= 50) {
                batteryIcon.setImageResource(com.telrilio.mobile.R.drawable.battery1);
            } else if (level > 50 && level <= 75) {
                batteryIcon.setImageResource(com.telrilio.mobile.R.drawable.battery2);
            } else if (level > 75 && level <= 100) {
                batteryIcon.setImageResource(com.telrilio.mobile.R.drawable.battery);
            }
        }
    };

    static {
        // Runs once per class load. Cookies are accepted only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * displayMode 2 builds an HLS source. Every other value, including 3, uses the extractor-based
     * progressive source. Both report events on handler to this activity.
     */
    private MediaSource createMediaSource() {
        switch (displayMode) {
            case 2:
                Log.v("HlsMediaSource", "" + videoUri);
                return new HlsMediaSource(videoUri, dataSourceFactory, handler, this);
            case 3:
                return new ExtractorMediaSource(videoUri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler, this);
            default:
                return new ExtractorMediaSource(videoUri, dataSourceFactory, new DefaultExtractorsFactory(),
                        handler, this);
        }
    }

    /**
     * Retries playback at most twice, then gives up. Without a network it only shows the Wi-Fi
     * dialog and does not count an attempt. Attempts 0 and 1 rebuild the player and seek back. At
     * attempt 2 the count stops rising, so every later call lands in that branch again. That
     * branch shows the error dialog when accessType is empty, and otherwise stops the ad timer.
     * Exceptions are only logged.
     */
    private void retryPlayback() {
        try {
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showWifiFirstAccessDialog(this);
            } else {
                if (retryAttempts > 2) {
                    return;
                }
                // Guards against re-entry while this call is running. The flag is cleared before
                // the call returns.
                if (!isRetrying) {
                    isRetrying = true;
                    // Runs before releasePlayer, so the position is captured while the old player
                    // still exists.
                    saveCurrentPosition();
                    if (retryAttempts == 2) {
                        if (accessType.equals("")) {
                            showErrorDialog(this);
                        } else if (!accessType.equals("") && durationTimer != null) {
                            adContainer.setVisibility(View.GONE);
                            elapsedSeconds = 0L;
                            durationTimer.cancel();
                            durationTimer = null;
                        }
                    } else {
                        releasePlayer();
                        // True means a permission request is pending. The player is then not
                        // rebuilt here, but the attempt still counts.
                        if (!requestStoragePermission()) {
                            isSeeking = true;
                            initializePlayer();
                            // A position of 0 means start from the beginning, so no seek is made.
                            if (seekPosition > 0L) {
                                player.seekTo(seekPosition.longValue());
                            }
                        }
                        retryAttempts++;
                    }
                    isRetrying = false;
                    // A retry restarts idle tracking from zero.
                    if (idleTimer != null) {
                        elapsedSeconds2 = 0L;
                        idleTimer.cancel();
                        idleTimer = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.v("Exception", "" + e.getMessage());
        }
    }

    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Only source errors can be behind the live window. The cause chain is walked because that
     * exception may arrive wrapped in others.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Returns true when a permission request was issued with request code 0. Callers must then
     * skip preparing the player until the result arrives.
     */
    @TargetApi(23)
    private boolean requestStoragePermission() {
        if (needsStoragePermission(videoUri)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while a player exists; callers run releasePlayer first to force a rebuild.
     * Clearing the shared flags lets the bitrate preference and dialogs be applied again to the
     * new player.
     */
    private void initializePlayer() {
        if (player == null) {
            VideoPlayerEXOWatchSeries.dialogsRestored = false;
            VideoPlayerEXOWatchSeries.bitrateSet = false;
            bufferingView.setVisibility(View.VISIBLE);
            // Forces the HLS branch of createMediaSource for every player built here.
            displayMode = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.APP_NAME);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            playerHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);
            // Must be assigned before createMediaSource, which reads it.
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            MediaSource mediaSource = createMediaSource();
            playerView.setPlayer(player);
            // Restores the play/pause state that releasePlayer saved.
            player.setPlayWhenReady(needsSetup);
            // When a permission request is issued, this returns before prepare. The player is then
            // attached to the view but left unprepared.
            if (requestStoragePermission()) {
                return;
            }
            // playbackState is used as the window index to resume, with C.INDEX_UNSET meaning no
            // resume. For example, 0 and a resumePosition of 45000 start window 0 at 45 s. The
            // seek comes before prepare, and resetPosition is false when resuming, so prepare
            // keeps that position.
            boolean haveResumePosition = playbackState != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(playbackState, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            isSourceLoaded = false;
            controlsVisible = false;
            playerView.showController();
            // Called for its side effect of refreshing the connection icon; the result is not
            // used.
            isNetworkAvailable(this);
            controlsLayout.setVisibility(View.VISIBLE);
            // Hide the controls again after four seconds
            countDownTimer = new CountDownTimer(4000L, 1000L) {
                @Override
                public void onFinish() {
                    controlsVisible = true;
                    controlsLayout.setVisibility(View.GONE);
                    playerView.hideController();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    /**
     * Saves play-when-ready into needsSetup so initializePlayer can restore it. The track selector
     * and helper are dropped with the player, because the next player gets new ones. Calling this
     * twice is harmless, since the second call sees a null player.
     */
    private void releasePlayer() {
        if (player != null) {
            needsSetup = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
            playerHelper = null;
        }
    }

    /**
     * Only API 23 and above have runtime permissions. Below that, this is always false.
     */
    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passing the meter makes transfers from this factory count toward bandwidth estimates; null
     * keeps them out.
     */
    private DataSource.Factory buildDataSourceFactory2(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory2(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Looks up the current video under the key videoId + "_" + serviceId, using an empty title and
     * image when it is missing. It then loads serverMessage as the content URL on the cast device,
     * with autoplay from position 0. Nothing is sent when there is no cast session or remote
     * client.
     */
    public void onSessionStarted2() {
        Log.v("Tuts+", "onSessionStarted");
        VideoDatabase dbHelper = new VideoDatabase(this);
        dbHelper.open();
        VideoInfo video = dbHelper.getVideoById(videoId + "_" + serviceId);
        currentVideo = video;
        String image;
        String title;
        if (video != null) {
            if (video.imageUrl.equals("")) {
                image = "";
            } else {
                image = currentVideo.imageUrl;
            }
            title = currentVideo.name.equals("") ? "" : currentVideo.name;
        } else {
            image = "";
            title = "";
        }

        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient() != null) {
            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager()
                    .getCurrentCastSession().getRemoteMediaClient();
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
            movieMetadata.addImage(new WebImage(Uri.parse(image)));
            movieMetadata.addImage(new WebImage(Uri.parse(image)));
            mediaInfo = new MediaInfo.Builder(serverMessage)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("videos/mp4")
                    .setMetadata(movieMetadata)
                    .build();

            // Any status update closes this screen and opens the expanded cast controls. Each call
            // registers a further callback.
            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();
                    VideoPlayerEXOActivity.this.finish();
                    Intent intent = new Intent(VideoPlayerEXOActivity.this, ExpandedControlsActivity.class);
                    VideoPlayerEXOActivity.this.startActivity(intent);
                }

                @Override
                public void onAdBreakStatusUpdated() {
                }

                @Override
                public void onMetadataUpdated() {
                    super.onMetadataUpdated();
                }

                @Override
                public void onPreloadStatusUpdated() {
                }

                @Override
                public void onQueueStatusUpdated() {
                    super.onQueueStatusUpdated();
                }

                @Override
                public void onSendingRemoteMediaRequest() {
                }
            });

            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(Boolean.TRUE)
                    .setCurrentTime(0L).build());
            dbHelper.close();
        }
    }

    /**
     * Only resources read after this call see the new locale; views already inflated keep their
     * text. The code is lowercased, so "EN" becomes "en".
     */
    public void setAppLocale(String localeCode) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= 17) {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }

        res.updateConfiguration(conf, dm);
    }

    /**
     * With autoPlay2 the language field is shown as the title. Otherwise the title comes from the
     * database. A missing record or any other exception hides the title bar instead.
     */
    void fillTitleAndRate() {
        try {
            if (autoPlay2) {
                titleText.setText(language);
            } else {
                VideoDatabase dbHelper = new VideoDatabase(this);
                dbHelper.open();
                VideoInfo video = dbHelper.getVideoById(videoId + "_" + serviceId);
                dbHelper.close();
                titleText.setText(video.title);
            }
        } catch (Exception e) {
            titleLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + e.getMessage());
        }
    }

    /**
     * False when there is no active network, it is not connected, or updateNetworkIcon does not
     * recognise its type. The icon only changes when connected.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = NetworkUtils.getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected()
                && updateNetworkIcon(activeNetwork.getType(), activeNetwork.getSubtype());
    }

    /**
     * Returns true for Wi-Fi and the listed mobile subtypes, and false for other subtypes and
     * other network types. UMTS, EVDO_0, EVDO_A, HSDPA and HSUPA return true without changing the
     * icon.
     */
    public boolean updateNetworkIcon(int netType, int netSubtype) {
        if (netType == ConnectivityManager.TYPE_WIFI) {
            connectionIcon.setImageDrawable(ContextCompat.getDrawable(this, com.telrilio.mobile.R.drawable.wifi));
            return true;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            switch (netSubtype) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    connectionIcon.setImageDrawable(ContextCompat.getDrawable(this, com.telrilio.mobile.R.drawable.edge));
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    connectionIcon.setImageDrawable(ContextCompat.getDrawable(this, com.telrilio.mobile.R.drawable.h));
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    connectionIcon.setImageDrawable(ContextCompat.getDrawable(this, com.telrilio.mobile.R.drawable.edge));
                    return true;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectionIcon.setImageDrawable(ContextCompat.getDrawable(this, com.telrilio.mobile.R.drawable.lte));
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    connectionIcon.setImageDrawable(ContextCompat.getDrawable(this, com.telrilio.mobile.R.drawable.h_plus));
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Error dialog with Retry and Exit; the Next button is hidden and touches outside do not close
     * it. Retry rebuilds the player the same way retryPlayback does, but does not count an
     * attempt.
     */
    @SuppressLint("InflateParams")
    public void showErrorDialog(final Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(com.telrilio.mobile.R.layout.watchseries_display_error, null);
        dialogBuilder.setView(dialogView);

        dialog2 = dialogBuilder.create();
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();

        TextView errorMessage = (TextView) dialogView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
        errorMessage.setText(com.telrilio.mobile.R.string.something_goes_wrong);
        Button retry = (Button) dialogView.findViewById(com.telrilio.mobile.R.id.retry);
        Button next = (Button) dialogView.findViewById(com.telrilio.mobile.R.id.next);
        next.setVisibility(View.GONE);
        Button cancel = (Button) dialogView.findViewById(com.telrilio.mobile.R.id.cancel);

        retry.setText(com.telrilio.mobile.R.string.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before rebuilding, so the new player starts with no discontinuity
                // pending.
                discontinuityPending = false;
                dialog2.dismiss();
                VideoPlayerEXOActivity.accessReleasePlayer(VideoPlayerEXOActivity.this);
                if (!VideoPlayerEXOActivity.accessRequestStoragePermission(VideoPlayerEXOActivity.this)) {
                    VideoPlayerEXOActivity.accessSetSeeking(VideoPlayerEXOActivity.this, true);
                    VideoPlayerEXOActivity.accessInitializePlayer(VideoPlayerEXOActivity.this);
                    if (seekPosition > 0L) {
                        player.seekTo(seekPosition.longValue());
                    }
                }
                // Reapplied after the rebuild, because the new player starts with a new track
                // selector.
                VideoPlayerEXOActivity.this.restoreTrackSelection();
            }
        });

        cancel.setText(com.telrilio.mobile.R.string.options_exit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                // Releases the player before finishing the activity passed in.
                VideoPlayerEXOActivity.accessReleasePlayer(VideoPlayerEXOActivity.this);
                activity.finish();
            }
        });
    }

    /**
     * Applies the saved bitrate preference once per player. An empty or "auto" preference leaves
     * adaptive selection alone. "low" pins the lowest bitrate track, "high" the highest, and any
     * other value pins track 0. For example, with bitrates 800000, 1500000 and 3000000, "low"
     * selects track 0 and "high" selects track 2. initializePlayer clears bitrateSet, so a rebuilt
     * player gets the preference again.
     */
    public void selectBitrateTrack(TrackGroupArray trackGroups) {
        bitratePreference = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");
        if (!bitratePreference.equals("") && !bitratePreference.equals("auto")) {
            try {
                if (!VideoPlayerEXOWatchSeries.bitrateApplied && !VideoPlayerEXOWatchSeries.bitrateSet) {
                    // Renderer 0 and its first track group are taken as the tracks to choose from.
                    // If there is no mapped track info yet, this throws, and the catch marks the
                    // preference as handled.
                    TrackGroupArray tracks = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                    // Starts above any realistic bitrate so the first track always qualifies as
                    // the lowest. A track whose bitrate is Format.NO_VALUE (-1) also counts as the
                    // lowest.
                    int min_bitrate = 1000000000;
                    int selected_track_id = 0;
                    int max_bitrate = 0;

                    // Pick the lowest or highest bitrate track of the first group
                    for (int i = 0; i < tracks.get(0).length; i++) {
                        int bitrate = tracks.get(0).getFormat(i).bitrate;
                        if (bitratePreference.equals("low")) {
                            if (bitrate < min_bitrate) {
                                selected_track_id = i;
                                min_bitrate = bitrate;
                            }
                        } else if (bitratePreference.equals("high") && bitrate > max_bitrate) {
                            selected_track_id = i;
                            max_bitrate = bitrate;
                        }
                    }

                    trackSelector.setSelectionOverride(0, tracks,
                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, selected_track_id));
                    Log.v(" max_bitrate_track_id", "" + selected_track_id);
                    VideoPlayerEXOWatchSeries.bitrateSet = true;
                    VideoPlayerEXOWatchSeries.bitrateApplied = false;
                }
            } catch (Exception e) {
                // Set even on failure, so a failing selection is not tried again for this player.
                VideoPlayerEXOWatchSeries.bitrateSet = true;
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }
}
