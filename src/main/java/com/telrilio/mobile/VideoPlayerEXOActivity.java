/*
 * Plays one video or service stream full screen with ExoPlayer and, when access is missing, sells
 * it as a single video or through a package. Playback always follows one chain: a link string
 * becomes videoUri, releasePlayer drops any old player, initializePlayer builds a new one from
 * createMediaSource, and seekPosition, saved by saveCurrentPosition just before each release, is
 * sought again afterwards. Purchase and package calls answer through the three-argument onResult,
 * which updates local tables and then starts MediaLinkTask to fetch the now-permitted link. Static
 * flags on VideoPlayerEXOWatchSeries gate the automatic subtitle and bitrate choice:
 * initializePlayer clears two of them so each new player gets one pass, and onRestart sets all
 * four so restoreTrackSelection's overrides stand. Three timers carry the timing: countDownTimer
 * hides controls or delays a retry, durationTimer counts down a preview, and idleTimer counts
 * watch time.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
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
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.RadioPlayer.MyService;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.classes.NetworkUtils;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.mobile.home.adapters.SuggestionAdapter;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.MakeServiceVodPurchaseCall;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.VideoBookmarkTask;
import com.telrilio.servercalls.VideosOfServiceTask;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import org.json.JSONArray;
import org.json.JSONObject;

import model.PackageItem;
import model.PackageModel;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoInfo;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;

/***
 * Class that handles the video playback
 * <p>
 * Player screen for one video that also handles buying it. Server calls report back through
 * onResult, and each response is routed by the name of the call that produced it.
 * <p>
 * Full-screen ExoPlayer screen. The activity itself is the listener for player, renderer, source,
 * cast, swipe and server callbacks. It runs in one of two modes: an empty accessType fetches the
 * link through MediaLinkTask, and a non-empty accessType plays that URI directly with a countdown
 * overlay.
 * <p>
 * Plays a single video with ExoPlayer. It takes player, renderer, media-source and cast-session
 * callbacks and runs the timers that track how long the video is watched.
 * <p>
 * This part holds the purchase dialog for the current video. It has a single-video tab and a
 * package tab, and each leads to a server call that gets this activity as both context and
 * callback.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback,
        SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, SessionManagerListener, CastStateListener,
        PlayerForwardPreviousInterface {

    /**
     * Shared by the adaptive track selection factory and the DefaultDataSourceFactory built in
     * initializePlayer, so bitrate switching is driven by throughput measured on this screen's own
     * segment loads. buildDataSourceFactory passes the same meter to ApplicationClass when asked
     * to, so the first factory from onCreate measures into it as well.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Set true on every STATE_READY and cleared by the next/previous callback and by the retry
     * button of the error dialog. While it is true, onPlayerStateChanged counts buffering events
     * in pairs and logs the minutes between them. Being static, the value outlives a single
     * activity instance and is seen by the next one.
     */
    public static boolean discontinuityPending = false;
    /**
     * Seconds left in the preview countdown, written by each durationTimer tick. Because a
     * STATE_READY after buffering calls startCountdown(elapsedSeconds), a stall pauses the preview
     * instead of restarting it from the full length; paths that zero it make any later restart run
     * for only one second before the purchase dialog.
     */
    long elapsedSeconds;
    SuggestionAdapter adapter;
    /**
     * Preview countdown; non-null only in preview mode while it runs. Every stop both cancels and
     * nulls it, so the rest of the class reads null as "no preview running", and back press uses a
     * non-null value to decide that the purchase dialog must not open on the way out.
     */
    CountDownTimer durationTimer;
    LinearLayout controlsLayout;
    AlertDialog dialog;
    ImageView connectionIcon;
    String currentTitle;
    AlertDialog optionsDialog;
    Button captionsButton;
    PackageListAdapter episodeSource;
    Button captionsDisableButton;
    PackagesVodAdapter episodeAdapter;
    EpisodeAdapter detailsAdapter;
    Button bitrateEnabledButton;
    Button bitrateDisabledButton;
    Button audioDisabledButton;
    /**
     * Thirty-second watch timer from startWatchTimer, created only in full mode from onCreate.
     * Buffering cancels it but keeps the reference so STATE_READY can start it again; it is nulled
     * once the viewership event is logged, by retryPlayback and by onPause, after which no event
     * is sent for this activity instance.
     */
    CountDownTimer idleTimer;
    Button actionButton;
    String bitratePreference;
    SharedPreferences preferences;
    String userLanguage;
    String languageCode;
    Locale locale;
    ImageView batteryIcon;
    SimpleExoPlayerView playerView;
    LinearLayout titleLayout;
    /**
     * Play-when-ready value handed to each new player. releasePlayer copies it back from the old
     * player before freeing it, so a paused video stays paused across a rebuild; onCreate and
     * onNewIntent force it to true so a fresh start plays at once.
     */
    private boolean needsSetup;
    /**
     * Read only by initializePlayer as the window index for its resume seek. With its starting
     * value of 0, which differs from C.INDEX_UNSET, the seek to window 0 at resumePosition happens
     * before every prepare; the parameter of the same name in onPlayerStateChanged is a separate
     * local.
     */
    private int playbackState;
    public Format currentFormat;
    /**
     * Position in milliseconds passed with the window index to player.seekTo just before prepare.
     * seekPosition, not this field, is what the rebuild paths seek to after initializePlayer
     * returns.
     */
    private long resumePosition;
    /**
     * Null whenever no player exists; releasePlayer sets it back to null, and most player calls in
     * this class are guarded by a null check on it. saveCurrentPosition is the exception and
     * relies on its caller.
     */
    SimpleExoPlayer player;
    /**
     * Built per player in initializePlayer and nulled in releasePlayer. The track menu,
     * onTracksChanged and the subtitle and bitrate selection all read the current mapped track
     * info from it, so they only work while a player exists.
     */
    private DefaultTrackSelector trackSelector;
    Toast toast;
    private Handler handler;
    private boolean isSourceLoaded;
    /**
     * Holds the id of the selected package parsed as an int by the package list, the package tab
     * and purchaseVideoPackage; a non-numeric package id throws NumberFormatException at that
     * parse.
     */
    int pendingCount;
    /**
     * Set in onCreate from ApplicationClass, then replaced in every initializePlayer by a
     * DefaultDataSourceFactory using the app's user agent and the shared meter. createMediaSource
     * reads whichever factory was assigned last.
     */
    private DataSource.Factory dataSourceFactory;
    LinearLayout bottomBar;
    PowerManager powerManager;
    private TrackSelectionHelper playerHelper;
    Uri videoUri;
    /**
     * One field serves two timers: the auto-hide of the controls and the three-second delay before
     * retryPlayback after an error. Any code that cancels it, such as back press, onPause, onStop,
     * clickEvent or the follow-up list reply, therefore also drops a pending retry, and a new hide
     * timer replaces the reference to a pending retry.
     */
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
    /**
     * Receives the whole linkList each time a package is selected in the purchase dialog, by a
     * list tap or by opening the package tab; this class only appends to it.
     */
    ArrayList<PackageItem> entries = new ArrayList<>();
    /**
     * Chooses the source type in createMediaSource: 2 builds an HLS source, any other value a
     * progressive ExtractorMediaSource. initializePlayer sets it to 2 just before building, so the
     * sources it creates are HLS.
     */
    int displayMode = 2;
    /**
     * Link string from the last successful MediaLinkTask reply, kept verbatim. videoUri is parsed
     * from it, and loadCurrentVideoOnCast sends it as the cast content id, so before the first
     * link arrives the cast load carries an empty id.
     */
    String serverMessage = "";
    /**
     * Service id from the serviceid extra. Joined with videoId as videoId + "_" + serviceId it
     * forms the VideoDatabase key used throughout: video 34 of service 12 is row "34_12". It is
     * also the ServicesDao key for userInfo.
     */
    String serviceId = "";
    /**
     * Package-user id that MediaLinkTask sends as pkg_usr_id_fk when non-empty. It is seeded from
     * the pkg_usr_id_fk extra and overwritten by resolveStream, the package list tap,
     * purchaseVideoPackage and the four-string onResult.
     */
    String userId = "";
    /**
     * Holds the videoname extra and later the name of a chosen suggestion. When non-empty,
     * MediaLinkTask sends it as object_name and the end of playback saves a bookmark and opens the
     * follow-up list; when empty, MediaLinkTask stores the returned link on the service row
     * instead.
     */
    String language = "";
    String videoId = "";
    boolean enabled = false;
    /**
     * Set when the isTrailer extra is present, whatever its value. Trailers show the video name
     * directly as the title, close the screen at STATE_ENDED, and skip the bookmark on back press.
     */
    boolean autoPlay2 = false;
    /**
     * from_bundle extra, forwarded unchanged by MediaLinkTask as from_bundle when non-empty.
     */
    String fallbackTitle = "";
    /**
     * Set for the length of one retryPlayback attempt; a call that finds it true returns without
     * doing anything.
     */
    boolean isRetrying = false;
    /**
     * Counts rebuilds done by retryPlayback. The first two errors rebuild and raise it to 1 and
     * then 2; every later error finds 2, which shows the error dialog in full mode or stops the
     * preview, and leaves it at 2, so each further error repeats that step.
     */
    int retryAttempts = 0;
    /**
     * True while the follow-up list is being requested or shown. STATE_ENDED handling is skipped
     * while it is set, so a repeated end event neither saves the bookmark nor requests the list a
     * second time; dismissing the suggestion dialog by any route clears it.
     */
    boolean fetching = false;
    boolean isAutoPlaying = false;
    /**
     * Set false when a path shows the controls and true when a timer hides them. clickEvent shows
     * the controller when it is true and hides it otherwise; the touch listener shows it when it
     * is false and hides it otherwise.
     */
    boolean controlsVisible = false;
    /**
     * Purchased packages of this service type that pass the VodPackageDao minimum-quantity query.
     * A non-empty list lets the suggestion flow spend one directly through purchaseVideoPackage
     * without asking the user to choose.
     */
    ArrayList<PackageItem> linkListBackup = new ArrayList<>();
    boolean autoPlay = true;
    /**
     * Holds the preview_duration extra; onCreate parses it as a float number of seconds and
     * truncates it to start the preview countdown.
     */
    String serverName = "";
    int selectedIndex = 0;
    /**
     * Once true, neither the countdown's onFinish nor the skip tap opens the purchase dialog. Back
     * press sets it when it stops a running preview, so leaving the screen does not pop the dialog
     * up on the way out.
     */
    boolean isDialogShown = false;
    /**
     * Set by resolveStream when a purchased package already lists videoId and MediaLinkTask has
     * been started for it. Both callers test it right after resolveStream returns and clear it
     * before returning, which stops their own purchase flow.
     */
    boolean isFinished = false;
    ArrayList<PackageTypeModel> packageVideos = new ArrayList<>();
    /**
     * Tick count of idleTimer. Buffering cancels the timer without clearing this, so ticks add up
     * across restarts: 20 ticks, a stall, then 9 more ticks reach the threshold of 29 and log the
     * viewership event.
     */
    long elapsedSeconds2 = 0L;
    boolean wasResumed = false;
    String accessToken = "";
    double currentMinute = 0.0;
    int statusCode = 0;
    String serverAddress = "";
    String serverPath = "";
    /**
     * Swaps the battery icon by charge level: 1 to 25, 26 to 50, 51 to 75 and 76 to 100 each map
     * to their own drawable. A level of 0, or a missing extra read as 0, leaves the icon as it
     * was.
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

    String mediaUrl;
    String episodeNumber;
    String appLanguage;
    /**
     * Holds the ParentServiceID extra. When non-empty, recordVideoPlay also writes the bookmark
     * flag on that service row, next to the one for serviceId.
     */
    String lastError = "";
    String pendingTitle = "";
    String pendingDetail = "";

    /**
     * Package chosen in the purchase dialog, either by a list tap or as the first entry when the
     * package tab opens. The package purchase request and the purchase log on its reply read its
     * id, price, duration, label and oneTime from it.
     */
    PackageItem selectedPackage;
    SwipeGestureDetector swipeDetector;
    /**
     * Service row for serviceId, reloaded from ServicesDao on every player state change, after
     * each fetched link and whenever a purchase dialog opens. It is null until the first load,
     * which is why onPause tests it; isMovie, isVideosParent, isFree and isOwnership steer the
     * purchase and suggestion flows.
     */
    ServiceInfo userInfo;
    /**
     * Videos offered after playback ends, index-aligned with episodeRows: both are filled in the
     * same order, with the same inserts at index 0, so a grid position picks the same video in
     * both lists.
     */
    ArrayList<VideoInfo> bookmarks;
    String packageUserId = "";
    /**
     * Grid rows as {videoId, title, logo, status}. In the list from the server, the video just
     * watched is placed first with the title "Replay Video".
     */
    ArrayList<String[]> episodeRows = new ArrayList<>();
    /**
     * Set by back press. A SAVE_BOOKMARK reply closes the screen only when this is set or playback
     * has ended, and a SAVE_BOOKMARK_SUGGESTION reply releases the player only when it is set.
     */
    boolean exiting = false;
    /**
     * Holds the preview_url extra. The purchase and package replies empty it on success, so later
     * timers, errors and back presses take the full-playback branches for the rest of this
     * activity's life.
     */
    String accessType = "";
    /**
     * Set after a successful single-video purchase, package purchase or package watch reply;
     * finish then returns result code 200 with the launching intent.
     */
    boolean isTracking = false;
    /**
     * Replaced on every video parsed from the list, so after a list loads it refers to the last
     * video in the response, not necessarily the one being played.
     * Replaced by the lookup in showPurchaseDialog. The null check there covers a missing row.
     */
    VideoInfo currentVideo = new VideoInfo();
    String referrer="";
    String link="";

    ImageView hdIcon;

    /**
     * Installed in onCreate as the process-wide default CookieHandler unless it already is the
     * default, so cookies set on HttpURLConnection requests such as the link fetch are kept for
     * later requests in the same process.
     */
    private static final CookieManager cookieManager = new CookieManager();
    String pendingUrl;
    ImageView sdIcon;
    ArrayList<ServiceItem> serverList;
    /**
     * Play services availability code. A failure while wiring cast in onCreate overwrites it with
     * -1, so onDestroy does not try to remove cast listeners that were never added.
     */
    int playServicesStatus;
    TextView rateText, elapsedView, titleText, debugText;
    Button subtitleOffButton;
    AlertDialog errorDialog;
    long previewDuration;

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    String title;

    /**
     * Epoch seconds of the first buffering event in the current pair; the second event of the pair
     * subtracts it to log the whole minutes in between.
     */
    double minuteStart = 0D;
    /**
     * Buffering events counted since the last logged pair; it goes 0, 1, 2 and is reset to 0 when
     * the pair is logged.
     */
    int bufferCount = 0;

    String resumeToken;
    String videoUrl;

    int mode = 2;

    ImageView backIcon, backButton, actionIcon;
    /**
     * linkList backs the purchase dialog's package list and the owned-packages list;
     * linkListFiltered holds the most recent package query before it is copied into linkList.
     */
    ArrayList<PackageItem> linkList = new ArrayList<>(), linkListFiltered = new ArrayList<>();

    /**
     * Payment mode sent with the confirmed purchase calls: "0" while the airtime box is checked,
     * "1" for mobile money. Confirm buttons recompute it from the box state before sending.
     */
    String caption = "";
    String statusMessage = "";

    SuggestionAdapter suggestionAdapter;
    LinearLayout linearLayout;
    PackagesVodAdapter packagesVodAdapter;
    SharedPreferences settings;
    private boolean shouldAutoPlay;
    private int resumeWindow;
    private DataSource.Factory mediaDataSourceFactory;
    private TrackSelectionHelper trackSelectionHelper;
    CommentAdapter commentAdapter;
    SharedPreferences prefs;
    ImageView iconView;
    private boolean needRetrySource;
    Bundle extras;
    ArrayList<PackageItem> packageList = new ArrayList<>();
    boolean isPaused = false;
    boolean isCompleted = false;
    /**
     * Last saved playback position in milliseconds, written only by saveCurrentPosition before a
     * release. It is sought again after the rebuilds in retryPlayback, the retry button, onRestart
     * and MediaLinkTask; a value of 0 means nothing has been saved.
     */
    Long seekPosition = Long.valueOf("0");
    String videoTitle = "";
    String videoRating = "";

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Case 3 and the default build the same ExtractorMediaSource with the default extractors, so
     * only the value 2 changes the result. Both source types receive handler and this, so load and
     * format events are delivered to the activity's source listener methods on the main thread.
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
     * Rebuilds the player after an error, at most twice, keeping the saved position. It is called
     * only from the three-second timer in onPlayerError; the whole body runs inside one try, so
     * any failure is logged and the attempt simply ends.
     */
    private void retryPlayback() {
        try {
            // Offline, the network dialog is shown and nothing is counted, so a later error
            // retries from the same count.
            if (!AppUtils.isNetworkConnected(this)) {
                AppUtils.showWifiFirstAccessDialog(this);
            } else {
                if (retryAttempts > 2) {
                    return;
                }
                if (!isRetrying) {
                    isRetrying = true;
                    // The position must be read before releasePlayer nulls the player, otherwise
                    // the rebuilt player could not return to it.
                    saveCurrentPosition();
                    // Third and later errors: full mode shows the error dialog, whose retry button
                    // rebuilds without counting; preview mode gives up on playback by hiding the
                    // overlay and stopping the countdown.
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
                        // releasePlayer comes first because initializePlayer does nothing while a
                        // player exists. isSeeking is set before the seek and cleared again by
                        // onPositionDiscontinuity.
                        releasePlayer();
                        if (!requestStoragePermission()) {
                            isSeeking = true;
                            initializePlayer();
                            // A saved position of 0 is not sought, leaving the player where
                            // prepare put it.
                            if (seekPosition > 0L) {
                                player.seekTo(seekPosition.longValue());
                            }
                        }
                        retryAttempts++;
                    }
                    isRetrying = false;
                    // Every attempt also drops the watch timer; since it is created only in
                    // onCreate, no viewership event follows a retry in this instance.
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

    /**
     * Font scale the user chose in the system caption settings, read through CaptioningManager,
     * which needs API 19.
     */
    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    /**
     * Converts the user's system caption style from CaptioningManager into ExoPlayer's
     * CaptionStyleCompat; needs API 19.
     */
    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * True only for source errors whose cause chain, walked one getCause at a time until null,
     * contains a BehindLiveWindowException; renderer and other error types return false at once.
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
     * Returns true when it has just asked for READ_EXTERNAL_STORAGE; the caller must then stop and
     * let onRequestPermissionsResult continue with initializePlayer. False means no request was
     * needed and the caller may go on.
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
     * Builds and prepares a player for videoUri only when none exists, so every rebuild path calls
     * releasePlayer first. Clearing dialogsRestored and bitrateSet lets the next onTracksChanged
     * apply the saved subtitle and bitrate preferences to this new player.
     */
    private void initializePlayer() {
        if (player == null) {
            VideoPlayerEXOWatchSeries.dialogsRestored = false;
            VideoPlayerEXOWatchSeries.bitrateSet = false;
            bufferingView.setVisibility(View.VISIBLE);
            displayMode = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.APP_NAME);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            playerHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            // The activity receives player state, audio, video and metadata callbacks itself; most
            // of those handlers are empty.
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);
            // Must be assigned before createMediaSource, which reads dataSourceFactory, so the new
            // source loads through this factory with the app user agent.
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            MediaSource mediaSource = createMediaSource();
            playerView.setPlayer(player);
            player.setPlayWhenReady(needsSetup);
            // When permission is being requested, the player is left created but unprepared until
            // the grant arrives.
            if (requestStoragePermission()) {
                return;
            }
            // prepare resets the position only when there is no resume window; with one, the seek
            // just made is kept.
            boolean haveResumePosition = playbackState != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(playbackState, resumePosition);
            }
            player.prepare(mediaSource, !haveResumePosition, false);
            isSourceLoaded = false;
            controlsVisible = false;
            playerView.showController();
            // Called for its side effect: updateNetworkIcon sets the connection icon shown with
            // the controls.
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
     * Copies play-when-ready into needsSetup and frees the player, nulling the selector and helper
     * with it. The position is not saved here; callers that want to resume call
     * saveCurrentPosition first. A second call does nothing because of the null check.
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
     * True only on API 23 or later when READ_EXTERNAL_STORAGE has not been granted; the uri does
     * not enter the decision.
     */
    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The application object builds the factory; the flag only decides whether the shared
     * bandwidth meter is attached or null is passed.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Hands the current link to a running cast session. Title and image come from the
     * VideoDatabase row videoId_serviceId, or empty strings when the row is missing; the receiver
     * starts at 0 ms with autoplay, not at the local position. Without a current session or remote
     * media client nothing is sent.
     */
    public void loadCurrentVideoOnCast() {
        Log.v("Tuts+", "onSessionStarted");
        VideoDatabase dbHelper = new VideoDatabase(this);
        dbHelper.open();
        VideoInfo video = dbHelper.getVideoById(videoId + "_" + serviceId);
        // currentVideo is replaced here, by null when the row is missing.
        currentVideo = video;
        String image;
        String title;
        if (video != null) {
            if (video.logo.equals("")) {
                image = "";
            } else {
                image = currentVideo.logo;
            }
            title = currentVideo.videoName.equals("") ? "" : currentVideo.videoName;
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
            // serverMessage, the link from MediaLinkTask, is the content id; the stream is
            // declared buffered with a fixed content type.
            mediaInfo = new MediaInfo.Builder(serverMessage)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("videos/mp4")
                    .setMetadata(movieMetadata)
                    .build();

            // The first status update closes this screen and opens the expanded cast controls; the
            // callback then removes itself.
            remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                @Override
                public void onStatusUpdated() {
                    super.onStatusUpdated();
                    remoteMediaClient.unregisterCallback(this);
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

            // The load is sent after the callback is registered, so the first status update it
            // causes reaches that callback.
            remoteMediaClient.load(new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(Boolean.TRUE)
                    .setCurrentTime(0L).build());
            dbHelper.close();
        }
    }

    /**
     * Overwrites the locale of this activity's Resources so later getString calls use the saved
     * language; the code is lowercased, so "FR" and "fr" give the same locale. On API 17 and later
     * setLocale also sets the layout direction.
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
     * Trailers show the videoname extra; otherwise the title comes from the VideoDatabase row. A
     * missing row makes video null, the dereference throws, and the catch hides the whole title
     * bar.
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
                titleText.setText(video.videoTitle);
            }
        } catch (Exception e) {
            titleLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + e.getMessage());
        }
    }

    /**
     * True only when a network is connected and updateNetworkIcon recognizes its type; because of
     * the && chain the icon is touched only when connected.
     */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetwork = NetworkUtils.getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected()
                && updateNetworkIcon(activeNetwork.getType(), activeNetwork.getSubtype());
    }

    /**
     * Returns whether the network type is one it handles. Wi-Fi and most mobile subtypes set their
     * icon; UMTS, EVDO 0 and A, HSDPA and HSUPA return true but keep whatever icon was set before.
     * Unknown subtypes and other network types return false.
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
     * Shows the generic error with Retry and Exit. The dialog is kept in dialog2 so onPause and
     * onRestart can dismiss it, and it cannot be dismissed by touching outside.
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
        // Retry rebuilds without touching retryAttempts, seeks to the saved position, then
        // reapplies the user's saved track choices from TrackSelectionHelper.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discontinuityPending = false;
                dialog2.dismiss();
                releasePlayer();
                if (!requestStoragePermission()) {
                    isSeeking = true;
                    initializePlayer();
                    if (seekPosition > 0L) {
                        player.seekTo(seekPosition.longValue());
                    }
                }
                VideoPlayerEXOActivity.this.restoreTrackSelection();
            }
        });

        cancel.setText(com.telrilio.mobile.R.string.options_exit);
        // Exit releases the player and finishes the activity passed in.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                releasePlayer();
                activity.finish();
            }
        });
    }

    /**
     * Applies the low or high bitrate preference to renderer 0 once per player: the static
     * bitrateSet is cleared by initializePlayer and set here, and bitrateApplied, set by
     * onRestart, also blocks it. Empty or "auto" leaves adaptive selection alone. A failure still
     * sets bitrateSet, so it is not retried on every track change.
     */
    public void selectBitrateTrack(TrackGroupArray trackGroups) {
        bitratePreference = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");
        if (!bitratePreference.equals("") && !bitratePreference.equals("auto")) {
            try {
                if (!VideoPlayerEXOWatchSeries.bitrateApplied && !VideoPlayerEXOWatchSeries.bitrateSet) {
                    TrackGroupArray tracks = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);
                    // Starts above any real bitrate, so in low mode the first track always wins
                    // its comparison.
                    int min_bitrate = 1000000000;
                    int selected_track_id = 0;
                    int max_bitrate = 0;

                    // Pick the lowest or highest bitrate track of the first group
                    for (int i = 0; i < tracks.get(0).length; i++) {
                        // Example: bitrates 800000, 1500000 and 3000000 pick index 0 for "low" and
                        // index 2 for "high"; any other preference keeps index 0.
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

                    // The override fixes a single track of group 0, so adaptive switching stops
                    // for that renderer.
                    trackSelector.setSelectionOverride(0, tracks,
                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, selected_track_id));
                    Log.v(" max_bitrate_track_id", "" + selected_track_id);
                    VideoPlayerEXOWatchSeries.bitrateSet = true;
                    VideoPlayerEXOWatchSeries.bitrateApplied = false;
                }
            } catch (Exception e) {
                VideoPlayerEXOWatchSeries.bitrateSet = true;
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }

    /**
     * Picks a subtitle track on renderer 2 by three-letter language code, once per player under
     * the static dialogsRestored and chromecastReady flags. With no saved preference the app
     * language maps ar to ara, en to eng, fr to fra and anything else to ara; a saved "arabic",
     * "english", "french" or "default" selects the same way, and "none" selects nothing.
     */
    public void selectSubtitleTrack(TrackGroupArray trackGroups)  {
        episodeNumber=preferences.getString(AppConfig.SUBTITLE_PREF_KEY, "");
        appLanguage=preferences.getString(AppConfig.LANGUAGES_KEY, "");
        // episodeNumber not defined
        if (episodeNumber.equals("")) {
            // By default
            if (AppConfig.TRUE_STRING == "true") {
                if (!VideoPlayerEXOWatchSeries.chromecastReady && !VideoPlayerEXOWatchSeries.dialogsRestored) {
                    try {
                        String subtitleLanguage = "";
                        // AppConfig.FALSE_BOXED switches the default code to
                        // AppConfig.LANGUAGE_CODE instead of deriving it from the app language.
                        if (AppConfig.FALSE_BOXED) {
                            subtitleLanguage = AppConfig.LANGUAGE_CODE;
                        } else {
                            if (appLanguage.equals("ar")) {
                                subtitleLanguage = "ara";
                            } else if (appLanguage.equals("en")) {
                                subtitleLanguage = "eng";
                            } else if (appLanguage.equals("fr")) {
                                subtitleLanguage = "fra";
                            }else {
                                subtitleLanguage = "ara";
                            }
                        }
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        // A choice is made only when the text renderer has at least two groups. A
                        // track matches when its language equals the code; each match replaces the
                        // earlier override for this renderer and group array, so the last matching
                        // track wins.
                        trackGroups = mappedTrackInfo.getTrackGroups(2);
                        if (trackGroups.length > 1) {
                            for (int i = 0; i < trackGroups.length; i++) {
                                for (int j = 0; j < trackGroups.get(i).length; j++) {
                                    if ((trackGroups.get(i).getFormat(j).language) != null) {
                                        if (trackGroups.get(i).getFormat(j).language.contains(subtitleLanguage)) {
                                            if (trackGroups.get(i).getFormat(j).language.equals(subtitleLanguage)) {
                                                Log.v("Subtitles", j + "");
                                                MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Marked done even when nothing matched, so later track changes keep the
                        // current selection.
                        VideoPlayerEXOWatchSeries.dialogsRestored = true;
                    } catch (Exception e) {
                        VideoPlayerEXOWatchSeries.dialogsRestored = true;
                        Log.v("Exception", e.getMessage() + "");
                    }
                    VideoPlayerEXOWatchSeries.chromecastReady = false;
                }
            }
        } else {
            // Preference is set; "none" turns subtitles off
            if (!episodeNumber.equals("none")) {
                try {
                    if (!VideoPlayerEXOWatchSeries.chromecastReady) {
                        if (!VideoPlayerEXOWatchSeries.dialogsRestored) {
                            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            trackGroups = mappedTrackInfo.getTrackGroups(2);
                            if (trackGroups.length > 1) {
                                for (int i = 0; i < trackGroups.length; i++) {
                                    for (int j = 0; j < trackGroups.get(i).length; j++) {
                                        if ((trackGroups.get(i).getFormat(j).language) != null) {
                                            if (episodeNumber.equals("arabic")) {
                                                if (trackGroups.get(i).getFormat(j).language.contains("ara")) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals("ara")) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            } else if (episodeNumber.equals("english")) {
                                                if (trackGroups.get(i).getFormat(j).language.contains("eng")) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals("eng")) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            } else if (episodeNumber.equals("french")) {
                                                if (trackGroups.get(i).getFormat(j).language.contains("fra")) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals("fra")) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            } else if (episodeNumber.equals("default")) {
                                                String subtitles="";

                                                if(appLanguage.equals("ar"))
                                                {
                                                    subtitles="ara";
                                                }
                                                else if(appLanguage.equals("en"))
                                                {
                                                    subtitles="eng";
                                                }
                                                else if(appLanguage.equals("fr"))
                                                {
                                                    subtitles="fra";
                                                }else{
                                                    subtitles="ara";
                                                }
                                                if (trackGroups.get(i).getFormat(j).language.contains(subtitles)) {
                                                    if (trackGroups.get(i).getFormat(j).language.equals(subtitles)) {
                                                        Log.v("Subtitles", j + "");
                                                        MappingTrackSelector.SelectionOverride mySelectionOverride = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), i, j);
                                                        trackSelector.setSelectionOverride(2, trackGroups, mySelectionOverride);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Marked done after a pass with the saved preference; the catch below also
                        // marks it done but leaves chromecastReady as it was.
                        VideoPlayerEXOWatchSeries.dialogsRestored = true;
                        VideoPlayerEXOWatchSeries.chromecastReady = false;
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage() + "");
                    VideoPlayerEXOWatchSeries.dialogsRestored = true;
                }


            }
        }
    }

    /**
     * Starts the preview countdown. One second is added so the first tick, fired right away just
     * under the full time, shows the requested value: 30 gives 31000 ms, the first tick reports
     * about 30990 ms, and integer division shows 30.
     */
    void startCountdown(long durationInSeconds) {
        final long millisInFuture = (durationInSeconds + 1) * 1000;
        durationTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                long durationSeconds = millisUntilFinished / 1000;
                elapsedSeconds = durationSeconds;
                long durationMinutes = durationSeconds / 60;
                if (durationMinutes > 0) {
                    if (durationSeconds > 0) {
                        // From one minute up the text is minutes:seconds without zero padding, so
                        // 125 seconds shows "2:5"; below a minute only the seconds show.
                        elapsedView.setText(durationMinutes + ":" + durationSeconds % 60);
                    } else if (durationSeconds == 0) {
                        elapsedView.setText(durationMinutes + "");
                    }
                } else if (durationMinutes <= 0) {
                    elapsedView.setText(durationSeconds + "");
                    Log.v("DurationSec", durationSeconds + "");
                }
            }

            // When the countdown runs out the position is saved, the player freed, the overlay
            // hidden and the purchase dialog opened, unless isDialogShown says it was already
            // handled.
            public void onFinish() {
                try {
                    if (player != null) {
                        saveCurrentPosition();
                    }
                    releasePlayer();
                    adContainer.setVisibility(View.GONE);
                    if (!isDialogShown) {
                        showPurchaseDialog(true);
                    }
                } catch (Exception e) {
                    Log.v("Exception", e.getMessage() + "");
                }
            }
        }.start();
    }

    /**
     * In full mode, next and previous both rebuild the player from the current videoUri, and any
     * other action does nothing. In preview mode any action frees the player and closes the
     * screen.
     */
    @Override
    public void PlayerForwardPreviousInterface(String action) {
        discontinuityPending = false;
        if (accessType.equals("")) {
            if (action.equals("next")) {
                releasePlayer();
                initializePlayer();
            } else if (action.equals("previous")) {
                releasePlayer();
                initializePlayer();
            }
        } else if (!accessType.equals("")) {
            releasePlayer();
            finish();
        }
    }

    /**
     * Does nothing once the player has been released.
     */
    void seekPlayerTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Stores watch progress locally and on the server. Callers pass the service id first, the
     * video id second, a flag ("1" resume, "0" none) third and the position in ms or "-1" for
     * finished last. The video row videoId_serviceId gets the flag, and VideoBookmarkTask sends
     * service, video and position; its SAVE_BOOKMARK reply is handled in onResult.
     */
    void recordVideoPlay(final String title,
                         final String vodImage,
                         final String position,
                         final String duration) {
        ServicesDao db = new ServicesDao(this);
        db.open();
        // Requires userInfo; it is read without a null check. The service row's bookmark flag is
        // written only when that service already tracks bookmarks.
        if (!userInfo.isBookmark.equals("")) {
            db.updateBookmark(title, position);
            if (!lastError.equals("")) {
                db.updateBookmark(lastError, position);
            }
        }

        if (!vodImage.equals("")) {
            VideoDatabase videoDatabase = new VideoDatabase(this);
            videoDatabase.open();
            // Movie services also keep a copy of the row under AppConfig.PLACEHOLDER_CODE, stamped
            // with the watch time as yyyyMMddHHmmssSS: a finished video deletes that copy,
            // anything else inserts it with isBookmark "1".
            if (userInfo.isMovie.equals("1") && videoDatabase.getVideoById(vodImage + "_" + title) != null) {
                currentVideo = videoDatabase.getVideoById(vodImage + "_" + title);
                currentVideo.serviceId = AppConfig.PLACEHOLDER_CODE;
                SimpleDateFormat newDate = new SimpleDateFormat("yyyyMMddHHmmssSS");
                Date date = new Date();
                currentVideo.watchedDate = newDate.format(date);
                if (duration.equals("-1")) {
                    currentVideo.isBookmark = "0";
                    videoDatabase.deleteVideo(vodImage + "_" + AppConfig.PLACEHOLDER_CODE);
                } else {
                    currentVideo.isBookmark = "1";
                    videoDatabase.insertVideo(currentVideo);
                }
            }
            // currentVideo may be the row just loaded or whatever an earlier step left there, and
            // may be null.
            if (currentVideo != null && !currentVideo.isBookmark.equals("")) {
                videoDatabase.updateBookmark(vodImage + "_" + title, position);
            }
            videoDatabase.close();
        }
        db.close();
        new VideoBookmarkTask(this, this, VideoBookmarkTask.SAVE_BOOKMARK).execute(title, vodImage, duration);
    }

    /**
     * Shows the follow-up grid built from episodeRows. Cancelling saves a finished bookmark;
     * dismissing, by any route, clears fetching so the next end of playback is handled again.
     */
    @SuppressLint("InflateParams")
    void showVodSuggestion() {
        fetching = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View content = getLayoutInflater().inflate(R.layout.vod_suggestion, null);
        builder.setView(content);
        final AlertDialog suggestionDialog = builder.create();
        suggestionDialog.setCanceledOnTouchOutside(false);
        suggestionDialog.show();
        suggestionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recordVideoPlay(userInfo.id, videoId, "0", "-1");
            }
        });
        suggestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fetching = false;
            }
        });
        gridView = (GridView) content.findViewById(R.id.vodsuggestiongrid);
        adapter = new SuggestionAdapter(this, episodeRows, userInfo.isMovie);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes bookmarks, which is aligned with episodeRows; the chosen video
            // becomes videoId and language, the two values MediaLinkTask sends.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                videoId = bookmarks.get(position).videoId;
                language = bookmarks.get(position).videoName;
                SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
                // Free services fetch the link straight away, with no price check.
                if (userInfo.isFree.equals("1")) {
                    suggestionDialog.dismiss();
                    new MediaLinkTask().execute("");
                } else {
                    // The balance check runs only when AppConfig.STATUS_ON is not "1": a price of
                    // 5 against a saved balance of 3 opens the no-balance dialog, whose button
                    // opens the profile screen.
                    if (!AppConfig.STATUS_ON.equals("1") && (Integer.valueOf(bookmarks.get(position).videoPrice) > Integer.valueOf(settings.getString("balance", "0")))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                        View contentview = getLayoutInflater().inflate(R.layout.vodnobalancelayout, null);
                        builder.setView(contentview);
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        TextView warningTitle = (TextView) contentview.findViewById(R.id.vodwarningtitle);
                        TextView warningText = (TextView) contentview.findViewById(R.id.vodwarningtext);
                        warningTitle.setText(getResources().getString(R.string.warning));
                        warningText.setText(getResources().getString(R.string.no_enough_balance));
                        Button confirmed = (Button) contentview.findViewById(R.id.confirmed);

                        confirmed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                openUserProfile();
                            }
                        });
                    } else {
                        // videoId already holds the chosen id here, so the row read is the chosen
                        // video's; an unlocked row plays at once.
                        VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                        videoDatabase.open();
                        currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                        videoDatabase.close();
                        videoId = bookmarks.get(position).videoId;
                        Log.v("suggestion videoid", "videoid: " + videoId);
                        language = bookmarks.get(position).videoName;
                        String suggestionDuration = bookmarks.get(position).duration;
                        suggestionDialog.dismiss();
                        if (currentVideo != null) {
                            if (currentVideo.status.equals("unlocked")) {
                                new MediaLinkTask().execute("");
                            } else {
                                // Locked: owned packages of the service type and those passing the
                                // minimum-quantity query decide the route. resolveStream first
                                // checks whether a package already lists this video; if so it has
                                // started playback and this flow stops.
                                VodPackageDao dao = new VodPackageDao(VideoPlayerEXOActivity.this);
                                dao.open();
                                linkListBackup.clear();
                                linkListFiltered = dao.getPurchasedPackagesByType(userInfo.isMovie);
                                linkListBackup = dao.getPackagesByTypeAndMinQuantity(userInfo.isMovie);
                                dao.close();
                                resolveStream();
                                if (isFinished) {
                                    isFinished = false;
                                    return;
                                }
                                // Owned packages with a qualifying one spend it directly; owned
                                // but none qualifying shows the owned list; no owned package opens
                                // the purchase dialog.
                                if (linkListFiltered.size() > 0) {
                                    if (linkListBackup.size() > 0) {
                                        purchaseVideoPackage();
                                    } else {
                                        showOwnedPackages();
                                    }
                                } else {
                                    showPurchaseDialog(true);
                                }
                                Log.v("service_id makepurchase", "ServiceId: " + serviceId + " Duration: " + bookmarks.get(position).duration);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens UserProfile with the fromshop extra set, after the no-balance warning.
     */
    void openUserProfile() {
        Intent intent = new Intent(this, UserProfile.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromshop", "shopbundle");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Spends an owned package on currentVideo through WatchVodFromPackageCall without asking. The
     * package list is reloaded; the values sent are those of its first entry, which is marked
     * selected and whose id goes to pendingCount. With an empty list every value stays empty and
     * the call is still sent.
     */
    public void purchaseVideoPackage() {
        String id = "";
        String userID = "";
        String price = "";
        String duration = "";
        VodPackageDao dao = new VodPackageDao(this);
        dao.open();
        linkListBackup.clear();
        linkListBackup = dao.getPackagesByTypeAndMinQuantity(userInfo.isMovie);
        dao.close();
        for (int i = 0; i < linkListBackup.size(); i++) {
            linkListBackup.get(0).selected = false;
            id = linkListBackup.get(0).packageId;
            userID = linkListBackup.get(0).packageUserId;
            price = linkListBackup.get(0).price;
            duration = linkListBackup.get(0).duration;
            linkListBackup.get(0).selected = true;
            pendingCount = Integer.parseInt(id);
        }
        // The reply arrives as WatchVodFromPackageCall.callName in onResult; storing the
        // package-user id in userId lets the link fetch that follows name the same package.
        String[][] values = new String[][]{
                {"pkg_usr_id_fk", userID},
                {"pkg_price", price},
                {"pkg_duration", duration},
                {"video_id", currentVideo.videoId},
                {"service_id", serviceId}
        };
        this.userId = userID;
        new WatchVodFromPackageCall(this, this).execute(values);

    }

    /**
     * Receives a package as value (its package-user id), price and duration. It dismisses the
     * dialog held in the dialog field, which showOwnedPackages creates and which must already
     * exist, stores the id for MediaLinkTask and asks the server to spend that package on
     * currentVideo.
     */
    @Override
    public void onResult(String response, String value, String price, String duration) {
        dialog.dismiss();
        userId = value;
        String[][] values = new String[][]{
                {"pkg_usr_id_fk", value},
                {"pkg_price", price},
                {"pkg_duration", duration},
                {"video_id", currentVideo.videoId},
                {"service_id", serviceId}
        };
        new WatchVodFromPackageCall(this, this).execute(values);
    }

    /**
     * Toggles the overlay controls. Offline it only shows the network dialog. When controlsVisible
     * is true the controller is shown, the top menu only in full mode, the connection icon
     * refreshed and a three-second hide timer started; otherwise everything is hidden at once.
     * Every call first removes all children of bottomBar.
     */
    @Override
    public void clickEvent(View view) {
        bottomBar.removeAllViews();
        if (!AppUtils.isNetworkConnected(this)) {

            AppUtils.showWifiFirstAccessDialog(this);

        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if (controlsVisible) {
                controlsVisible = false;
                playerView.showController();
                if (accessType.equals("")) {
                    controlsLayout.setVisibility(View.VISIBLE);
                } else if (!accessType.equals("")) {
                    controlsLayout.setVisibility(View.GONE);
                }
                isNetworkAvailable(this);
                if (countDownTimer != null) {
                    controlsVisible = false;
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Hide the controls again after three seconds
                countDownTimer = new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        controlsVisible = true;
                        controlsLayout.setVisibility(View.GONE);
                        playerView.hideController();
                    }
                }.start();

            } else {
                controlsVisible = true;
                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    // Dispatches server responses by the name of the call that produced them
    @Override
    public void onResult(String callName, int statusCode, String responseString) {
        // Single-video purchase reply. On success the video row is marked unlocked and reread,
        // balance and expiry are saved unless STATUS_ON is "1", preview mode ends, the purchase is
        // logged and the link is fetched. A reply whose status is "Failed" shows the server's msg
        // instead.
        if(callName.equals(MakeServiceVodPurchaseCall.callName)){
            if(statusCode==200){
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")){
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            }else{
                                currentVideo.videoId=videoId;
                                currentVideo.serviceId=serviceId;
                                currentVideo.status="unlocked";
                                VideoDatabase datab=new VideoDatabase(VideoPlayerEXOActivity.this);
                                datab.open();
                                datab.updateVideoStatus(currentVideo);
                                currentVideo=datab.getVideoById(currentVideo.videoId+"_"+currentVideo.serviceId);
                                Log.v("fffffff",currentVideo.status+"  "+currentVideo.videoTitle);
                                datab.close();
                                if(!AppConfig.STATUS_ON.equals("1")){
                                    SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, 0).edit();
                                    editor.putString("balance", obj.getString("balance"));
                                    editor.putString("expirydate", obj.getString("expires"));
                                    editor.commit();
                                }
                                isTracking=true;
                                if(!accessType.equals("")){
                                    accessType="";
                                    controlsLayout.setVisibility(View.VISIBLE);
                                }
                                AppUtils.logPurchaseEvent(VideoPlayerEXOActivity.this, currentVideo.videoId,
                                        currentVideo.videoTitle, getResources().getString(R.string.currency),
                                        "", preferences.getString("msisdn", ""), currentVideo.videoPrice);
                                (new MediaLinkTask()).execute(new String[]{""});

                            }
                        }
                    }
                }catch (Exception e){
                    Log.v("Exception",""+e.getMessage());
                }
            }else if (statusCode == 401) {
                try {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else if (statusCode == 403) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else if (statusCode == 409) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            } else {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());

                }
            }
        }else if(callName.equals(VideosOfServiceTask.VIDEOS_OF_SERVICE)){
            if (statusCode == 200) {
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")){
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            }else{
                                JSONArray arrayVideos = obj.getJSONArray("msg");
                                bookmarks = new ArrayList<>();
                                episodeRows.clear();
                                bookmarks.clear();
                                for(int i=0;i<arrayVideos.length();i++) {
                                    JSONObject jsonObject=arrayVideos.getJSONObject(i);
                                    currentVideo = new VideoInfo();
                                    currentVideo.videoId = jsonObject.getString("video_id");
                                    currentVideo.videoName = jsonObject.getString("video_name");
                                    currentVideo.videoTitle = jsonObject.getString("video_title");
                                    currentVideo.videoDescription = jsonObject.getString("video_description");
                                    currentVideo.videoDuration = jsonObject.getString("video_duration");
                                    currentVideo.logo = jsonObject.getString("logo");
                                    currentVideo.videoPrice = jsonObject.getString("video_price");
                                    currentVideo.status = jsonObject.getString("status");
                                    currentVideo.videoTrailer = jsonObject.getString("video_trailer");
                                    currentVideo.isTrailer = jsonObject.getString("is_trailer");
                                    currentVideo.isHotnew = jsonObject.getString("is_hotnew");
                                    currentVideo.oldVideoPrice = jsonObject.getString("old_video_price");
                                    currentVideo.favId = jsonObject.getString("fav_id");
                                    currentVideo.isFav = jsonObject.getString("is_fav");
                                    currentVideo.logoBig = jsonObject.getString("logo_big");
                                    currentVideo.rating = jsonObject.getString("rating");
                                    currentVideo.duration = jsonObject.getString("duration");

                                    if(!jsonObject.isNull("pk_id")) {
                                        currentVideo.pkId = jsonObject.getString("pk_id");
                                    }
                                    if(!jsonObject.isNull("is_movie")) {
                                        currentVideo.isMovie = jsonObject.getString("is_movie");
                                    }
                                    if(!jsonObject.isNull("is_bookmark")) {
                                        currentVideo.isBookmark=jsonObject.getString("is_bookmark");
                                    }
                                    currentVideo.serviceId = serviceId;
                                    if(currentVideo.isTrailer.equals("0")){
                                        if(!currentVideo.videoId.equals(videoId)){
                                            episodeRows.add(new String[]{currentVideo.videoId,currentVideo.videoTitle,currentVideo.logo,currentVideo.status});
                                            bookmarks.add(currentVideo);
                                        }else{
                                            episodeRows.add(0, new String[]{currentVideo.videoId,"Replay Video",currentVideo.logo,currentVideo.status});
                                            bookmarks.add(0, currentVideo);
                                        }
                                    }
                                    // Cleared after each item, so it stays true only when the
                                    // array is empty.
                                    fetching=false;
                                }
                                // Services with isVideosParent "1" show the grid, cancel the
                                // pending hide timer and hide the controls; any other value closes
                                // the screen.
                                if (userInfo.isVideosParent.equals("1")) {
                                    showVodSuggestion();
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }
                                    playerView.hideController();
                                    controlsLayout.setVisibility(View.GONE);
                                } else {
                                    finish();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception retrieve videos",""+e.getStackTrace()+" -- "+e.getMessage());
                }
            }else{
                try {
                    if(!responseString.equals("")) {
                        JSONObject obj = new JSONObject(responseString);
                        AppUtils.showPurchaseConfirmation(this, obj.getString("result"), obj.getString("message"));
                    }
                } catch (Exception e) {
                    Log.v("Exception retrieve videos",""+e.getStackTrace()+" -- "+e.getMessage());
                }
            }
        }else if(callName.equals(VideoBookmarkTask.SAVE_BOOKMARK)){
            try {
                if(player!=null){
                    if(exiting||player.getPlaybackState() ==ExoPlayer.STATE_ENDED){
                        releasePlayer();
                        finish();
                    }else{
                        releasePlayer();
                    }
                }
            }catch (Exception e){
                Log.v("SaveVideoBookmark call", "" + e.getMessage());
            }
        }else if(callName.equals(VideoBookmarkTask.SAVE_BOOKMARK_SUGGESTION)){
            try {
                if (player != null) {
                    if (exiting) {
                        releasePlayer();
                    }
                }
            }catch (Exception e){
                Log.v("SaveVideoBookmark FromClassAsync", "" + e.getMessage());
            }
        }else if(callName.equals(MakeServicePurchaseCall.callName)){
            if(statusCode==200){
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")) {
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            } else {
                                String userId="";
                                String price="";
                                String duration="";
                                VodPackageDao packageDao = new VodPackageDao(this);
                                VodPackageTypeDao typeDao = new VodPackageTypeDao(this);
                                packageDao.open();
                                typeDao.open();
                                // Only purchased packages and their types are cleared: the catalogue rows
                                // stay, as the labels are read from them below.
                                typeDao.deleteUserTypes();
                                packageDao.deletePurchased();
                                String orderId = "";
                                if(!obj.isNull("orderid")) {
                                    orderId=obj.getString("orderid");
                                }
                                if(!obj.isNull("msg")){
                                    JSONArray packagesArray = obj.getJSONArray("msg");
                                    // Each item is inserted in its own try: an item whose
                                    // pkg_id_fk has no catalogue row throws on the label lookup
                                    // and is not inserted.
                                    for (int i = 0; i < packagesArray.length(); i++) {
                                        try {
                                            JSONObject jSONObject = packagesArray.getJSONObject(i);
                                            PackageItem packageItem = new PackageItem();
                                            packageItem.packageId = jSONObject.getString("pkg_id_fk");
                                            packageItem.packageUserId = jSONObject.getString("pkg_usr_id");
                                            packageItem.price = jSONObject.getString("pkg_usr_price");
                                            packageItem.orderidFk = jSONObject.getString("orderid_fk");

                                            VodPackageDao checkDao = new VodPackageDao(this);
                                            checkDao.open();
                                            PackageItem itemExist = checkDao.getPackageById(packageItem.packageId);
                                            checkDao.close();
                                            packageItem.label = itemExist.label;
                                            packageItem.isPurchased = "1";
                                            if (!jSONObject.isNull("pkg_usr_created")) {
                                                packageItem.purchaseDate = jSONObject.getString("pkg_usr_created");
                                            }
                                            packageItem.duration = jSONObject.getString("pkg_usr_duration");
                                            if(!jSONObject.isNull("one_time")) {
                                                packageItem.oneTime = jSONObject.getString("one_time");
                                            }else{
                                                packageItem.oneTime = "0";
                                            }
                                            // The item whose orderid_fk equals the reply's orderid
                                            // supplies the package-user id, price and duration for
                                            // the follow-up call: with orderid "77" and items "12"
                                            // and "77", the second item's values are used.
                                            if(orderId.equals(packageItem.orderidFk)){
                                                packageUserId=packageItem.packageUserId;
                                                userId=packageItem.packageUserId;
                                                price=packageItem.price;
                                                duration=packageItem.duration;
                                            }
                                            packageDao.insert(packageItem);
                                            JSONArray typeArray = jSONObject.getJSONArray("types");
                                            for (int j = 0; j < typeArray.length(); j++) {
                                                JSONObject tObj = typeArray.getJSONObject(j);
                                                PackageTypeModel typeItem = new PackageTypeModel();
                                                typeItem.packageId = packageItem.packageId;
                                                typeItem.packageUserId = packageItem.packageUserId;
                                                typeItem.type = tObj.getString("usr_video_type_id");
                                                typeItem.vodRemaining = tObj.getString("usr_type_remaining");
                                                typeItem.vodQuantity = tObj.getString("usr_type_quantity");
                                                typeDao.insert(typeItem);
                                            }
                                        } catch (Exception e) {
                                            Log.v("SQLITE INSERT Packages", e.getMessage());
                                        }
                                    }
                                }
                                typeDao.close();
                                packageDao.close();
                                isTracking=true;
                                if(!accessType.equals("")){
                                    accessType="";
                                    controlsLayout.setVisibility(View.VISIBLE);
                                }
                                // selectedPackage supplies the logged id, label and price, so it
                                // must have been set before this purchase was started.
                                AppUtils.logPurchaseEvent(this, selectedPackage.packageId, selectedPackage.label,
                                        getResources().getString(R.string.currency),"",
                                        preferences.getString("msisdn", ""), selectedPackage.price);
                                (new WatchVodFromPackageCall(this, this)).execute(
                                        new String[][]{{"pkg_usr_id_fk", userId},
                                        {"pkg_price", price}, {"pkg_duration", duration},
                                        { "video_id", videoId}, {"service_id", serviceId}});
                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            }else if (statusCode == 401) {
                try {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else if (statusCode == 403) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else if (statusCode == 409) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            } else {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);

                }
            }
        }else if(callName.equals(WatchVodFromPackageCall.callName)){
            if(statusCode==200){
                try {
                    if(!responseString.equals("")){
                        JSONObject obj=new JSONObject(responseString);
                        if(!obj.isNull("status")){
                            String status=obj.getString("status");
                            if(status.equals("Failed")){
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                                        obj.getString("msg"));
                            }else{
                                VodPackageDao packageDao=new VodPackageDao(this);
                                VodPackageTypeDao typeDao=new VodPackageTypeDao(this);
                                VodPackagesVideosStore vodDao=new VodPackagesVideosStore(this);
                                packageDao.open();
                                typeDao.open();
                                vodDao.open();
                                // Purchased packages, their types and videos are cleared before re-insertion,
                                // so they mirror the response; the catalogue rows stay.
                                typeDao.deleteUserTypes();
                                packageDao.deletePurchased();
                                vodDao.clearVodPackageVideos();
                                if(!obj.isNull("msg")) {
                                    JSONArray packagesArray=obj.getJSONArray("msg");
                                    for(int i=0;i<packagesArray.length();i++){
                                        try {
                                            JSONObject jSONObject=packagesArray.getJSONObject(i);
                                            PackageItem packageItem=new PackageItem();
                                            packageItem.packageId=jSONObject.getString("pkg_id_fk");
                                            packageItem.packageUserId=jSONObject.getString("pkg_usr_id");
                                            packageItem.price=jSONObject.getString("pkg_usr_price");

                                            VodPackageDao checkDao=new VodPackageDao(this);
                                            checkDao.open();
                                            PackageItem itemExist=checkDao.getPackageById(packageItem.packageId);
                                            checkDao.close();
                                            packageItem.label=itemExist.label;
                                            packageItem.isPurchased="1";
                                            if(!jSONObject.isNull("pkg_usr_created")){
                                                packageItem.purchaseDate=jSONObject.getString("pkg_usr_created");
                                            }
                                            packageItem.duration=jSONObject.getString("pkg_usr_duration");
                                            if(!jSONObject.isNull("one_time")) {
                                                packageItem.oneTime=jSONObject.getString("one_time");
                                            }else{
                                                packageItem.oneTime="0";
                                            }
                                            packageDao.insert(packageItem);
                                            JSONArray typeArray=jSONObject.getJSONArray("types");
                                            for(int j=0;j<typeArray.length();j++){
                                                JSONObject tObj=typeArray.getJSONObject(j);
                                                PackageTypeModel typeItem=new PackageTypeModel();
                                                typeItem.packageId=packageItem.packageId;
                                                typeItem.packageUserId=packageItem.packageUserId;
                                                typeItem.type=tObj.getString("usr_video_type_id");
                                                typeItem.vodRemaining=tObj.getString("usr_type_remaining");
                                                typeItem.vodQuantity=tObj.getString("usr_type_quantity");
                                                typeDao.insert(typeItem);
                                            }
                                            // The VOD array is optional; each entry links
                                            // video_id_fk to the package-user id, the pairing
                                            // resolveStream later looks up.
                                            if(jSONObject.has("VOD")) {
                                                JSONArray vodObj=jSONObject.getJSONArray("VOD");
                                                for(int k=0;k<vodObj.length();k++) {
                                                    JSONObject vObj=vodObj.getJSONObject(k);
                                                    PackageModel item = new PackageModel();
                                                    item.packageUserId=packageItem.packageUserId;
                                                    item.videoId = vObj.getString("video_id_fk");
                                                    vodDao.replaceVodPackageVideo(item);
                                                }
                                            }
                                        }catch (Exception e){
                                            Log.v("SQLITE INSERT Packages",""+e.getMessage());
                                        }
                                    }
                                }
                                typeDao.close();
                                packageDao.close();
                                vodDao.close();
                                isTracking=true;
                                // Unlike the two purchase branches, this one empties accessType
                                // without showing the top menu.
                                accessType="";
                                (new MediaLinkTask()).execute(new String[]{""});
                            }
                        }
                    }
                }catch (Exception e){
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }else if (statusCode == 401) {
                try {
                    AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else if (statusCode == 400 || statusCode == 500) {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else if (statusCode == 403) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed),
                            getResources().getString(R.string.no_balance));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else if (statusCode == 409) {
                try {
                    AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title),
                            getResources().getString(R.string.owened_content_subtitle));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            } else {
                try {
                    AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                } catch (Exception e) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", e);
                }
            }
        }
    }

    /**
     * Every key event, down or up, hides the controls first; the activity gets the event before
     * the player view's own media-key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        playerView.hideController();
        controlsLayout.setVisibility(View.GONE);
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    /**
     * Result code 200 tells the caller that something was bought or unlocked here.
     */
    @Override
    public void finish() {
        if (isTracking) {
            setResult(200, getIntent());
        }
        super.finish();
    }

    /**
     * Stops the toast, hide timer and preview countdown; a running preview marks the dialog as
     * handled. In full mode with a vod service that is not a trailer, progress is saved before
     * closing: ended or at 0 ms saves as finished, otherwise the position, so 95000 ms is sent as
     * "95000" with flag "1". An exception, such as userInfo still null, releases the player and
     * closes with result code 1111.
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
        try {
            if (accessType.equals("")) {
                if (player != null) {
                    playerView.hideController();
                    controlsLayout.setVisibility(View.GONE);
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

            bufferingView.setVisibility(View.GONE);

        }
    }

    /**
     * Reads the extras, wires the views, and starts either the link fetch or the preview. The four
     * static track flags are reset first so the first player applies saved subtitle and bitrate
     * choices.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo);


        VideoPlayerEXOWatchSeries.dialogsRestored = false;
        VideoPlayerEXOWatchSeries.bitrateSet = false;
        VideoPlayerEXOWatchSeries.chromecastReady = false;
        VideoPlayerEXOWatchSeries.bitrateApplied = false;
        // Stops MyService with the PlaybackStatus_STOPPED action before this player starts.
        Intent intent = new Intent(VideoPlayerEXOActivity.this, MyService.class);
        intent.setAction("PlaybackStatus_STOPPED");
        stopService(intent);

        preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        appPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        String isTest = appPrefs.getString(AppConfig.IS_TEST_KEY, "");
        if (isTest.equals("0")) {

            // Disable screenshots and screen recording
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        }
        // A value of "0" hides the package tab in the purchase dialog.
        currentTitle = preferences.getString(AppConfig.VOD_PACKAGES_KEY, "");
        pendingTitle = preferences.getString(AppConfig.MOBILE_MONEY_KEY, "");

        VideoPlayerEXOWatchNow.castState2 = "0";


        // Temporary factory; initializePlayer replaces it before any source is built.
        dataSourceFactory = buildDataSourceFactory(true);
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

        // The extras must be present; containsKey is called on them directly.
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
        if (savedState.containsKey("isTrailer")) {

            autoPlay2 = true;

        }


        // Seeds userId, so the first link request can name the package that pays for it.
        if (savedState.containsKey("pkg_usr_id_fk")) {

            userId = savedState.getString("pkg_usr_id_fk");

        }


        if (savedState != null) {
            if (savedState.containsKey("preview_url")) {
                accessType = savedState.getString("preview_url");
            }
        }
        if (savedState != null) {
            if (savedState.containsKey("preview_duration")) {
                serverName = savedState.getString("preview_duration");
            }
        }

        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOActivity.this);

        servicesPricesStore.open();
        serverList = servicesPricesStore.getBasicServicePrices(serviceId);
        servicesPricesStore.close();

        bottomBar = (LinearLayout) findViewById(R.id.controls_root);

        hdIcon = (ImageView) findViewById(R.id.imageViewHD);
        sdIcon = (ImageView) findViewById(R.id.imageViewSD);
        // The size handler names the HD and SD badges differently.
        backButton = hdIcon;
        backIcon = sdIcon;
        debugText = (TextView) findViewById(R.id.debug_text_view);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // The player view reports its next and previous taps to PlayerForwardPreviousInterface.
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

        // The skip tap saves the position, releases the player and stops the preview countdown. It
        // then hides the overlays and opens the purchase dialog only if one has not already been
        // shown.
        controlsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elapsedSeconds = 0;

                saveCurrentPosition();

                releasePlayer();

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

        // Preview: the duration extra is parsed as a float and truncated, so "30.9" gives 30
        // seconds, and the countdown starts before the player is built further down; the extra
        // must be numeric.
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


        // Fourteen frames of 200 ms loop as the buffering animation, one cycle every 2.8 seconds;
        // a failure only logs and leaves the view without it.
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

        bufferingView.setVisibility(View.GONE);
        swipeDetector = new SwipeGestureDetector(this);
        playerView.setControllerVisibilityListener(this);
        // A negative timeout keeps the controller from hiding itself; the activity's own timers
        // and toggles hide it.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();
        // Every touch goes to the swipe detector and then toggles the controller; returning true
        // consumes the event.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver runs right away with the
        // current level and again on each change until onDestroy unregisters it.
        registerReceiver(batteryReceiver, intentfilter);


        // Cast is wired only when Play services report SUCCESS; the route button starts hidden.
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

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


        // Offline, neither the link fetch nor the preview player starts.
        if (!AppUtils.isNetworkConnected(VideoPlayerEXOActivity.this)) {

            AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOActivity.this);

        } else {
            // Full mode fetches the link, whose reply builds the player, and starts the watch
            // timer; preview mode plays the preview_url directly.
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
     * Cast listeners are removed only when the cast setup succeeded; a failure to unregister is
     * logged.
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
     * Drops the player and asks for autoplay on the next build. The new intent replaces getIntent,
     * but its extras are not read again; the fields keep their values from onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        needsSetup = true;
        setIntent(intent);
    }

    /**
     * Closes dialogs and stops every timer. The player is saved and freed only when userInfo has
     * been loaded. The preview countdown is dropped with elapsedSeconds zeroed, so onRestart
     * restarts it for one second and then opens the purchase dialog; the watch timer is dropped
     * for good.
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
        if (player != null && userInfo != null) {

            saveCurrentPosition();
            releasePlayer();

        }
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
        // toast, still schedules retryPlayback.
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null decoder name means no decoder could be created: a failed codec query, a
                // missing secure decoder, or none for the MIME type. Otherwise the named decoder
                // failed to start.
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
        // The retry waits three seconds and lives in countDownTimer, so back press, onPause and
        // onStop cancel it along with the hide timer.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                retryPlayback();
            }
        }.start();
    }

    /**
     * Handles end, buffering and ready, but only while the screen is on; events with the screen
     * off are ignored entirely. userInfo is reloaded on every event that gets through.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if (AppUtils.isScreenOn(powerManager)) {
            bufferingView.setVisibility(View.GONE);
            ServicesDao serviceDatabase = new ServicesDao(VideoPlayerEXOActivity.this);
            serviceDatabase.open();
            userInfo = serviceDatabase.getServiceById(serviceId);
            serviceDatabase.close();
            // On end: trailers close, a preview stops its countdown, and an individual video not
            // already fetching saves a finished bookmark and moves to the follow-up list.
            if (playbackState == ExoPlayer.STATE_ENDED) {

                if (autoPlay2) {
                    finish();
                    return;
                }
                if (!accessType.equals("")) {

                    if (durationTimer != null) {
                        adContainer.setVisibility(View.GONE);
                        elapsedSeconds = 0;
                        durationTimer.cancel();
                        durationTimer = null;
                    }
                }

                if (!language.equals("")) {
                    if (fetching == false) {


                        if (userInfo != null) {
                            recordVideoPlay(userInfo.id, videoId, "0", "-1");
                            // Parent services ask the server for the list, answered as
                            // VIDEOS_OF_SERVICE in onResult; others build rows from the local
                            // VideoDatabase.
                            if (userInfo.isVideosParent.equals("1")) {
                                fetching = true;
                                new VideosOfServiceTask(this, this).execute(new String[]{serviceId});
                            } else {
                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                videoDatabase.open();
                                bookmarks = videoDatabase.getVideosByService(serviceId);
                                episodeRows.clear();

                                for (int a = 0; a < bookmarks.size(); a++) {
                                    VideoInfo info = bookmarks.get(a);
                                    currentVideo = info;
                                    episodeRows.add(new String[]{info.videoId, info.videoTitle,
                                            info.logo, info.status});
                                }
                                videoDatabase.close();

                                if (userInfo.isVideosParent.equals("1")) {

                                    showVodSuggestion();

                                } else {
                                    finish();
                                    return;
                                }
                            }
                        } else {
                            // userInfo is null on this path, so after the rows are built the
                            // screen closes.
                            VideoDatabase videoDatabase = new VideoDatabase(this);
                            videoDatabase.open();
                            bookmarks = videoDatabase.getVideosByService(serviceId);
                            episodeRows.clear();

                            for (int a = 0; a < bookmarks.size(); a++) {
                                VideoInfo info = bookmarks.get(a);
                                currentVideo = info;
                                episodeRows.add(new String[]{info.videoId, info.videoTitle,
                                        info.logo, info.status});
                            }
                            videoDatabase.close();

                            if (userInfo != null && userInfo.isVideosParent.equals("1")) {

                                showVodSuggestion();

                            } else {
                                finish();
                                return;
                            }
                        }
                    }
                }
            }

            // Buffering after a READY is counted in pairs; the second logs the whole minutes since
            // the first, so 1000 s then 1130 s logs 2. A preview pauses by dropping its countdown;
            // full mode cancels the watch timer but keeps it for restart.
            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                if (discontinuityPending) {
                    if (bufferCount == 0) {
                        minuteStart = System.currentTimeMillis() / 1000;
                        Log.v("Time", minuteStart + "");
                    }
                    bufferCount = bufferCount + 1;
                    if (bufferCount == 2) {
                        bufferCount = 0;
                        double minuteEnd = System.currentTimeMillis() / 1000;
                        Log.v("Time1", minuteEnd + "");
                        Log.v("minutes", TimeUnit.SECONDS.toMinutes((long) (minuteEnd - minuteStart)) + "");
                    }
                }

                if (!accessType.equals("")) {
                    if (durationTimer != null) {
                        durationTimer.cancel();
                        durationTimer = null;
                    }
                } else {
                    if (idleTimer != null) {
                        idleTimer.cancel();
                    }
                }
                bufferingView.setVisibility(View.VISIBLE);
            }

            // READY resumes whichever timer buffering stopped: the preview restarts from
            // elapsedSeconds, the watch timer restarts its 30 seconds while elapsedSeconds2 keeps
            // its count.
            if (playbackState == ExoPlayer.STATE_READY) {
                discontinuityPending = true;
                if (!accessType.equals("")) {
                    startCountdown(elapsedSeconds);
                } else {
                    if (idleTimer != null) {
                        idleTimer.start();
                    }
                }
                bufferingView.setVisibility(View.GONE);
            }

            Log.v("onStateChanged", "playbackState: " + playbackState);


        }

    }

    /**
     * A grant builds the player; a denial shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * With the screen on, full mode rebuilds the player at the saved position. The four static
     * flags are set only after initializePlayer has cleared two of them, so when tracks arrive the
     * automatic choices are skipped and restoreTrackSelection's overrides stand. Preview mode
     * restarts the countdown only if elapsedSeconds is 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("onRestart", "onRestart");
        if (AppUtils.isScreenOn(powerManager)) {
            if (accessType.equals("")) {


                if (dialog2 != null) {
                    if (dialog2.isShowing()) {
                        dialog2.dismiss();
                    }
                }

                initializePlayer();
                player.seekTo(seekPosition);

                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);


                VideoPlayerEXOWatchSeries.chromecastReady = true;
                VideoPlayerEXOWatchSeries.bitrateApplied = true;
                VideoPlayerEXOWatchSeries.dialogsRestored = true;
                VideoPlayerEXOWatchSeries.bitrateSet = true;

                restoreTrackSelection();

            } else {

                if (!accessType.equals("")) {
                    if (elapsedSeconds == 0) {
                        startCountdown(elapsedSeconds);
                    }
                }
            }

        }
    }

    /**
     * FLAG_SECURE comes back when a cast session ends, under the same IS_TEST_KEY "0" condition
     * onCreate used to set it.
     */
    @Override
    public void onSessionEnding(Session session) {
        Log.v("Tuts+", "onSessionEnding");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {

        loadCurrentVideoOnCast();
        Log.e("Tuts+", "onSessionResumed");
    }

    /**
     * FLAG_SECURE is lifted while a cast session starts, under the same IS_TEST_KEY condition;
     * onSessionEnding restores it.
     */
    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Stops the hide timer, then saves the position and frees the player before the activity
     * stops; onRestart rebuilds from seekPosition.
     */
    @Override
    protected void onStop() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }


        if (player != null) {
            saveCurrentPosition();
            releasePlayer();
        }

        super.onStop();

    }

    /**
     * Runs subtitle selection before bitrate selection on every track change; both return early
     * through their static flags once applied. mappedTrackInfo is read first for the
     * unsupported-track toasts.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        selectSubtitleTrack(trackGroups);
        selectBitrateTrack(trackGroups);


        if (mappedTrackInfo != null) {
            if (mappedTrackInfo
                    .getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes video tracks, but none are playable by this device");
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes audio tracks, but none are playable by this device");
            }
        }

    }

    /**
     * Shows the quality badge for three seconds: a height of 720 or more shows HD through
     * backButton, anything lower SD through backIcon, so 1280x720 gives HD and 854x480 SD. Each
     * tick reapplies the choice; onFinish hides both.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);


        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {


                if (height >= 720) {
                    backIcon.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);


                } else {
                    backIcon.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);

                }

            }

            public void onFinish() {
                backIcon.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

            }
        }.start();

    }

    /**
     * Opens the captions, quality and audio menu, sized to the screen minus 120 px in width and
     * 140 px in height, so 1080 by 1920 pixels gives 960 by 1780.
     */
    public void showTrackMenu() {
        SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        String languageToLoad = settings.getString(AppConfig.LANGUAGES_KEY, "");
        setAppLocale(languageToLoad);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = getResources().getDisplayMetrics().widthPixels - 120;
        int height = getResources().getDisplayMetrics().heightPixels - 140;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.height = height;
        wlp.width = width;
        window.setAttributes(wlp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cc_vod_menu_bar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        bitrateEnabledButton = dialog.findViewById(R.id.adaptive_bitrate_enabled);
        bitrateDisabledButton = dialog.findViewById(R.id.adaptive_bitrate_disabled);
        actionButton = dialog.findViewById(R.id.buttonaudioenabled);
        audioDisabledButton = dialog.findViewById(R.id.buttonaudiodisable);
        captionsButton = dialog.findViewById(R.id.buttoncc);
        captionsDisableButton = dialog.findViewById(R.id.buttonccdisable);


        // While idle or buffering, captions and quality start disabled; then each pair follows
        // whether renderer 2, 1 or 0 has track groups, captions needing more than one. With no
        // mapped info all three show disabled; without a player the layout's visibility stays.
        if (player != null) {
            if (player.getPlaybackState() == ExoPlayer.STATE_IDLE || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                bitrateEnabledButton.setVisibility(View.GONE);
                bitrateDisabledButton.setVisibility(View.VISIBLE);
                captionsButton.setVisibility(View.GONE);
                captionsDisableButton.setVisibility(View.VISIBLE);
            }


            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            // The arguments below are renderer indices, not track types
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTrackGroups(2).length > 1) {
                    {
                        captionsButton.setVisibility(View.VISIBLE);
                        captionsDisableButton.setVisibility(View.GONE);
                    }
                } else {
                    captionsButton.setVisibility(View.GONE);
                    captionsDisableButton.setVisibility(View.VISIBLE);
                }


                if (mappedTrackInfo.getTrackGroups(1).length > 0) {
                    bitrateEnabledButton.setVisibility(View.VISIBLE);
                    bitrateDisabledButton.setVisibility(View.GONE);
                } else {
                    bitrateEnabledButton.setVisibility(View.GONE);
                    bitrateDisabledButton.setVisibility(View.VISIBLE);
                }


                if (mappedTrackInfo.getTrackGroups(0).length > 0) {
                    actionButton.setVisibility(View.VISIBLE);
                    audioDisabledButton.setVisibility(View.GONE);
                } else {
                    actionButton.setVisibility(View.GONE);
                    audioDisabledButton.setVisibility(View.VISIBLE);
                }


            } else {
                captionsButton.setVisibility(View.GONE);
                captionsDisableButton.setVisibility(View.VISIBLE);
                bitrateEnabledButton.setVisibility(View.GONE);
                bitrateDisabledButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                audioDisabledButton.setVisibility(View.VISIBLE);
            }
        }


        // Each handler dismisses the menu, finds the renderer of its type, labels the button and
        // stores the renderer index as its tag; view is that same button, so view.getTag() returns
        // the index just stored and TrackSelectionHelper opens its chooser for that renderer.
        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (player == null) {
                    return;
                }
                MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo == null) {
                    return;
                }


                for (int i = 0; i < mappedTrackInfo.length; i++) {

                    TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);

                    if (rendererTrackGroups.length != 0) {
                        int label;
                        switch (player.getRendererType(i)) {
                            case C.TRACK_TYPE_AUDIO:
                                label = R.string.audio;
                                break;
                            case C.TRACK_TYPE_VIDEO:
                                label = R.string.quality;
                                break;
                            case C.TRACK_TYPE_TEXT:
                                label = R.string.choose_captions;
                                break;


                            default:
                                continue;

                        }

                        if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                            captionsButton.setText(label);
                            captionsButton.setTag(i);
                            mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            if (mappedTrackInfo != null) {
                                playerHelper.show(VideoPlayerEXOActivity.this, captionsButton.getText(), trackSelector.getCurrentMappedTrackInfo(),
                                        (Integer) view.getTag());
                            }


                        }
                    }
                }

            }
        });


        // Same lookup for the video renderer, behind the quality button.
        bitrateEnabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (player == null) {
                    return;
                }
                MappedTrackInfo mappedTrackInfo1 = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo1 == null) {
                    return;
                }


                for (int i = 0; i < mappedTrackInfo1.length; i++) {

                    TrackGroupArray rendererTrackGroups = mappedTrackInfo1.getTrackGroups(i);

                    if (rendererTrackGroups.length != 0) {
                        int label;
                        switch (player.getRendererType(i)) {
                            case C.TRACK_TYPE_AUDIO:
                                label = R.string.audio;
                                break;
                            case C.TRACK_TYPE_VIDEO:
                                label = R.string.quality;
                                break;
                            case C.TRACK_TYPE_TEXT:
                                label = R.string.choose_captions;
                                break;


                            default:
                                continue;

                        }

                        if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                            bitrateEnabledButton.setText(label);
                            bitrateEnabledButton.setTag(i);
                            mappedTrackInfo1 = trackSelector.getCurrentMappedTrackInfo();
                            if (mappedTrackInfo1 != null) {
                                playerHelper.show(VideoPlayerEXOActivity.this, bitrateEnabledButton.getText(), trackSelector.getCurrentMappedTrackInfo(),
                                        (Integer) view.getTag());
                            }


                        }
                    }
                }

            }
        });

        // Same lookup for the audio renderer, wrapped in a try that logs any failure.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    dialog.dismiss();

                    if (player == null) {
                        return;
                    }
                    MappedTrackInfo mappedTrackInfo1 = trackSelector.getCurrentMappedTrackInfo();
                    if (mappedTrackInfo1 == null) {
                        return;
                    }


                    for (int i = 0; i < mappedTrackInfo1.length; i++) {

                        TrackGroupArray rendererTrackGroups = mappedTrackInfo1.getTrackGroups(i);

                        if (rendererTrackGroups.length != 0) {
                            int label;
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_AUDIO:
                                    label = R.string.audio;
                                    break;
                                case C.TRACK_TYPE_VIDEO:
                                    label = R.string.quality;
                                    break;
                                case C.TRACK_TYPE_TEXT:
                                    label = R.string.choose_captions;
                                    break;


                                default:
                                    continue;

                            }

                            if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                                actionButton.setText(label);
                                actionButton.setTag(i);
                                mappedTrackInfo1 = trackSelector.getCurrentMappedTrackInfo();
                                if (mappedTrackInfo1 != null) {
                                    playerHelper.show(VideoPlayerEXOActivity.this, actionButton.getText(), trackSelector.getCurrentMappedTrackInfo(),
                                            (Integer) view.getTag());
                                }


                            }
                        }
                    }


                } catch (Exception e) {
                    Log.v("CCButtonEnabled", e.getMessage() + "");
                }


            }
        });
    }

    /**
     * Looks for videoId among the videos stored for purchased packages. Each matching row sets
     * userId to its package-user id, sets isFinished and starts its own MediaLinkTask; callers
     * read isFinished to stop their purchase flow.
     */
    public void resolveStream() {
        VodPackagesVideosStore vodPackagesVideosStore = new VodPackagesVideosStore(this);
        vodPackagesVideosStore.open();
        ArrayList<PackageModel> packageModels = vodPackagesVideosStore.getVodPackageVideosByVideo(videoId);


        for (int a = 0; a < packageModels.size(); a++) {
            PackageModel packageModel = packageModels.get(a);
            if (packageModel.videoId.equals(videoId)) {
                userId = packageModel.packageUserId;
                isFinished = true;
                new MediaLinkTask().execute(new String[0]);
            }
        }


        vodPackagesVideosStore.close();
    }

    /**
     * Shows a one-button notice; the first argument fills the description view and the second the
     * name view. Confirming closes the screen with result code 50.
     */
    @SuppressLint("InflateParams")
    void showErrorDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView description = dialogLayout.findViewById(R.id.icon_type_description);
        TextView name = dialogLayout.findViewById(R.id.name);

        final Button cancelDownload = dialogLayout.findViewById(R.id.cancel);
        Button allow = dialogLayout.findViewById(R.id.confirmed);
        cancelDownload.setVisibility(View.GONE);


        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = getIntent();
                setResult(50, intent);
                finish();
            }
        });

        description.setText(message);
        name.setText(title);


    }

    /**
     * Logs one viewership event after 29 ticks. The plan type comes from userInfo.isMovie: 0
     * clips, 1 movies, 2 series, 3 plays, anything else empty. After logging the timer is
     * cancelled and nulled, so at most one event per instance; a failure, such as a missing video
     * row, only logs and the next tick tries again.
     */
    void startWatchTimer() {
        idleTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {


                elapsedSeconds2 = elapsedSeconds2 + 1;
                Log.v("futureFaceBookDurationSec", elapsedSeconds2 + "");

                if (elapsedSeconds2 >= 29) {
                    try {

                        String planType = "";
                        if (userInfo.isMovie.equals("0")) {
                            planType = getResources().getString(R.string.clips);
                        } else if (userInfo.isMovie.equals("1")) {
                            planType = getResources().getString(R.string.movies);
                        } else if (userInfo.isMovie.equals("2")) {
                            planType = getResources().getString(R.string.series);
                        } else if (userInfo.isMovie.equals("3")) {
                            planType = getResources().getString(R.string.plays);
                        }

                        VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                        videoDatabase.open();
                        VideoInfo info = videoDatabase.getVideoById(videoId + '_' + serviceId);
                        videoDatabase.close();
                        AppUtils.logViewerShipEvent(VideoPlayerEXOActivity.this, info.videoTitle, planType, getResources().getString(R.string.currency), preferences.getString("msisdn", ""));
                        if (idleTimer != null) {
                            elapsedSeconds2 = 0;
                            idleTimer.cancel();
                            idleTimer = null;
                        }

                    } catch (Exception e) {
                        Log.v("Exception", e.getMessage() + "");
                    }

                }

            }

            public void onFinish() {
                Log.v("onFinish", "onFinish");
            }
        }.start();
    }

    /**
     * Opens the purchase dialog for videoId with a single-video tab and a package tab; nothing
     * opens when the video row is missing. Price, discount, balance and validity come from
     * currentVideo, packages from VodPackageDao by service type, and SETTING_THREE with packages
     * present opens the package tab first.
     */
    void showPurchaseDialog(boolean purchased) {
        VideoDatabase videoDatabase = new VideoDatabase(this);
        videoDatabase.open();
        currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
        videoDatabase.close();

        ServicesDao serviceDatabase = new ServicesDao(this);
        serviceDatabase.open();
        userInfo = serviceDatabase.getServiceById(serviceId);
        serviceDatabase.close();
        if (currentVideo != null) {
            final VodPackageDao linkDatabase = new VodPackageDao(this);
            linkDatabase.open();
            linkDatabase.open();

            final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();

            View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.tab_layout_new_ppv, null);

            alertDialogBuilder.setView(layoutView);
            // create alert dialog
            final AlertDialog packageDialog = alertDialogBuilder.create();

            // show it
            packageDialog.setCanceledOnTouchOutside(false);
            packageDialog.show();
            final Button subscriptionBtn = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.subscription);
            final Button packageBtn = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.package_btn);
            final View view4 = (View) layoutView.findViewById(com.telrilio.mobile.R.id.subscription_view);
            final View view3 = (View) layoutView.findViewById(com.telrilio.mobile.R.id.package_view);

            final LinearLayout layout5 = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.package_btn_linearlayout);
            final LinearLayout linearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.packages_linearlayout);

            TextView subscriptionText2 = ((TextView) layoutView.findViewById(com.telrilio.mobile.R.id.get_text));
            subscriptionText2.setText(getResources().getString(com.telrilio.mobile.R.string.you_get));

            // toggle views
            linearLayout.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
            subscriptionBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.white));
            packageBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.grey));
            view4.setVisibility(View.GONE);
            view3.setVisibility(View.VISIBLE);
            view3.setBackgroundColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.background_primary));


            if (currentTitle.equals("0")) {
                layout5.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
            }

            final TextView confirmBtn = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.buy_text);

            TextView durationText = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
            final TextView balanceText = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);

            final TextView discountPercentage = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.discount_percentage);
            discountPercentage.setVisibility(View.GONE);
            int percentage = 0;


            LinearLayout mainLinearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.parent_linear_layout);

            balanceText.setText(getResources().getString(com.telrilio.mobile.R.string.balance) + " " + settings.getString("balance", "0"));
            // Discount example: price 80 with old price 100 gives 100 - 80 * 100 / 100 = 20, shown
            // as " 20%"; an old price not above the price hides it.
            float prices = Float.parseFloat(currentVideo.videoPrice);
            float priceXs = Float.parseFloat(currentVideo.oldVideoPrice);


            float priceX = priceXs - prices;


            if (priceX > 0) {
                float prive = (100 - (prices * 100 / priceXs));
                String percentages = String.format("%.0f", prive);
                percentage = Integer.parseInt(percentages);
                discountPercentage.setText(" " + percentage + "%");
            } else {
                discountPercentage.setVisibility(View.GONE);
            }


            balanceText.setVisibility(View.GONE);

            // When AppConfig.TRUE_STRING is "1" the balance line stays hidden; otherwise it shows.
            if (AppConfig.TRUE_STRING.equals("1")) {
                balanceText.setVisibility(View.GONE);
            } else {
                balanceText.setVisibility(View.VISIBLE);
            }

            if (!AppConfig.TRUE_STRING.equals("1")) {
                try {
                    final int amount = Integer.valueOf(currentVideo.videoPrice);
                    final int balance = Integer.valueOf(settings.getString("balance", "0"));


                    if (amount <= balance) {
                        confirmBtn.setText(com.telrilio.mobile.R.string.gift);
                    }
                } catch (Exception e) {
                    Log.v("Parse", e.getMessage());
                }
            }

            confirmBtn.setText(com.telrilio.mobile.R.string.buy);
            // Ownership services show permanent access; others split duration hours into days and
            // hours, so 60 hours shows 2 days 12 hours, 12 hours shows 12 hours, and 0 hides the
            // line.
            if (userInfo.isOwnership.equals("1")) {
                durationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));
                balanceText.setText(currentVideo.videoPrice + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
            } else {
                float days1 = Float.parseFloat(currentVideo.duration) / 24;
                BigDecimal bd = new BigDecimal(days1);
                int days = (int) days1;

                String days2 = String.valueOf(days);
                float hours1 = (days1 - days) * 24;
                String hours2 = String.valueOf((int) hours1);

                balanceText.setText(currentVideo.videoPrice + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                if (days1 == 0) {

                    durationText.setVisibility(View.GONE);
                } else if (days1 < 1) {
                    String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                    String s = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                    SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + s);
                    // RelativeSizeSpan enlarges only the number that follows the valid_for prefix.
                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                    spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);

                    durationText.setText(spannable);

                } else if (days1 >= 1) {

                    if (hours1 > 0) {
                        String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                        String s = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                        String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                        SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s + "" + hours2 + "" + h);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s.length(), dayss.length() + days2.length() + s.length() + hours2.length(), 0);
                        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                        durationText.setText(spannable);

                    } else {
                        String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                        String s = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                        SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s);
                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);

                        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                        durationText.setText(spannable);

                    }

                }

                balanceText.setVisibility(View.VISIBLE);
            }


            TextView packageTitle = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.packagetitle);
            packageTitle.setText(getResources().getString(com.telrilio.mobile.R.string.purchased_packages));
            HorizontalListView packageList = (HorizontalListView) layoutView.findViewById(com.telrilio.mobile.R.id.packagelist);
            final LinearLayout clickedLinearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.package_linearlayout_clicked);
            final LinearLayout notClickedLinearLayout = (LinearLayout) layoutView.findViewById(com.telrilio.mobile.R.id.package_linearlayout_not_clicked);
            final GridView packagesGridView = (GridView) layoutView.findViewById(com.telrilio.mobile.R.id.packages_gridview);
            final TextView packageDurationText = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.package_duration);
            final Button confirmBtn1 = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.buy);

            notClickedLinearLayout.setVisibility(View.VISIBLE);
            clickedLinearLayout.setVisibility(View.GONE);

            String title = "";

            // Owned packages of this type win over unpurchased ones; the list title and adapter
            // follow which list was found.
            if ((linkListFiltered = linkDatabase.getPurchasedPackagesByType(userInfo.isMovie)).size() > 0) {
                packageTitle.setText(getResources().getString(com.telrilio.mobile.R.string.owenedpackages));
                title = "owned";
                linkList.clear();
                linkListFiltered = linkDatabase.getPurchasedPackagesByType(userInfo.isMovie);
            } else {
                packageTitle.setText(getResources().getString(com.telrilio.mobile.R.string.purchased_packages));
                title = "purchased";
                linkList.clear();
                linkListFiltered = linkDatabase.getUnpurchasedPackagesByType(userInfo.isMovie);
            }




            // An empty list hides the package tab and highlights the single-video tab.
            if (linkListFiltered.size() <= 0) {
                layout5.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                subscriptionBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.white));
                packageBtn.setTextColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.grey));
                view4.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                view3.setBackgroundColor(ContextCompat.getColor(this, com.telrilio.mobile.R.color.background_primary));
            }


            linkDatabase.close();

            linkList.addAll(linkListFiltered);

            // The unpurchased list goes to the horizontal list; an owned list dismisses this
            // dialog and goes to resolveStream or showOwnedPackages.
            if (title.equals("purchased")) {
                episodeSource = new PackageListAdapter(this, linkList, true);
                packageList.setAdapter(episodeSource);
            } else {
                // the video is already owned through a package, so play it instead of offering a purchase
                packageDialog.dismiss();
                resolveStream();
                // Returning here skips every listener set up below and the closing performClick.
                // With isFinished set, the dismissed dialog is left unwired and showOwnedPackages is not
                // called. The flag is cleared first so it does not carry over into the next call.
                if (isFinished) {
                    isFinished = false;
                    return;
                }
                showOwnedPackages();
            }

            subscriptionBtn.setEnabled(false);

            final boolean finalTitle = title.equals("purchased") ? true : false;


            // A purchased package is spent on this video at once; any other is selected, its type
            // quotas shown in the grid and the buy button set to its price.
            packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                    selectedPackage = linkList.get(position);
                    if (selectedPackage.isPurchased.equals("1")) {
                        userId = selectedPackage.packageUserId;
                        WatchVodFromPackageCall request = new WatchVodFromPackageCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                        request.execute(
                                new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId},
                                new String[]{"pkg_price", selectedPackage.price},
                                new String[]{"pkg_duration", selectedPackage.duration},
                                new String[]{"video_id", currentVideo.videoId},
                                new String[]{"service_id", serviceId});
                        Log.v("packageId", selectedPackage.packageUserId + "packageId.package_user_id " + selectedPackage.packageUserId + " " + selectedPackage.duration + " " + currentVideo.videoName + " " + serviceId);
                    } else {

                        String id = linkList.get(position).packageId;

                        // Selection is by package id, so every row sharing the tapped id is marked
                        // selected.
                        for (int i = 0; i < linkList.size(); i++) {
                            linkList.get(i).selected = false;
                            String name = linkList.get(i).packageId;

                            if (name.equals(id)) {
                                linkList.get(i).selected = true;

                                pendingCount = Integer.parseInt(name);

                            }
                        }

                        entries.addAll(linkList);


                        episodeSource.notifyDataSetChanged();

                        VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                        vodPackageTypeDao.open();

                        packageVideos.clear();
                        packageVideos = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
                        vodPackageTypeDao.close();
                        detailsAdapter = new EpisodeAdapter(VideoPlayerEXOActivity.this, packageVideos);
                        packagesGridView.setAdapter(detailsAdapter);
                        notClickedLinearLayout.setVisibility(View.GONE);
                        clickedLinearLayout.setVisibility(View.VISIBLE);

                        // Same days-and-hours split as the single-video tab, but 0 hours means
                        // permanent access here and hours are rounded with %.0f: 30 hours gives 1
                        // day 6 hours.
                        float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                        int days = (int) days1;

                        String days2 = String.valueOf(days);

                        float hours1 = (days1 - days) * 24;
                        String hours2 =String.format("%.0f", hours1);
                        if (days1 == 0) {

                            packageDurationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));

                        } else if (days1 < 1) {
                            String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                            String ss = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                            SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + ss);

                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);

                            packageDurationText.setText(spannable);


                        } else if (days1 >= 1) {

                            if (hours1 > 0) {
                                String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                String s1 = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                                String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                                SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s1 + "" + hours2+""+h);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s1.length(), dayss.length() + days2.length() + s1.length() + hours2.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                packageDurationText.setText(spannable);

                            } else {
                                String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                String s1 = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                                SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s1);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                packageDurationText.setText(spannable);

                            }

                        }

                        // Button text is "Buy", a line break, then the price enlarged 1.5 times
                        // and the currency.
                        String b = getResources().getString(com.telrilio.mobile.R.string.buy)+" \n";
                        String t =  selectedPackage.price;
                        String c =" "+ getResources().getString(com.telrilio.mobile.R.string.currency);
                        SpannableString a = new SpannableString(b +""+t+""+c);
                        a.setSpan(new RelativeSizeSpan(1.5f), b.length(), b.length() + t.length(), 0);
                        a.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, t.length(), 0);

                        confirmBtn1.setText(a);

                        confirmBtn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                packageDialog.dismiss();
                                // With SETTING_ONE "1" a confirmation with payment mode and
                                // renewal comes first; otherwise the package purchase is sent at
                                // once with id, price and duration only.
                                if (AppConfig.SETTING_ONE.equals("1")) {
                                    final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                    String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");
                                    setAppLocale(lang);
                                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    final View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.purchase_confirmation, null);

                                    alertDialogBuilder.setView(layoutView);

                                    // create alert dialog
                                    final AlertDialog groupDialog = alertDialogBuilder.create();

                                    // show it
                                    groupDialog.setCanceledOnTouchOutside(true);
                                    groupDialog.show();
                                    TextView text = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
                                    TextView text2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.name);

                                    final String name = getResources().getString(com.telrilio.mobile.R.string.ServiceName) + " " + selectedPackage.label+ ".";

                                    text.setText(name);
                                    text2.setText(com.telrilio.mobile.R.string.Question1);

                                    TextView duration = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titlee);
                                    TextView title2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleee);
                                    TextView title3 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleeee);

                                    TextView duration2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
                                    TextView method = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.access_once);
                                    method.setText(getResources().getString(com.telrilio.mobile.R.string.access_once));

                                    TextView balance = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);


                                    TextView warning = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.warning);


                                    RelativeLayout mobileMonyeTextView = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.charging_option_relativelayout);
                                    mobileMonyeTextView.setVisibility(View.GONE);
                                    final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.airtime_checkbox);
                                    final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.mobilemoney_checkbox);
                                    final String mobileMoney = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                                    // Airtime starts checked and disabled, so a box can only be
                                    // unchecked by checking the other.
                                    airtimeCheckbox.setChecked(true);
                                    mobileMoneyCheckbox.setChecked(false);
                                    caption = "0";
                                    airtimeCheckbox.setEnabled(false);
                                    mobileMoneyCheckbox.setEnabled(true);

                                    if (mobileMoney.equals("1")) {

                                        mobileMonyeTextView.setVisibility(View.VISIBLE);
                                        mobileMoneyCheckbox.setText(getResources().getString(com.telrilio.mobile.R.string.frommobilemony));

                                    } else {
                                        mobileMonyeTextView.setVisibility(View.GONE);
                                    }

                                    // The two listeners keep exactly one box checked: checking one
                                    // sets caption, unchecks the other and disables itself;
                                    // unchecking the box that caption names re-checks it. Tapping
                                    // mobile money sets caption "1".
                                    airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckbox.setEnabled(false);
                                            mobileMoneyCheckbox.setEnabled(true);


                                            if (isChecked) {
                                                caption = "0";
                                                mobileMoneyCheckbox.setChecked(false);
                                                airtimeCheckbox.setChecked(true);

                                            } else {
                                                if (caption.equals("0")) {

                                                    airtimeCheckbox.setChecked(true);
                                                } else {
                                                    airtimeCheckbox.setEnabled(true);
                                                    mobileMoneyCheckbox.setEnabled(false);
                                                }
                                            }
                                        }
                                    });

                                    mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckbox.setEnabled(true);
                                            mobileMoneyCheckbox.setEnabled(false);


                                            if (isChecked) {
                                                caption = "1";

                                                airtimeCheckbox.setChecked(false);

                                                mobileMoneyCheckbox.setChecked(true);


                                            } else {
                                                if (caption.equals("1")) {
                                                    mobileMoneyCheckbox.setChecked(true);
                                                } else {
                                                    airtimeCheckbox.setEnabled(false);
                                                    mobileMoneyCheckbox.setEnabled(true);
                                                }

                                            }
                                        }
                                    });

                                    final RelativeLayout autorenewLayout = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_linearlayout);
                                    final TextView autorenewLabel = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_label);
                                    final SwitchCompat autorenewSwitch = (SwitchCompat) layoutView.findViewById(com.telrilio.mobile.R.id.switch1);

                                    // Autorenew package
                                    autorenewLayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setChecked(true);


                                    // One-time packages keep the row but hide and uncheck the
                                    // switch, so is_renew goes out as "0" under the not_renewed
                                    // label.
                                    if (selectedPackage.oneTime.equals("1")) {
                                        autorenewLayout.setVisibility(View.VISIBLE);
                                        autorenewSwitch.setVisibility(View.GONE);
                                        autorenewSwitch.setChecked(false);
                                        autorenewLabel.setText(getResources().getString(com.telrilio.mobile.R.string.not_renewed));

                                    }

                                    if (AppConfig.TRUE_STRING.equals("1")) {
                                        balance.setVisibility(View.GONE);
                                    } else {
                                        balance.setVisibility(View.VISIBLE);
                                    }

                                    Button cancel = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.cancel);
                                    Button confirm = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.confirmed);

                                    Button recharge = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.recharge);


                                    recharge.setVisibility(View.GONE);

                                    // Validity text uses the same split, showing access_once
                                    // instead when the duration is 0.
                                    float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                                    int days = (int) days1;

                                    String days2 = String.valueOf(days);
                                    BigDecimal bd = new BigDecimal(days1);


                                    float hours1 = (days1 - days) * 24;
                                    String hours2 =String.format("%.0f", hours1);

                                    duration.setText(getResources().getString(com.telrilio.mobile.R.string.userbalance) + " ");
                                    title2.setText(selectedPackage.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                                    title3.setText(" " + getResources().getString(com.telrilio.mobile.R.string.one_time_access));


                                    title3.setVisibility(View.GONE);
                                    if (days1 != 0) {
                                        if (days1 < 1) {
                                            duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                        } else if (days1 >= 1) {

                                            if (hours1 > 0) {
                                                duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                            } else {

                                                duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days));
                                            }

                                        }
                                        method.setVisibility(View.GONE);
                                    } else {
                                        duration2.setVisibility(View.GONE);
                                        method.setVisibility(View.VISIBLE);
                                    }


                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            groupDialog.dismiss();


                                        }
                                    });

                                    confirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            groupDialog.dismiss();


                                            // The reply arrives as
                                            // MakeServicePurchaseCall.callName in onResult, which
                                            // then spends the bought package on this video.
                                            String is_renew = "0";
                                            if (autorenewSwitch.isChecked()) {
                                                is_renew = "1";
                                            }

                                            if (mobileMoneyCheckbox.isChecked()) {
                                                caption = "1";
                                            } else {
                                                caption = "0";
                                            }


                                            MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                            request.execute(
                                                    new String[]{"pkg_id", selectedPackage.packageId},
                                                    new String[]{"pkg_price", selectedPackage.price},
                                                    new String[]{"pkg_duration", selectedPackage.duration},
                                                    new String[]{"is_renew", is_renew},
                                                    new String[]{"payment_mode", caption}

                                            );

                                        }
                                    });
                                } else {
                                    MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                    request.execute(
                                            new String[]{"pkg_id", selectedPackage.packageId},
                                            new String[]{"pkg_price", selectedPackage.price},
                                            new String[]{"pkg_duration", selectedPackage.duration});
                                }
                            }
                        });
                    }
                }
            });
            // Single-video purchase, attached to the whole single-video panel; the reply arrives
            // under MakeServiceVodPurchaseCall.callName.
            View.OnClickListener listener3 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageDialog.dismiss();
                    if (AppConfig.SETTING_ONE.equals("1")) {


                        final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                        String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");

                        setAppLocale(lang);

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.purchase_confirmation, null);

                        alertDialogBuilder.setView(layoutView);

                        // create alert dialog
                        final AlertDialog groupDialog = alertDialogBuilder.create();

                        // show it
                        groupDialog.setCanceledOnTouchOutside(true);
                        groupDialog.show();
                        TextView text = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
                        TextView text2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.name);

                        final String name = getResources().getString(com.telrilio.mobile.R.string.ServiceName) + " " + currentVideo.videoTitle+ ".";

                        text.setText(name);
                        text2.setText(com.telrilio.mobile.R.string.Question1);

                        TextView duration = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titlee);
                        TextView title2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleee);
                        TextView title3 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleeee);

                        TextView duration2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
                        TextView method = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.access_once);
                        method.setText(getResources().getString(com.telrilio.mobile.R.string.access_once));

                        TextView balance = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);


                        TextView warning = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.warning);

                        RelativeLayout mobileMonyeTextView = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.charging_option_relativelayout);
                        mobileMonyeTextView.setVisibility(View.GONE);
                        final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.mobilemoney_checkbox);
                        final String mobileMoney = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                        airtimeCheckbox.setChecked(true);
                        mobileMoneyCheckbox.setChecked(false);
                        caption = "0";
                        airtimeCheckbox.setEnabled(false);
                        mobileMoneyCheckbox.setEnabled(true);

                        if (mobileMoney.equals("1")) {
                            mobileMonyeTextView.setVisibility(View.VISIBLE);
                            mobileMoneyCheckbox.setText(getResources().getString(com.telrilio.mobile.R.string.frommobilemony));

                        } else {
                            mobileMonyeTextView.setVisibility(View.GONE);
                        }

                        airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckbox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);
                                if (isChecked) {
                                    caption = "0";
                                    mobileMoneyCheckbox.setChecked(false);
                                    airtimeCheckbox.setChecked(true);

                                } else {
                                    if (caption.equals("0")) {

                                        airtimeCheckbox.setChecked(true);
                                    } else {
                                        airtimeCheckbox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                    }
                                }
                            }
                        });

                        mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckbox.setEnabled(true);
                                mobileMoneyCheckbox.setEnabled(false);
                                if (isChecked) {
                                    caption = "1";

                                    airtimeCheckbox.setChecked(false);

                                    mobileMoneyCheckbox.setChecked(true);


                                } else {
                                    if (caption.equals("1")) {
                                        mobileMoneyCheckbox.setChecked(true);
                                    } else {
                                        airtimeCheckbox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                    }

                                }
                            }
                        });

                        final RelativeLayout autorenewLayout = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_linearlayout);
                        final TextView autorenewLabel = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_label);
                        final SwitchCompat autorenewSwitch = (SwitchCompat) layoutView.findViewById(com.telrilio.mobile.R.id.switch1);

                        // a single video purchase is never renewed
                        autorenewLayout.setVisibility(View.GONE);
                        autorenewSwitch.setChecked(false);


                        if (AppConfig.TRUE_STRING.equals("1")) {
                            balance.setVisibility(View.GONE);
                        } else {
                            balance.setVisibility(View.VISIBLE);
                        }
                        Button cancel = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.cancel);
                        Button confirm = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.confirmed);

                        Button recharge = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.recharge);

                        recharge.setVisibility(View.GONE);

                        float days1 = Float.parseFloat(currentVideo.duration) / 24;
                        int days = (int) days1;

                        String days2 = String.valueOf(days);
                        BigDecimal bd = new BigDecimal(days1);


                        float hours1 = (days1 - days) * 24;
                        String hours2 =String.format("%.0f", hours1);

                        duration.setText(getResources().getString(com.telrilio.mobile.R.string.userbalance) + " ");
                        title2.setText(currentVideo.videoPrice + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                        title3.setText(" " + getResources().getString(com.telrilio.mobile.R.string.one_time_access));


                        title3.setVisibility(View.GONE);

                        if (days1 != 0) {
                            if (days1 < 1) {
                                duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                            } else if (days1 >= 1) {

                                if (hours1 > 0) {
                                    duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                } else {

                                    duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days));
                                }

                            }
                            method.setVisibility(View.GONE);
                        } else {
                            duration2.setVisibility(View.GONE);
                            method.setVisibility(View.VISIBLE);
                        }

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();


                            }
                        });


                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();


                                // caption is recomputed from the box state on confirm, whatever
                                // the earlier toggles left.
                                if (mobileMoneyCheckbox.isChecked()) {
                                    caption = "1";
                                } else {
                                    caption = "0";
                                }

                                MakeServiceVodPurchaseCall request = new MakeServiceVodPurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                // The request names the service, the video's duration, its price
                                // under the key balance and its videoName as object_name.
                                request.execute(
                                        new String[]{"service_id", serviceId},
                                        new String[]{"duration", currentVideo.duration},
                                        new String[]{"balance", currentVideo.videoPrice},
                                        new String[]{"object_name", currentVideo.videoName},
                                        new String[]{"payment_mode", caption}

                                );

                            }
                        });
                    } else {
                        MakeServiceVodPurchaseCall request = new MakeServiceVodPurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                        request.execute(
                                new String[]{"service_id", serviceId},
                                new String[]{"duration", currentVideo.duration},
                                new String[]{"balance", currentVideo.videoPrice},
                                new String[]{"object_name", currentVideo.videoName}

                        );
                    }
                }
            };
            mainLinearLayout.setOnClickListener(listener3);

            final int finalPercentage = percentage;
            final SharedPreferences finalSettings = settings;

            // Switches to the single-video tab and repeats the price, discount and validity text;
            // a null userInfo leaves the validity text as it was.
            subscriptionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    packageBtn.setEnabled(true);
                    subscriptionBtn.setEnabled(false);


                    mainLinearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                    subscriptionBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.white));
                    packageBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.grey));
                    view4.setVisibility(View.GONE);
                    view3.setVisibility(View.VISIBLE);


                    view3.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.background_primary));

                    // Here the discount shows whenever price and old price differ as strings,
                    // using the percentage computed when the dialog opened.
                    if (!currentVideo.videoPrice.equals(currentVideo.oldVideoPrice)) {
                        discountPercentage.setText(" " + finalPercentage + "" + "%");
                    } else {
                        discountPercentage.setVisibility(View.GONE);
                    }

                    balanceText.setVisibility(View.GONE);
                    if (AppConfig.TRUE_STRING.equals("1")) {
                        balanceText.setVisibility(View.GONE);
                    } else {
                        balanceText.setVisibility(View.VISIBLE);
                    }

                    if (!AppConfig.TRUE_STRING.equals("1")) {
                        try {
                            final int amount = Integer.valueOf(currentVideo.videoPrice);
                            final int balance = Integer.valueOf(finalSettings.getString("balance", "0"));


                            if (amount <= balance) {
                                confirmBtn.setText(com.telrilio.mobile.R.string.gift);
                            }
                        } catch (Exception e) {
                            Log.v("Parse", e.getMessage());
                        }
                    }

                    confirmBtn.setText(com.telrilio.mobile.R.string.buy);


                    if (userInfo != null) {
                        if (userInfo.isOwnership.equals("1")) {
                            durationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));

                            balanceText.setText(currentVideo.videoPrice + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                        } else {
                            float days1 = Float.parseFloat(currentVideo.duration) / 24;
                            BigDecimal bd = new BigDecimal(days1);
                            int days = (int) days1;

                            String days2 = String.valueOf(days);
                            float hours1 = (days1 - days) * 24;
                            String hours2 = String.valueOf((int) hours1);

                            balanceText.setText(currentVideo.videoPrice + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                            if (days1 == 0) {

                                durationText.setVisibility(View.GONE);
                            } else if (days1 < 1) {
                                String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                String s = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                                SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + s);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);
                                durationText.setText(spannable);

                            } else if (days1 >= 1) {

                                if (hours1 > 0) {
                                    String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                    String s = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                                    String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);

                                    SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s + "" + hours2 + "" + h);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s.length(), dayss.length() + days2.length() + s.length() + hours2.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                    durationText.setText(spannable);

                                } else {
                                    String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                                    String s = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                                    SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s);
                                    spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                                    spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                                    durationText.setText(spannable);

                                }

                            }

                            balanceText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Switches to the package tab and preselects the first entry of linkList, which must
            // be non-empty. The adapter is rebuilt with finalTitle, true for the unpurchased list.
            packageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageBtn.setEnabled(false);
                    subscriptionBtn.setEnabled(true);


                    selectedPackage = linkList.get(0);
                    for (int i = 0; i < linkList.size(); i++) {
                        linkList.get(i).selected = false;
                        String name = linkList.get(i).packageId;

                        if (name.equals(linkList.get(0).packageId)) {
                            linkList.get(i).selected = true;
                            pendingCount = Integer.parseInt(name);
                        }
                    }



                    entries.addAll(linkList);

                    episodeSource = new PackageListAdapter(VideoPlayerEXOActivity.this, linkList, finalTitle);
                    packageList.setAdapter(episodeSource);

                    VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOActivity.this);
                    vodPackageTypeDao.open();

                    packageVideos.clear();
                    packageVideos = vodPackageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
                    vodPackageTypeDao.close();
                    detailsAdapter = new EpisodeAdapter(VideoPlayerEXOActivity.this, packageVideos);
                    packagesGridView.setAdapter(detailsAdapter);

                    mainLinearLayout.setVisibility(View.GONE);
                    notClickedLinearLayout.setVisibility(View.GONE);
                    clickedLinearLayout.setVisibility(View.VISIBLE);

                    float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                    int days = (int) days1;

                    String days2 = String.valueOf(days);


                    float hours1 = (days1 - days) * 24;
                    String hours2  =String.format("%.0f", hours1);
                    if (days1 == 0) {

                        packageDurationText.setText(getResources().getString(com.telrilio.mobile.R.string.permanent_access));
                    } else if (days1 < 1) {
                        String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                        String ss = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                        SpannableString spannable = new SpannableString(dayss + "" + hours2 + "" + ss);

                        spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + hours2.length(), 0);
                        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, hours2.length(), 0);

                        packageDurationText.setText(spannable);


                    } else if (days1 >= 1) {

                        if (hours1 > 0) {
                            String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                            String s = " " + getResources().getString(com.telrilio.mobile.R.string.days) + " ";
                            String h = " " + getResources().getString(com.telrilio.mobile.R.string.hours);
                            SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s + "" + hours2 + "" + h);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length() + days2.length() + s.length(), dayss.length() + days2.length() + s.length() + hours2.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                            packageDurationText.setText(spannable);

                        } else {
                            String dayss = getResources().getString(com.telrilio.mobile.R.string.valid_for) + " ";
                            String s = " " + getResources().getString(com.telrilio.mobile.R.string.days);
                            SpannableString spannable = new SpannableString(dayss + "" + days2 + "" + s);
                            spannable.setSpan(new RelativeSizeSpan(1.25f), dayss.length(), dayss.length() + days2.length(), 0);
                            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, days2.length(), 0);

                            packageDurationText.setText(spannable);

                        }

                    }

                    String b = getResources().getString(com.telrilio.mobile.R.string.buy)+" " +
                            "\n";
                    String t =  selectedPackage.price;
                    String c =" "+ getResources().getString(com.telrilio.mobile.R.string.currency);

                    SpannableString a = new SpannableString(b +""+t+""+c);
                    a.setSpan(new RelativeSizeSpan(1.5f), b.length(), b.length() + t.length(), 0);
                    a.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, t.length(), 0);
                    confirmBtn1.setText(a);

                    confirmBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            packageDialog.dismiss();
                            if (AppConfig.SETTING_ONE.equals("1")) {
                                final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                                String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");
                                setAppLocale(lang);
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                final View layoutView = inflater.inflate(com.telrilio.mobile.R.layout.purchase_confirmation, null);

                                alertDialogBuilder.setView(layoutView);

                                // create alert dialog
                                final AlertDialog groupDialog = alertDialogBuilder.create();

                                // show it
                                groupDialog.setCanceledOnTouchOutside(true);
                                groupDialog.show();
                                TextView text = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.icon_type_description);
                                TextView text2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.name);

                                final String name = getResources().getString(com.telrilio.mobile.R.string.ServiceName) + " " + selectedPackage.label+ ".";

                                text.setText(name);
                                text2.setText(com.telrilio.mobile.R.string.Question1);

                                TextView duration = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titlee);
                                TextView title2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleee);
                                TextView title3 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.titleeee);

                                TextView duration2 = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.duration);
                                TextView method = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.access_once);
                                method.setText(getResources().getString(com.telrilio.mobile.R.string.access_once));

                                TextView balance = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.balance);


                                TextView warning = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.warning);

                                RelativeLayout mobileMonyeTextView = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.charging_option_relativelayout);
                                mobileMonyeTextView.setVisibility(View.GONE);
                                final AppCompatCheckBox airtimeCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.airtime_checkbox);
                                final AppCompatCheckBox mobileMoneyCheckbox = (AppCompatCheckBox) layoutView.findViewById(com.telrilio.mobile.R.id.mobilemoney_checkbox);
                                final String mobileMoney = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                                airtimeCheckbox.setChecked(true);
                                mobileMoneyCheckbox.setChecked(false);
                                caption = "0";
                                airtimeCheckbox.setEnabled(false);
                                mobileMoneyCheckbox.setEnabled(true);

                                if (mobileMoney.equals("1")) {
                                    mobileMonyeTextView.setVisibility(View.VISIBLE);
                                    mobileMoneyCheckbox.setText(getResources().getString(com.telrilio.mobile.R.string.frommobilemony));

                                } else {
                                    mobileMonyeTextView.setVisibility(View.GONE);
                                }

                                airtimeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckbox.setEnabled(false);
                                        mobileMoneyCheckbox.setEnabled(true);
                                        if (isChecked) {
                                            caption = "0";
                                            mobileMoneyCheckbox.setChecked(false);
                                            airtimeCheckbox.setChecked(true);

                                        } else {
                                            if (caption.equals("0")) {

                                                airtimeCheckbox.setChecked(true);
                                            } else {
                                                airtimeCheckbox.setEnabled(true);
                                                mobileMoneyCheckbox.setEnabled(false);
                                            }
                                        }
                                    }
                                });

                                mobileMoneyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckbox.setEnabled(true);
                                        mobileMoneyCheckbox.setEnabled(false);
                                        if (isChecked) {
                                            caption = "1";

                                            airtimeCheckbox.setChecked(false);

                                            mobileMoneyCheckbox.setChecked(true);


                                        } else {
                                            if (caption.equals("1")) {
                                                mobileMoneyCheckbox.setChecked(true);
                                            } else {
                                                airtimeCheckbox.setEnabled(false);
                                                mobileMoneyCheckbox.setEnabled(true);
                                            }

                                        }
                                    }
                                });

                                final RelativeLayout autorenewLayout = (RelativeLayout) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_linearlayout);
                                final TextView autorenewLabel = (TextView) layoutView.findViewById(com.telrilio.mobile.R.id.autorenew_label);
                                final SwitchCompat autorenewSwitch = (SwitchCompat) layoutView.findViewById(com.telrilio.mobile.R.id.switch1);

                                // Autorenew package
                                autorenewLayout.setVisibility(View.VISIBLE);
                                autorenewSwitch.setChecked(true);


                                if (selectedPackage.oneTime.equals("1")) {
                                    autorenewLayout.setVisibility(View.VISIBLE);
                                    autorenewSwitch.setVisibility(View.GONE);
                                    autorenewSwitch.setChecked(false);
                                    autorenewLabel.setText(getResources().getString(com.telrilio.mobile.R.string.not_renewed));

                                }
                                if (AppConfig.TRUE_STRING.equals("1")) {
                                    balance.setVisibility(View.GONE);
                                } else {
                                    balance.setVisibility(View.VISIBLE);
                                }
                                Button cancel = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.cancel);
                                Button confirm = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.confirmed);

                                Button recharge = (Button) layoutView.findViewById(com.telrilio.mobile.R.id.recharge);

                                recharge.setVisibility(View.GONE);


                                float days1 = Float.parseFloat(selectedPackage.duration) / 24;
                                int days = (int) days1;

                                String days2 = String.valueOf(days);
                                BigDecimal bd = new BigDecimal(days1);


                                float hours1 = (days1 - days) * 24;
                                String hours2 =String.format("%.0f", hours1);

                                duration.setText(getResources().getString(com.telrilio.mobile.R.string.userbalance) + " ");
                                title2.setText(selectedPackage.price + " " + getResources().getString(com.telrilio.mobile.R.string.currency));
                                title3.setText(" " + getResources().getString(com.telrilio.mobile.R.string.one_time_access));


                                title3.setVisibility(View.GONE);
                                if (days1 != 0) {
                                    if (days1 < 1) {
                                        duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                    } else if (days1 >= 1) {

                                        if (hours1 > 0) {
                                            duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days) + " " + hours2 + " " + getResources().getString(com.telrilio.mobile.R.string.hours));
                                        } else {

                                            duration2.setText(getResources().getString(com.telrilio.mobile.R.string.validity) + " " + days2 + " " + getResources().getString(com.telrilio.mobile.R.string.days));
                                        }

                                    }
                                    method.setVisibility(View.GONE);
                                } else {
                                    duration2.setVisibility(View.GONE);
                                    method.setVisibility(View.VISIBLE);
                                }

                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        groupDialog.dismiss();


                                    }
                                });


                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        groupDialog.dismiss();

                                        String is_renew = "0";
                                        if (autorenewSwitch.isChecked()) {
                                            is_renew = "1";
                                        }

                                        if (mobileMoneyCheckbox.isChecked()) {
                                            caption = "1";
                                        } else {
                                            caption = "0";
                                        }


                                        MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                        request.execute(
                                                new String[]{"pkg_id", selectedPackage.packageId},
                                                new String[]{"pkg_price", selectedPackage.price},
                                                new String[]{"pkg_duration", selectedPackage.duration},
                                                new String[]{"is_renew", is_renew},
                                                new String[]{"payment_mode", caption}

                                        );

                                    }
                                });
                            } else {
                                MakeServicePurchaseCall request = new MakeServicePurchaseCall(VideoPlayerEXOActivity.this, VideoPlayerEXOActivity.this);
                                request.execute(
                                        new String[]{"pkg_id", selectedPackage.packageId},
                                        new String[]{"pkg_price", selectedPackage.price},
                                        new String[]{"pkg_duration", selectedPackage.duration});
                            }


                        }
                    });

                    notClickedLinearLayout.setVisibility(View.GONE);
                    clickedLinearLayout.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);

                    subscriptionBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.grey));
                    packageBtn.setTextColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.white));
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.VISIBLE);
                    view4.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOActivity.this, com.telrilio.mobile.R.color.background_primary));

                }
            });


            // With SETTING_THREE "1" and packages present the package tab opens first, otherwise
            // the single-video tab; performClick runs the listener even on the disabled button.
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (linkList.size() > 0) {
                    packageBtn.performClick();
                } else {
                    subscriptionBtn.performClick();
                }
            } else {
                subscriptionBtn.performClick();
            }
        }


    }

    /**
     * Reapplies the subtitle, audio and video choices kept as statics in TrackSelectionHelper,
     * each only when its stored renderer index is the fixed slot: text 2, audio 1, video 0. The
     * overrides go to the selector stored there; any failure is logged.
     */
    public void restoreTrackSelection()
    {
        try
        {
            if(TrackSelectionHelper.trackSelector!=null)
            {
                if (TrackSelectionHelper.textRendererIndex == 2)
                {
                    TrackSelectionHelper.textSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.textGroupIndex, TrackSelectionHelper.textTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.textRendererIndex, TrackSelectionHelper.textTrackGroups, TrackSelectionHelper.textSelectionOverride);
                }

                if (TrackSelectionHelper.audioRendererIndex == 1)
                {
                    TrackSelectionHelper.audioSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.audioGroupIndex, TrackSelectionHelper.audioTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.audioRendererIndex,  TrackSelectionHelper.audioTrackGroups,  TrackSelectionHelper.audioSelectionOverride);
                }

                if (TrackSelectionHelper.videoRendererIndex == 0)
                {
                    TrackSelectionHelper.videoSelectionOverride  = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.videoGroupIndex, TrackSelectionHelper.videoTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.videoRendererIndex,TrackSelectionHelper.videoTrackGroups, TrackSelectionHelper.videoSelectionOverride);
                }
            }
        }
        catch (Exception e)
        {
            Log.v("RestoringPlayerSelection Ex", ""+e.getMessage());
        }
    }

    /**
     * Lists the owned packages of this service type that can pay for currentVideo. The dialog is
     * kept in dialog, which the four-string onResult dismisses when a package is chosen.
     */
    void showOwnedPackages()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.package_purchased_plan_new_row, null);
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        ServicesDao serviceDatabase=new ServicesDao(VideoPlayerEXOActivity.this);
        serviceDatabase.open();
        userInfo=serviceDatabase.getServiceById(serviceId);
        serviceDatabase.close();

        TextView packagestext=(TextView) dialogView.findViewById(R.id.packagetext);

        ImageView movie_image = (ImageView) dialogView.findViewById(R.id.movie_image);
        TextView textView = (TextView) dialogView.findViewById(R.id.movie_text);
        TextView textView1 = (TextView) dialogView.findViewById(R.id.movie_desc);
        ListView listView=(ListView) dialogView.findViewById(R.id.packagelist);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        String vService = "";
        if (userInfo.isMovie.equals("0")) {
            vService += " " + getResources().getString(R.string.clips);
        }
        if (userInfo.isMovie.equals("1")) {
            vService += " " + getResources().getString(R.string.movies);
        }
        if (userInfo.isMovie.equals("2")) {
            vService += " " + getResources().getString(R.string.episodes);
        }
        if (userInfo.isMovie.equals("3")) {
            vService += " " + getResources().getString(R.string.plays);
        }

        // The header is the number 1, enlarged and white, followed by the type name chosen from
        // isMovie 0 to 3.
        SpannableString ss1 = new SpannableString("1"+vService);
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0); // set size
        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);// set color
        textView.setText(ss1);

        textView1.setText(getResources().getString(R.string.deducted_from));
        packagestext.setText(getResources().getString(R.string.owenedpackages));
        MainActivity.imageLoader.displayImage(currentVideo.logo, movie_image, MainActivity.displayOptions);
        VodPackageDao vodPackageDao = new VodPackageDao(VideoPlayerEXOActivity.this);
        vodPackageDao.open();

        // linkList is shared with the purchase dialog, so opening this list replaces whatever that
        // dialog showed.
        linkList.clear();
        linkListFiltered = vodPackageDao.getPurchasedPackagesByType(userInfo.isMovie);
        linkList.addAll(linkListFiltered);

        vodPackageDao.close();

        packagesVodAdapter = new PackagesVodAdapter(VideoPlayerEXOActivity.this, linkList, VideoPlayerEXOActivity.this,userInfo.isMovie);
        listView.setAdapter(packagesVodAdapter);
    }

    private void showControls()
    {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a {@link Toast} message.
     *
     * @param messageId A string resource id.
     */
    private void showToastResource(int messageId)
    {
        showToast(getString(messageId));
    }

    /**
     * Shows a {@link Toast} message.
     *
     * @param message The message text.
     */
    private void showToast(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the position in milliseconds from the live player; callers must check player for null,
     * as it is dereferenced directly.
     */
    void saveCurrentPosition()
    {
        seekPosition=player.getCurrentPosition();
    }

    /**
     * Swipe gestures are received but ignored; the touch listener's toggle is the only reaction to
     * touches.
     */
    @Override
    public void bottom2top(View view) {}

    @Override
    public void left2right(View view) {}

    /**
     * The audio, video and load callbacks below are required by the listeners the activity
     * registers for, and do nothing.
     */
    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    @Override
    public void onAudioDisabled(DecoderCounters counters) {}

    @Override
    public void onAudioEnabled(DecoderCounters counters) {}

    @Override
    public void onAudioInputFormatChanged(Format format) {}

    @Override
    public void onAudioSessionId(int audioSessionId) {}

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {}

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {}

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {}

    @Override
    public void onCastStateChanged(int newState)
    {
        Log.v("Tuts+", "onCastStateChanged");
    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {}

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
            Object trackSelectionData, long mediaTimeMs) {}

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {}

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {}

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {}

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {}

    @Override
    public void onLoadError(IOException error) {}

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
            long elapsedRealtimeMs) {}

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onMetadata(Metadata metadata) {}

    /**
     * Clears isSeeking, set before the rebuild seeks in retryPlayback and the retry button.
     */
    @Override
    public void onPositionDiscontinuity()
    {
        isSeeking = false;
    }

    @Override
    public void onRenderedFirstFrame() {}

    @Override
    public void onRenderedFirstFrame(Surface surface) {}

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSessionEnded(Session session, int error)
    {
        Log.e("Tuts+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error)
    {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String sessionId)
    {
        Log.e("Tuts+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error)
    {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    /**
     * A new session gets the current link, as a resumed one does.
     */
    @Override
    public void onSessionStarted(Session session, String sessionId)
    {
        loadCurrentVideoOnCast();
    }

    @Override
    public void onSessionSuspended(Session session, int reason)
    {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {}

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {}

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    @Override
    public void onVideoDisabled(DecoderCounters counters) {}

    @Override
    public void onVideoEnabled(DecoderCounters counters) {}

    @Override
    public void onVideoInputFormatChanged(Format format) {}

    /**
     * Mirrors the controller's visibility onto bottomBar.
     */
    @Override
    public void onVisibilityChange(int visibility)
    {
        bottomBar.setVisibility(visibility);
    }

    @Override
    public void right2left(View view) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void top2bottom(View view) {}

    /**
     * Fetches the playable link for the current service or video and builds the player from it.
     * Its fields are created with the task on the UI thread; doInBackground reads serviceId,
     * language, fallbackTitle, videoId and userId as they are when it runs.
     */
    class MediaLinkTask extends AsyncTask<String, Void, Void>
    {
        android.app.Activity context;
        int responseCode=0;
        String responseString="";
        SharedPreferences prefs = getSharedPreferences(AppConfig.PREFS_NAME, android.app.Activity.MODE_PRIVATE);
        /**
         * Created with the task; onPostExecute dismisses it whatever the outcome.
         */
        Dialog loadingDialog = AppUtils.createVodLoadingDialogCancelable(VideoPlayerEXOActivity.this);

        public MediaLinkTask()
        {
            super();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // Without a saved auth token no request is made; responseCode stays 0, so
                // onPostExecute only hides the dialog and shows the spinner.
                String auth=prefs.getString("auth","");
                if(!auth.equals(""))
                {
                    String URL = AppConfig.CONTENT_LINK_URL;

                    java.net.URL url = new URL(URL);
                    // A LinkedHashMap keeps insertion order, so the body lists auth, service_id,
                    // then the optional keys, each URL-encoded as UTF-8 and joined with &.
                    Map<String,Object> params2 = new LinkedHashMap<>();
                    params2.put("auth", auth);

                    params2.put("service_id", serviceId);
                    Log.v("service_id",""+serviceId);

                    if(!language.equals(""))
                    {
                        params2.put("object_name", language);
                        Log.v("videoname",""+language);
                    }
                    if(!fallbackTitle.equals(""))
                    {
                        params2.put("from_bundle", fallbackTitle);
                        Log.v("from_bundle",""+fallbackTitle);
                    }
                    if(!videoId.equals(""))
                    {
                        params2.put("video_id", videoId);
                        Log.v("videoid",""+videoId);
                    }
                    if(!userId.equals(""))
                    {
                        params2.put("pkg_usr_id_fk", userId);
                        Log.v("pkg_usr_id_fk",""+userId);
                    }

                    StringBuilder postData = new StringBuilder();
                    for (Map.Entry<String, Object> param : params2.entrySet())
                    {
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    }

                    String urlParameters = postData.toString();
                    byte[] postDataBytes = urlParameters.getBytes("UTF-8");

                    // Writing the body through getOutputStream opens the connection, so the
                    // connect call that follows adds no second request.
                    HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(postDataBytes);

                    conn.connect();

                    responseCode = conn.getResponseCode();//status code
                    StringBuffer sb = new StringBuffer();
                    InputStream is = null;
                    // A non-200 reply is read from the error stream so its JSON can still be
                    // parsed; lines are joined without separators.
                    if (responseCode == HttpsURLConnection.HTTP_OK)
                    {
                        // fetch the message from server
                        is = new BufferedInputStream(conn.getInputStream());
                    } else {
                        // error from server
                        is = new BufferedInputStream(conn.getErrorStream());

                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String inputLine = "";
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    responseString =sb.toString();
                    Log.v("getcontentlink",""+ responseString);
                }
            }
            catch (Exception ex)
            {
                Log.v("MainActivity Async", "" + ex.getMessage());
            }
            return null;
        }

        /**
         * Hides the loading dialog and shows the spinner, then acts on the reply. Only a 200 with
         * status "Success" and a msg plays; 204, 400 and 401 with a status mark the video locked
         * and close the screen through the notice; other codes do nothing more.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                loadingDialog.dismiss();
                bufferingView.setVisibility(View.VISIBLE);

                if(responseCode==200)
                {
                    if (!responseString.equals(""))
                    {
                        JSONObject obj = new JSONObject(responseString);
                        if ((!obj.isNull("status")))
                        {
                            if (((obj.getString("status")).equals("Success")))
                            {
                                if ((!obj.isNull("msg")))
                                {
                                    ServicesDao serviceDatabase = new ServicesDao(VideoPlayerEXOActivity.this);
                                    serviceDatabase.open();
                                    // With no video name the link belongs to the service, so it is
                                    // saved on the service row and the service unlocked.
                                    if (language.equals("")) {
                                        ServiceInfo au = new ServiceInfo();
                                        au.id = serviceId;
                                        au.link = obj.getString("msg");
                                        serviceDatabase.updateLinkAndUnlock(au);
                                    }
                                    userInfo = serviceDatabase.getServiceById(serviceId);
                                    serviceDatabase.close();
                                    serverMessage = obj.getString("msg");
                                    mediaUrl = serverMessage.toLowerCase(Locale.US).replaceAll("\\s", "");
                                    videoUri = Uri.parse(serverMessage);
                                    // The old player is freed first so initializePlayer builds one
                                    // for this link; then the saved position is sought, 0 when
                                    // nothing was saved.
                                    releasePlayer();
                                    if (player == null) {
                                        if (!requestStoragePermission()) {
                                            initializePlayer();
                                            player.seekTo(seekPosition);

                                        }
                                    } else {
                                        releasePlayer();
                                        initializePlayer();
                                    }
                                    fillTitleAndRate();

                                    // A bookmark in the reply, in milliseconds, moves playback
                                    // there unless isAutoPlaying, which uses the saved position; a
                                    // non-numeric bookmark is logged and ignored.
                                    if (!obj.isNull("bookmark"))
                                    {
                                        try
                                        {
                                            if (isAutoPlaying)
                                            {
                                                player.seekTo(seekPosition);
                                            }
                                            else
                                            {
                                                Long position = Long.parseLong(obj.getString("bookmark"));
                                                if (!videoId.equals(""))
                                                {
                                                    VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                                    videoDatabase.open();
                                                    currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                                    seekPlayerTo(position);
                                                    videoDatabase.close();
                                                }
                                            }

                                        }
                                        catch (Exception ex)
                                        {
                                            Log.v("bookmark parsing",""+ex.getMessage());
                                        }
                                        playerView.requestFocus();
                                    }
                                }
                            }
                        }
                    }
                }
                else if (responseCode == 204 || responseCode == 400 || responseCode == 401)
                {
                    if (!responseString.equals(""))
                    {
                        JSONObject obj = new JSONObject(responseString);
                        if ((!obj.isNull("status")))
                        {
                            // Only an individual video is marked locked in VideoDatabase, and only
                            // when its row exists.
                            if (!language.equals(""))
                            {
                                VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                                videoDatabase.open();
                                currentVideo = videoDatabase.getVideoById(videoId + "_" + serviceId);
                                if (currentVideo != null)
                                {
                                    currentVideo.status = "locked";
                                    videoDatabase.updateStatus(currentVideo);
                                }
                                videoDatabase.close();
                            }
                            showErrorDialog(getResources().getString(R.string.failed),getResources().getString(R.string.no_active_token_error));
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Log.v("Exceptionnnnnnnnnnnn",""+ex.getMessage());
            }
        }

    }
}
