package com.telrilio.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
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
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.ProgressWheel;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.CastManager;
import com.telrilio.mobile.home.adapters.BundleListAdapter;
import com.telrilio.mobile.home.adapters.ChannelListAdapter;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;

import model.BundleInfo;
import model.BundlePrice;
import model.Channel;
import model.EpgEntry;
import model.ServiceItem;
import model.VodItem;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Locale;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.telrilio.RadioPlayer.MyService;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.BundleDao;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.servercalls.ApiAccess;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;
import com.telrilio.servercalls.RetrieveEpgTask;
import com.telrilio.servercalls.ServicePurchaseTask;
import model.BundleEntry;
import model.ServiceInfo;
import model.VideoInfo;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen for channel and alternate-URL playback. It reacts to player, cast, swipe and
 * status callbacks, and redraws its layouts when the battery level or network connectivity
 * changes.
 *
 * Player activity that also receives broadcast notifications about service and bundle usage limits
 * and stops playback when the current channel is affected.
 *
 * The activity is its own listener for surface, swipe, player, renderer, media source and cast
 * events, so all player UI state lives in these fields.
 *
 * Player activity that reacts to swipes, cast state, back presses and orientation changes by
 * showing or hiding overlays around one ExoPlayer view. The fields autoRewind and autoAdvance
 * track which slide-in panel is open, and only one path per call acts on them.
 *
 * Player screen for a single service or bundle. It runs in one of two modes, chosen once in
 * onCreate from the "preview_url" extra. When that extra is non-empty, the screen shows a timed
 * preview with channel navigation, chat and side menus hidden. When it is empty, the screen shows
 * the normal channel list with watch timing.
 *
 * Activity that plays a channel list or a single alternate URL in one player, and also listens to
 * swipe, track, visibility and cast session events. An empty alternateUrl means channel mode,
 * where currentIndex selects from channels; any other value means single-URL mode.
 *
 * Activity hosting ExoPlayer playback that also receives Cast session, surface, swipe and renderer
 * callbacks; every listener interface it declares must keep an implementation here, even an empty
 * one, or the class stops compiling.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements
        SurfaceHolder.Callback,
        SwipeListener,
        ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>,
        StatusCallback, PlayerForwardPreviousInterface {
    public static ListView sideListView;
    public static com.nostra13.universalimageloader.core.ImageLoaderConfiguration imageLoaderConfig;
    /**
     * Shared by every instance because it is static final. The same meter feeds the adaptive track
     * selection factory in initPlayer and the data source factory built in onCreate, so bandwidth
     * estimates carry over from one player rebuild to the next while the process lives.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Installed as the process-wide default CookieHandler in onCreate. The static initializer
     * further down limits it to cookies set by the server that sent the response.
     */
    private static final CookieManager cookieManager = new CookieManager();
    public static String lastMediaUrl;
    public static boolean sessionActive;
    long bufferStartMs;
    /**
     * Dismissed in onBackPressed and onDestroy, each time only after a null and isShowing check,
     * so a dialog that was never created or never shown is skipped.
     */
    Dialog progressDialog;
    /**
     * Length in milliseconds of the current reconnect wait, picked at random in scheduleReconnect
     * and used as the divisor for the progress wheel. When it stays 0 the CountDownTimer finishes
     * at once without calling onTick, so the division is never reached with 0.
     */
    long bufferDurationMs;
    View rootView;
    /**
     * Tap area laid over the preview. Tapping it ends the preview early with the same steps the
     * preview countdown runs when it finishes.
     */
    RelativeLayout overlayLayout;
    /**
     * Seconds left on the preview countdown, rewritten on every tick of startCountdown. A READY
     * state restarts the countdown from this value, so time spent buffering is not charged, and a
     * value of 0 tells networkReceiverInit that the preview has run out.
     */
    long elapsedSeconds;
    ArrayAdapter<Channel> channelAdapter;
    /**
     * Portrait height of the player container in pixels, computed as display width * 9 / 16.
     */
    int playerHeight;
    /**
     * Preview countdown created by startCountdown. BUFFERING cancels it, READY recreates it from
     * elapsedSeconds, and its onFinish closes the preview and opens a subscription dialog.
     */
    CountDownTimer controlsTimer;
    /**
     * Strip shown under the player in portrait and hidden in landscape, switched by onCreate and
     * onConfigurationChanged.
     */
    View blackView;
    ImageView artView;
    AlertDialog confirmDialog;
    ServicesPricesListViewAdapter priceAdapter;
    AlertDialog subscriptionDialog;
    DurationPriceAdapter durationPriceAdapter;
    CountDownTimer controlsTimer2;
    /**
     * Fourteen-frame buffering animation built in onCreate and set as the background of
     * bufferingView.
     */
    AnimationDrawable loadingAnimation;
    ServicePricesAdapter servicePricesAdapter;
    long endTimestamp;
    ServicePricesAdapter2 servicePricesAdapter2;
    /**
     * Price row picked in one of the service price dialogs. onResult reads its balance when
     * logging a successful service purchase, so it must be set before any
     * MakeServicePurchaseLinkCall or ServicePurchaseTask reply is handled.
     */
    ServiceItem playerSession;
    /**
     * Row highlighted in blue by the playlist adapter when autoPlay is false; it is copied from
     * currentIndex whenever the current row is drawn with autoPlay true.
     */
    private int mediaIndex;
    BundlePrice selectedBundlePrice;
    /**
     * Four-second timer that hides the overlays and the controller. Many paths replace it, and
     * most cancel the running one first so that two timers do not race to hide different sets of
     * views.
     */
    CountDownTimer hideTimer;
    /**
     * Holds the dialog built by showLimitReachedDialog2; the notification receiver and onResume
     * dismiss it before anything new is shown.
     */
    AlertDialog networkDialog;
    /**
     * Dismissed by the notification receiver, onResume and showLimitReachedDialog before another
     * dialog is shown.
     */
    AlertDialog errorDialog;
    /**
     * Thirty-second watch timer created by startWatchTimer. BUFFERING cancels it and READY calls
     * start() on it again, which runs a fresh countdown while seekPosition keeps the seconds
     * already counted.
     */
    CountDownTimer seekTimer;
    ImageView forwardIcon;
    AlertDialog bundleDialog;
    /**
     * The one player view. Its controller timeout is disabled in onCreate, so showing and hiding
     * it is done entirely by code in this class.
     */
    SimpleExoPlayerView playerView;
    ImageView rotateButton;
    /**
     * Set true by onPlayerError and back to false once initPlayer prepares a stream. While it is
     * true, onPositionDiscontinuity saves each new position, so a restart after an error resumes
     * near the point of failure.
     */
    private boolean isLive;
    /**
     * The only local player. Null means none exists; initPlayer builds one only in that case, so
     * callers that want a different stream call releasePlayer first.
     */
    SimpleExoPlayer exoPlayer;
    /**
     * Connection timeout countdown started on every BUFFERING state by startBufferCountdown and
     * cancelled on IDLE, ENDED and READY.
     */
    CountDownTimer bufferTimer;
    Button reconnectButton;
    /**
     * Rebuilt with each player and cleared by releasePlayer. selectQualityTrack, onTracksChanged
     * and the track menu read it, so they must only run while a player exists.
     */
    private DefaultTrackSelector trackSelector;
    Button okButton;
    /**
     * Handler created in onCreate on which the media sources deliver their load events back to
     * this activity.
     */
    private Handler mainHandler;
    Button closeDialogButton;
    private boolean playWhenReady;
    CountDownTimer bufferTimer2;
    /**
     * Window index to resume at. C.INDEX_UNSET means no saved position, which makes initPlayer
     * prepare from the default position instead of seeking.
     */
    private int resumeWindowIndex;
    Button resetBtn;
    private long resumePosition;
    Button showPkgBtn;
    /**
     * Built once in onCreate with the bandwidth meter attached; createMediaSource passes it to
     * every source it builds.
     */
    private DataSource.Factory dataSourceFactory;
    TextView dialogTitle;
    /**
     * The app's shared preferences file, AppConfig.PREFS_NAME. Several methods reassign it to the
     * same file before reading the language or mobile money keys.
     */
    SharedPreferences preferences;
    LinearLayout durationsLayout;
    TextView dialogMsg;
    private TrackSelectionHelper trackSelectionHelper;
    LinearLayout infoTextLayout;
    private Locale locale;
    public Format videoFormat;
    MediaRouteButton mediaRouteButton;
    /**
     * The playlist. InitPlaylist loads it in channel mode and handleCastingChange replaces it from
     * the store; in preview mode it stays null until a purchase reply calls InitPlaylist, so any
     * channels.get call there needs that to have happened.
     */
    ArrayList<Channel> channels;
    Toast toast;
    Toast toast2;
    TextView durationView;
    LinearLayout controlsLayout;
    /**
     * Stays 0 while Cast calls succeed. Every Cast path checks castState == 0 before touching
     * CastContext, and the catch blocks set it to -1, which turns those paths off for the rest of
     * this activity's life.
     */
    int castState;
    private TextView debugText;
    /**
     * Chat list shown under the player in portrait; its adapter is bundleAdapter over
     * chatMessages.
     */
    ListView episodeList;
    OrientationEventListener orientationListener;
    /**
     * Uri of the last stream given to createMediaSource, recorded as a side effect of building the
     * source.
     */
    private Uri streamUri;
    BundleListAdapter bundleAdapter;
    ImageButton previousButton;
    ImageButton nextButton;
    ImageButton replayButton;
    ImageButton fullscreenButton;
    ImageView bannerView;
    ImageButton castButton2;
    ProgressWheel progressWheel;
    SwipeGestureDetector swipeDetector;
    Button sendButton;
    EditText messageInput;
    CountDownTimer messageTimer;
    CastManager castManager;
    LinearLayout bottomLayout2;
    TextView positionText;
    LinearLayout bottomLayout3;
    ImageButton castButton;
    LinearLayout bottomLayout4;
    ImageButton captionButton;
    ImageButton previousChannelButton;
    /**
     * Landscape EPG list, backed by adapter over the bundles list of programme entries.
     */
    ListView channelList;
    Thread loaderThread;
    /**
     * Landscape channel list. It shares channelAdapter with episodeList2 in portrait, so one
     * notifyDataSetChanged redraws both.
     */
    ListView channelList2;
    SharedPreferences appPreferences;
    TextView packageTitle;
    ListView servicePriceList;
    ProgressBar loadingBar;
    Bundle savedState;
    RelativeLayout relativeLayout;
    /**
     * Adapter of the EPG list. It holds the bundles list object itself, so code refills bundles in
     * place rather than assigning a new list.
     */
    ChannelListAdapter adapter;
    /**
     * Index into channels used when playback restarts after reconnecting. It must stay within
     * channels' bounds, because channels.get(currentIndex) is called without any range check.
     *
     * Index into channels for the stream now playing. The next and previous handlers wrap it to 0
     * and to size - 1, so it stays in range only while channels is non-empty.
     *
     * This is an index into channels. Both list listeners and the adapter highlight depend on it.
     */
    int currentIndex = 0;
    /**
     * Service names collected in playlist order by InitPlaylist.
     */
    ArrayList<String> channelNames = new ArrayList<>();
    /**
     * Service id of the last watched channel as saved by saveLastChannel under the
     * "lastchannelname" key. InitPlaylist uses it to choose the starting row, and the radio icon
     * passes it on when switching to the radio player.
     */
    String lastChannelName = "";
    int selectedIndex = 0;
    /**
     * Chooses the media source type in createMediaSource: 2 builds an HLS source and any other
     * value an extractor source. initPlayer sets it to 2 before each build.
     */
    private int bufferLevel = 2;
    Boolean isPausedFlag = Boolean.FALSE;
    boolean autoAdvanceFlag = false;
    ArrayList<EpgEntry> epgEntries = new ArrayList<>();
    /**
     * Counts BUFFERING states seen while castPending is true; on the second one it logs the
     * seconds since the first and goes back to 0.
     */
    int retryCount = 0;
    /**
     * When true the playlist adapter highlights the row at currentIndex. List taps and the
     * next/previous interface set it true.
     */
    private Boolean autoPlay = Boolean.TRUE;
    ArrayList<String> history = new ArrayList<>();
    String channelName = "";
    /**
     * Backing list of bundleAdapter on episodeList. Network changes and purchase replies clear it
     * and then notify the adapter, so the list never shows rows from before the change.
     */
    ArrayList<VodItem> chatMessages = new ArrayList<>();
    /**
     * Service id from the "serviceid" extra. The notification receiver overwrites it with the
     * notified service and startWatchTimer fills it from the current channel when empty, so its
     * value can change while the screen runs and every dialog reads the latest value.
     */
    String serviceId = "";
    /**
     * Bundle id from the "bundleid" extra or from the last bundle notification. The bundle limit
     * dialog, the bundle subscription dialog and the bundle purchase requests all read it.
     */
    String bundleId = "";
    /**
     * Written by every purchase confirmation dialog. The value sent is read again from the
     * checkbox at confirm time, so a value left by an earlier dialog is overwritten before use.
     */
    String paymentMode = "";
    /**
     * Filled from the MOBILE_MONEY_KEY preference in onCreate.
     */
    String deviceName = "";
    private Handler uiHandler = new Handler();
    /**
     * "Android/" followed by ANDROID_ID, or by a random UUID when that lookup throws.
     */
    String deviceIdentifier = "";
    String msisdnSecondary = "";
    ArrayList<ServiceItem> serviceItems = new ArrayList<>();
    ArrayList<BundlePrice> bundlePrices = new ArrayList<>();
    /**
     * Set after a purchase reply has reloaded the playlist and restarted playback; finish() then
     * returns result code 200 to the caller.
     */
    boolean isLoaded = false;
    long bufferDurationMs2 = 0L;
    /**
     * Tick period in milliseconds for the reconnect countdown; scheduleReconnect sets it to 1000
     * before each wait.
     */
    long tickIntervalMillis = 1000L;
    /**
     * An empty string means channel mode, and any other value means alternate-URL mode. The
     * network receiver branches on this field everywhere, and alternateUrl must never be null,
     * because equals is called on it directly.
     *
     * An empty string means no alternate stream. Code compares against "" rather than null, so
     * this must never be set to null.
     */
    String alternateUrl = "";
    String currentVideoId = "";
    /**
     * Reconnect attempt counter for preview mode, the counterpart of Channel.retryCount in channel
     * mode. It picks the wait length, and once it passes 3 the next countdown ends the preview; a
     * new video size resets it to 0.
     */
    int lastPosition = 0;
    /**
     * True from the moment the player reaches READY until IDLE or ENDED. When the connection
     * timeout runs out and this is still true, startBufferCountdown treats the stall as a lost
     * stream and rebuilds the player.
     */
    boolean bufferingPending = false;
    /**
     * Set by onBackPressed when it cancels the preview countdown, so the preview end and skip
     * paths return without opening a subscription dialog while the screen closes.
     */
    boolean channelSwitching = false;
    /**
     * Seconds counted by the watch timer. It keeps its value across buffering pauses and is zeroed
     * whenever a new watch period begins.
     */
    long seekPosition = 0L;
    boolean retryPending = false;
    int qualityLevel = 0;
    long lastUpdate = 0L;
    /**
     * Whole seconds left on the connection timeout, zeroed whenever that timer is cancelled.
     */
    long bufferRemaining = 0L;
    String currentSeriesId = "";
    ArrayList<BundleInfo> formatList = new ArrayList<>();
    /**
     * Wall-clock seconds at the first counted BUFFERING state, the starting point for the elapsed
     * time logged on the second one.
     */
    double playbackSpeed = 0.0;
    int bufferedCount = 0;
    String msisdnBackup = "";
    /**
     * Service id followed by AppConfig.CONFERENCE_DOMAIN, rebuilt by saveLastChannel whenever the
     * channel changes.
     */
    String channelKeyPrefix = "";
    /**
     * Registered for ACTION_BATTERY_CHANGED in onResume and unregistered in onPause.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            // The level extra is read as a value from 0 to 100. A missing extra gives 0, which
            // matches no branch and leaves the icon as it is.
            int level = intent.getIntExtra("level", 0);

            // Quarter bands pick the icon, for example level 40 falls in 26 to 50 and shows
            // battery1. Values above 100 match no band and also leave the icon unchanged.
            if (level > 0 && level <= 25) {
                batteryIcon.setImageResource(R.drawable.battery3);
            } else if (level > 25 && level <= 50) {

                batteryIcon.setImageResource(R.drawable.battery1);

            } else if (level > 50 && level <= 75) {
                batteryIcon.setImageResource(R.drawable.battery2);
            } else if (level > 75 && level <= 100) {

                batteryIcon.setImageResource(R.drawable.battery);
            }

        }
    };
    /**
     * Runs on every connectivity change and, because CONNECTIVITY_ACTION is a sticky broadcast,
     * once right after onResume registers it. That first run is what starts playback, since
     * onCreate never calls initPlayer.
     */
    BroadcastReceiver networkReceiverInit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in the handler is caught and logged at the end, so a failure part way
            // leaves the views in whatever state the earlier steps set.
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    // Called only to refresh the network type icon; its return value is ignored.
                    isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                    NetworkInfo anInfo = cm.getActiveNetworkInfo();

                    // Cleared before the layouts are rebuilt, together with the adapter
                    // notification in the portrait branch, so the chat list never shows rows from
                    // before the change.
                    chatMessages.clear();
                    // Saves the current channel first. In channel mode this reads
                    // channels.get(currentIndex), so it needs the playlist loaded.
                    saveLastChannel();

                    // The error panel is hidden on every change; the branches below decide what to
                    // show instead.
                    infoLayout.setVisibility(View.GONE);

                    // Layout is set before playback is touched: portrait shows the list under the
                    // player and hides the landscape icons, landscape hides the portrait panels.
                    // Preview mode also shows controlsLayout2 in portrait.
                    if (alternateUrl.equals("")) {
                        if (getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT) {

                            reconnectLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.VISIBLE);
                            msgLayout.setVisibility(View.GONE);
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                            chatMessages.clear();
                            bundleAdapter.notifyDataSetChanged();

                        } else {

                            reconnectLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            msgLayout.setVisibility(View.GONE);

                        }
                    } else if (!alternateUrl.equals("")) {

                        if (getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT) {
                            reconnectLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.VISIBLE);
                            controlsLayout2.setVisibility(View.VISIBLE);
                            msgLayout.setVisibility(View.GONE);
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                        } else {

                            reconnectLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            msgLayout.setVisibility(View.GONE);
                        }
                    }

                    // Connected or connecting counts as online; a null active network counts as
                    // offline.
                    if (anInfo != null && anInfo.isConnectedOrConnecting()) {
                        // Casting takes precedence over local playback. When a Cast session with a
                        // media client exists, the stream is sent to the receiver and no local
                        // player is built.
                        if (castState == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                            handleCastingChange();
                            if (alternateUrl.equals("")) {
                                chatMessages.clear();
                                bundleAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // Local playback path. initPlayer builds a player only when none
                            // exists, so this restores playback after a drop but leaves a player
                            // that is still running alone.
                            controlsLayout.setVisibility(View.GONE);
                            if (alternateUrl.equals("")) {
                                // Both permission outcomes call initPlayer with the same
                                // arguments; initPlayer checks the permission itself and stops
                                // before prepare when it is missing.
                                if (exoPlayer == null) {
                                    releasePlayer();

                                    if (!ensureStoragePermission()) {
                                        initPlayer(channels.get(currentIndex).url, false);
                                    } else {
                                        initPlayer(channels.get(currentIndex).url, false);
                                    }

                                } else {

                                    initPlayer(channels.get(currentIndex).url, false);
                                }
                                // Reapplies the captions, audio and video choices kept in
                                // TrackSelectionHelper to the new player.
                                restoreTrackSelection();
                            } else if (!alternateUrl.equals("")) {

                                if (exoPlayer == null) {
                                    releasePlayer();

                                    // In preview mode 0 seconds left means the preview is used up,
                                    // and onPause also sets it to 0. startCountdown(0) runs a 1000
                                    // ms timer whose onFinish releases the player and opens the
                                    // subscription dialog; the return skips restarting the stream.
                                    if (elapsedSeconds == 0L) {
                                        bufferingView.setVisibility(View.GONE);
                                        startCountdown(0L);
                                        return;
                                    }

                                    if (!ensureStoragePermission()) {
                                        initPlayer(alternateUrl, false);
                                    } else {
                                        initPlayer(alternateUrl, false);
                                    }

                                } else {

                                    initPlayer(alternateUrl, false);
                                }
                                restoreTrackSelection();
                            }
                        }
                    } else {
                        // Offline path: the player is released and the loader thread stopped, then
                        // a dialog asks the user to connect. No retry is scheduled here; the next
                        // connectivity broadcast brings playback back through the branch above.
                        if (alternateUrl.equals("")) {
                            releasePlayer();
                            bufferingView.setVisibility(View.GONE);
                            if (loaderThread != null) {
                                loaderThread.interrupt();
                                loaderThread = null;
                            }

                            chatMessages.clear();

                            reconnectLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            msgLayout.setVisibility(View.GONE);

                            // Closes the portrait channel panel if it is open, so the dialog is
                            // not drawn over it.
                            if (autoRewind) {

                                slideDownChannels();

                            }

                            // Hides the keyboard tied to messageInput before the dialog appears.
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this,
                                    getResources().getString(R.string.not_connected),
                                    getResources().getString(R.string.please_go_to_settings_and_connect));
                        } else if (!alternateUrl.equals("")) {
                            // In preview mode the countdown is stopped as well, so preview time
                            // does not run while offline; elapsedSeconds keeps the value from its
                            // last tick.
                            if(controlsTimer != null){
                                controlsTimer.cancel();
                                controlsTimer = null;
                            }
                            releasePlayer();
                            bufferingView.setVisibility(View.GONE);
                            if (loaderThread != null) {
                                loaderThread.interrupt();
                                loaderThread = null;
                            }

                            chatMessages.clear();

                            reconnectLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            controlsLayout2.setVisibility(View.GONE);
                            msgLayout.setVisibility(View.GONE);

                            // The preview layout also hides the landscape menus, since this mode
                            // has no channel navigation.
                            bottomLayout.setVisibility(View.GONE);
                            bottomLayout3.setVisibility(View.GONE);
                            chromeLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);

                            if (autoRewind) {

                                slideDownChannels();

                            }
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this,
                                    getResources().getString(R.string.not_connected),
                                    getResources().getString(R.string.please_go_to_settings_and_connect));

                        }
                    }
                }


            } catch (Exception ex) {
                // getMessage may return null; appending "" keeps the log call from failing on it.
                Log.v("Wifi Broadcast", ex.getMessage() + "");

            }
        }
    };


    public static String castState2 = "1";
    ImageView previewIcon;
    AlertDialog dialog;
    ArrayList<EpgEntry> bundles = new ArrayList<>();
    /**
     * Receives the "Action" broadcasts registered in onResume. It reads the "type" and
     * "Notification_type" extras and stops playback only when the limit concerns the channel now
     * playing.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applies the saved language so the dialog strings below come out in it.
            setLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));
            String type = intent.getExtras().getString("type");
            String Notification_type = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " " + type);
            Log.v("Notification_type", " " + Notification_type);
            // Any dialog already showing is dismissed first so that the limit dialog is the only
            // one on screen.
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.dismiss();

            }
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();

            }
            if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
                subscriptionDialog.dismiss();

            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Service limits compare the notified service id with the current channel's. The
            // serviceId field is overwritten first because the dialogs below read it.
            if (type.equals("Service")) {
                serviceId = intent.getExtras().getString("serviceid");
                // Reads channels.get(currentIndex), so this path needs the playlist that
                // InitPlaylist loads.
                if (channels.get(currentIndex).serviceId.equals(serviceId)) {

                    // Playback stops before the dialog appears, and the buffering animation is
                    // hidden because no player is left to hide it.
                    if (exoPlayer != null) {

                        releasePlayer();

                        bufferingView.setVisibility(View.GONE);

                    }
                    infoLayout.setVisibility(View.GONE);
                    // "0" shows the daily_limit_reached message. "1" offers the premium prices
                    // when the store has any for this service, and otherwise shows the plain
                    // limit_reached message.
                    if (Notification_type.equals("0")) {
                        preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                        AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (Notification_type.equals("1")) {
                        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOWatchNow.this);
                        servicesPricesStore.open();
                        if (servicesPricesStore.getPremiumServicePrices(serviceId).size() > 0) {
                            showLimitReachedDialog2();
                        } else {
                            preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                            AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }


                    }

                }
            } else if (type.equals("Bundle")) {
                // Bundle limits apply when the bundle-service table links the notified bundle to
                // the current channel's service; a null entry means the channel is outside that
                // bundle and nothing happens.
                bundleId = intent.getExtras().getString("bundleid");
                BundleServiceDao bundleServiceDao = new BundleServiceDao(VideoPlayerEXOWatchNow.this);
                bundleServiceDao.open();
                BundleEntry bundleEntry = bundleServiceDao.findByBundleAndServiceId(bundleId, channels.get(currentIndex).serviceId);
                bundleServiceDao.close();
                if (bundleEntry != null) {
                    if (exoPlayer != null) {

                        releasePlayer();

                        bufferingView.setVisibility(View.GONE);

                    }
                    infoLayout.setVisibility(View.GONE);
                    if (Notification_type.equals("0")) {
                        AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (Notification_type.equals("1")) {

                        BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
                        bundlePriceDao.open();
                        // Alternative plan prices for the bundle, when present, lead to
                        // showLimitReachedDialog, which reads the bundleId set just above.
                        if (bundlePriceDao.getAltPlanPrices(bundleId).size() > 0) {
                            showLimitReachedDialog();
                        } else {
                            preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                            AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }

                    }


                }
            }
        }
    };
    private long bufferedPositionMs;

    /**
     * After this call initPlayer sees no resume window and prepares with resetPosition true, so
     * the next stream starts at its default position. Channel switches call it after
     * releasePlayer, because releasePlayer saves a position that would otherwise be reused on the
     * new stream.
     */
    private void clearResumePosition() {
        resumeWindowIndex = C.INDEX_UNSET;
        bufferedPositionMs = C.TIME_UNSET;
    }

    static {
        // Accept only cookies set by the server that served the response.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * bufferLevel selects the source type: 2 gives an HLS source, while 3 and any other value give
     * an extractor source for progressive files. Each source reports its load events to this
     * activity on mainHandler.
     */
    private MediaSource createMediaSource(String streamUrl) {

        switch (bufferLevel) {
            case 2:

                // streamUri is recorded for every source type before the source is built.
                streamUri = Uri.parse(streamUrl);
                Log.v("HlsMediaSource link", streamUri + "");
                return new HlsMediaSource(streamUri, dataSourceFactory, mainHandler,
                        this);
            case 3:
                streamUri = Uri.parse(streamUrl);
                return new ExtractorMediaSource(streamUri, dataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);
            default:
                streamUri = Uri.parse(streamUrl);
                return new ExtractorMediaSource(streamUri, dataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, this);

        }
    }

    /**
     * The application object builds the factory; passing true attaches the shared meter so each
     * transfer updates its estimate, while false builds one without it.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    // Replaces the clipboard content with an empty clip.
    private void copyToClipboard() {
        try {
            // On API 31 and above a URI clip is set instead of the plain-text clip used on earlier
            // versions.
            if (Util.SDK_INT < 31) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text label", "");
                clipboardManager.setPrimaryClip(clipData);

            } else {
                ClipboardManager clipboardManager =
                        (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                ClipData clipData = ClipData.newUri(getContentResolver(), "URI", Uri.parse(""));
                clipboardManager.setPrimaryClip(clipData);
            }

        } catch (Exception e) {
            Log.v("ClipBoard Ex", e.getMessage() + "");
        }
    }

    AlertDialog alert;
    SimpleExoPlayerView simpleExoPlayerView;
    ImageView progressIcon;
    Button cancel;
    Button action;
    Button channelBtn;
    Button bundleBtn;
    private DataSource.Factory mediaDataSourceFactory;
    SharedPreferences mPrefs;
    private TrackSelectionHelper adaptiveTrackSelectionHelper;
    public Format currentFormat;
    RelativeLayout mainlayout;
    FrameLayout playerContainer2;
    boolean isPaused=false;

    /**
     * Entered from onPlayerError. It shows the error panel with a countdown wheel, waits a random
     * delay that grows with each failed attempt, then rebuilds the player. After three automatic
     * retries it stops, leaving the replay button to the user in channel mode or opening a
     * subscription dialog in preview mode. It also re-binds the replay, next and previous buttons
     * on every call.
     */
    private void scheduleReconnect () {
        try{
            // An offline failure only shows the not-connected dialog; the connectivity receiver
            // restarts playback once the network returns.
            boolean netStatus=AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this);
            if (!netStatus)
            {

                //show dialog
                AppUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);

            } else if (!isPaused){
                // isPaused is set here and cleared at the end of the body, guarding against a
                // nested call while the countdown is being set up.
                castPending=false;
                isPaused=true;
                // The controller is hidden so it does not cover the error panel and wheel.
                playerView.hideController();
                infoLayout.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.GONE);
                progressCounter.setVisibility(View.VISIBLE);
                // An existing countdown means a retry is already pending; it is kept rather than
                // replaced.
                if (bufferTimer2 != null){
                    return;
                }
                // Reset before the branches, so any case that picks no delay leaves 0 and the
                // timer finishes at once.
                bufferDurationMs=0;
                tickIntervalMillis=1000;

                // Each failed attempt waits a longer random delay before reconnecting
                if (alternateUrl.equals("")){

                    // Channel retry ladder kept on the Channel object: the first failure waits
                    // 3000 to 9999 ms, the second 4000 to 11999 and the third 5000 to 14999. The
                    // replay button stays grey and disabled during these automatic waits.
                    if (channels.get(currentIndex).retryCount ==0){
                        Log.v("CountDown","nbtries 1: "+ channels.get(currentIndex).retryCount);
                        channels.get(currentIndex).retryCount++;
                        bufferDurationMs= new SecureRandom().nextInt(7000)+3000;
                        replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                        replayButton.setEnabled(false);
                    } else if (channels.get(currentIndex).retryCount ==1){
                        Log.v("CountDown","nbtries 2: "+ channels.get(currentIndex).retryCount);
                        channels.get(currentIndex).retryCount++;
                        bufferDurationMs= new SecureRandom().nextInt(8000)+4000;
                        replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                        replayButton.setEnabled(false);
                    } else if (channels.get(currentIndex).retryCount ==2){
                        Log.v("CountDown","nbtries 3: "+ channels.get(currentIndex).retryCount);
                        channels.get(currentIndex).retryCount++;
                        bufferDurationMs= new SecureRandom().nextInt(10000)+5000;
                        replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                        replayButton.setEnabled(false);
                    } else if (channels.get(currentIndex).retryCount >2){
                        channels.get(currentIndex).retryCount++;
                        infoLayout.setVisibility(View.VISIBLE);
                        channelLayout.setVisibility(View.GONE);
                    }


                }else if (!alternateUrl.equals("")){

                    // Stops the preview countdown so preview time does not run down during the
                    // reconnect wait.
                    if (controlsTimer != null) {
                        controlsTimer.cancel();
                        controlsTimer = null;
                    }

                    // Preview retry ladder on lastPosition: 2000 to 6999 ms, then 3000 to 8999,
                    // then 5000 to 12999, and 6000 to 14999 from the fourth failure on. onFinish
                    // restarts only while lastPosition is at most 3, so the fourth failure ends
                    // the preview.
                    if (lastPosition ==0){
                        lastPosition++;
                        bufferDurationMs= new SecureRandom().nextInt(5000)+2000;
                    } else if (lastPosition ==1){
                        Log.v("CountDown","nbtries 2: "+lastPosition);
                        lastPosition++;
                        bufferDurationMs= new SecureRandom().nextInt(6000)+3000;
                    } else if (lastPosition ==2){
                        Log.v("CountDown","nbtries 3: "+lastPosition);
                        lastPosition++;
                        bufferDurationMs= new SecureRandom().nextInt(8000)+5000;
                    }else if (lastPosition >=3){
                        Log.v("CountDown","nbtries 3: "+lastPosition);
                        lastPosition++;
                        bufferDurationMs= new SecureRandom().nextInt(9000)+6000;
                    }else if (lastPosition >3){
                        Log.v("CountDown","nbtries 3: "+lastPosition);
                        elapsedSeconds=0;
                    }
                }

                Log.v("CountDown","millisInFuture: "+bufferDurationMs + ", countDownInterval: "+tickIntervalMillis);

                // One-second ticks drive the wheel. The timer is kept in bufferTimer2 so channel
                // changes and the replay button can cancel it.
                bufferTimer2 = new CountDownTimer(bufferDurationMs, tickIntervalMillis) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Hidden again on every tick because a touch during the wait can bring the
                        // controller back.
                        playerView.hideController();
                        Log.v("CountDown","onTick: "+100L*millisUntilFinished/bufferDurationMs);
                        Log.v("CountDown","onTick: "+millisUntilFinished/bufferDurationMs);
                        // Whole seconds left, for example 6400 ms shows "6 Seconds".
                        progressCounter.setText((millisUntilFinished / 1000L)+" Seconds");
                        // Wheel angle in degrees, the share of time left times 360: with 4500 ms
                        // left of a 9000 ms wait it is 180. millisUntilFinished never exceeds
                        // bufferDurationMs, so the value stays within 0 to 360.
                        progressCounter.setProgress(Integer.valueOf(""+millisUntilFinished*360L/bufferDurationMs));
                    }

                    @Override
                    public void onFinish() {
                        Log.v("CountDown","onFinish");
                        infoLayout.setVisibility(View.GONE);
                        progressCounter.setText("Reconnecting...");
                        progressCounter.setProgress(0);
                        // The field is cleared so later checks see no pending retry.
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                        // The failed player is released before a new one is built, because
                        // initPlayer does nothing while a player exists.
                        releasePlayer();

                        if (alternateUrl.equals("")){
                            // More than three failures: the error panel stays visible. The replay
                            // button is enabled unless a manual replay has already been used on
                            // this channel, as marked by hasPendingSeek.
                            if (channels.get(currentIndex).retryCount >3){
                                infoLayout.setVisibility(View.VISIBLE);
                                progressCounter.setText("Reconnecting...");
                                progressCounter.setVisibility(View.VISIBLE);
                                if (bufferTimer2 != null) {
                                    progressCounter.setProgress(0);
                                    bufferTimer2.cancel();
                                    bufferTimer2 = null;
                                }
                                if (hasPendingSeek){
                                    replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                                    replayButton.setEnabled(false);
                                    bufferingView.setVisibility(View.GONE);

                                } else {
                                    replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.ic_replay_white_24dp));
                                    replayButton.setEnabled(true);
                                    bufferingView.setVisibility(View.GONE);
                                }

                            } else {
                                // Automatic retry. The watch timer is restarted so viewing time
                                // counts from the new stream.
                                replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                                replayButton.setEnabled(false);
                                initPlayer(channels.get(currentIndex).url, false);
                                if (seekTimer != null) {
                                    seekPosition =0;
                                    seekTimer.cancel();
                                    seekTimer = null;
                                }
                                startWatchTimer();
                            }

                        } else if (!alternateUrl.equals("")){
                            reconnectLayout.setVisibility(View.GONE);
                            // Attempts one to three reconnect. After a fourth failure the preview
                            // frame is hidden and the subscription dialog chosen by channelName
                            // opens: "" for a service, "from_bundle" for a bundle.
                            if (lastPosition <= 3){
                                initPlayer(alternateUrl, false
                                );

                            } else {
                                playerContainer2.setVisibility(View.GONE);
                                if (channelName.equals("")){
                                    showSubscriptionDialog();
                                } else if (channelName.equals("from_bundle")){
                                    showSubscriptionDialog2();
                                }
                            }
                            // The preview has no channel menus, so they are hidden whichever
                            // branch ran.
                            bottomLayout.setVisibility(View.GONE);
                            bottomLayout3.setVisibility(View.GONE);
                            chromeLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            playerView.hideController();
                        }

                    }

                }.start ();

                // Listeners are re-bound on every call; each binding replaces the previous one, so
                // each button has a single handler.
                replayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // castPending is cleared so the next BUFFERING state is not counted as a
                        // re-buffer.
                        castPending = false;
                        infoLayout.setVisibility(View.GONE);
                        releasePlayer();
                        if (alternateUrl.equals("")){
                            replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                            replayButton.setEnabled(false);
                            // hasPendingSeek stays true until a channel change, so once retries
                            // run out again the replay button comes back disabled. retryCount is
                            // not reset here; if this replay fails before READY, the next failure
                            // goes straight to the manual state.
                            hasPendingSeek=true;
                            initPlayer(channels.get(currentIndex).url, false);
                            channelAdapter.notifyDataSetChanged();
                            if (seekTimer != null) {
                                seekPosition =0;
                                seekTimer.cancel();
                                seekTimer = null;
                            }
                            startWatchTimer();
                        }else if (!alternateUrl.equals("")){
                            initPlayer(alternateUrl,false);
                        }


                        // The pending countdown is cancelled after the restart so its onFinish
                        // does not rebuild the player a second time.
                        if (bufferTimer2 != null) {
                            bufferTimer2.cancel();
                            bufferTimer2 = null;
                        }
                    }
                });

                // Next channel with wrap-around: on the last row currentIndex becomes 0. In
                // preview mode the handler does nothing.
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        castPending = false;

                        if (alternateUrl.equals("")){
                            hasPendingSeek=false;
                            // The warning on the channel being left is cleared so its row is drawn
                            // normally again.
                            channels.get(currentIndex).retryCount =0;
                            infoLayout.setVisibility(View.GONE);
                            if (currentIndex + 1 < channels.size()) {
                                currentIndex++;
                                releasePlayer();
                                initPlayer(channels.get(currentIndex).url, false);
                                channelAdapter.notifyDataSetChanged();

                            } else {
                                currentIndex = 0;
                                releasePlayer();
                                initPlayer(channels.get(currentIndex).url, false);
                                channelAdapter.notifyDataSetChanged();
                            }

                            // Closes whichever panel is open, the EPG overlay or the channel list,
                            // before the new channel plays.
                            if (autoAdvance) {
                                hideChannelsOverlay();

                            }
                            if (autoRewind) {
                                hideSidePanel();
                            }

                            // Persisted so that InitPlaylist starts on this channel next time.
                            saveLastChannel();

                            if (bufferTimer2 != null) {
                                bufferTimer2.cancel();
                                bufferTimer2 = null;
                            }
                            if (seekTimer != null) {
                                seekPosition =0;
                                seekTimer.cancel();
                                seekTimer = null;
                            }
                            startWatchTimer();
                            fillTitle();
                        }
                    }
                });


                // Previous channel with wrap-around: from row 0 it jumps to channels.size() - 1.
                previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {

                        castPending = false;

                        if (alternateUrl.equals("")) {
                            hasPendingSeek = false;
                            channels.get(currentIndex).retryCount = 0;
                            infoLayout.setVisibility(View.GONE);
                            if (currentIndex > 0){
                                currentIndex--;
                                releasePlayer();
                                initPlayer(channels.get(currentIndex).url, false);
                                channelAdapter.notifyDataSetChanged();

                            } else if (currentIndex == 0){
                                currentIndex=channels.size()-1;
                                releasePlayer();
                                initPlayer(channels.get(currentIndex).url, false);
                                channelAdapter.notifyDataSetChanged();
                            }

                            if (autoAdvance) {
                                hideChannelsOverlay();
                            }

                            if (autoRewind) {
                                hideSidePanel();
                            }

                            saveLastChannel();

                            if (bufferTimer2 != null) {
                                bufferTimer2.cancel();
                                bufferTimer2 = null;
                            }
                            if (seekTimer != null) {
                                seekPosition =0;
                                seekTimer.cancel();
                                seekTimer = null;
                            }
                            startWatchTimer();
                            fillTitle();
                        }
                    }


                });

                if (alternateUrl.equals("")){
                    for (int i=0; i<channels.size(); i++){
                        int tries = channels.get(i).retryCount;
                    }
                    // Redraws the channel list so rows whose retryCount is 1 or more switch to the
                    // warning layout.
                    channelAdapter.notifyDataSetChanged();
                }

                // Clearing the flag lets the next error start another countdown.
                isPaused=false;
            }

        }catch (Exception e){
            Log.v("Exception displayerror", ""+e.getMessage());
        }

    }

    /**
     * True only for source errors whose cause chain holds a BehindLiveWindowException, meaning
     * playback fell behind the live window. onPlayerError then drops the saved position so the
     * restart begins at the default position.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // Walks the whole cause chain, since the exception can be wrapped several times.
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
     * Returns true when it had to ask for storage read permission; the answer arrives in
     * onRequestPermissionsResult with request code 0.
     */
    @TargetApi(23)
    private boolean ensureStoragePermission() {
        // lacksStoragePermission is false below API 23, so older devices are never asked.
        if (lacksStoragePermission(streamUri)) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
            return true;
        }
        return false;
    }

    /**
     * Builds and prepares a player for streamUrl only when none exists, so callers release first
     * to switch streams. createNewPlayer is true only after a bundle purchase in channel mode; it
     * is stored in isLocked, and the stream is then prepared without resetting the position and
     * with the controller shown.
     */
    private void initPlayer(String streamUrl, boolean createNewPlayer) {


        if (exoPlayer == null) {

            // Clears the static flag that stops selectQualityTrack from pinning a bitrate twice,
            // so the new stream can be pinned once from onTracksChanged.
            VideoPlayerEXOWatchSeries.bitrateSet =false;
            // The play/pause button shows pause because the new player starts playing.
            castButton2.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.pause));

            isLocked=createNewPlayer;
            // The buffering animation stays visible until onPlayerStateChanged hides it.
            bufferingView.setVisibility(View.VISIBLE);
            bufferLevel=2;

            final String userAgent = Util.getUserAgent(VideoPlayerEXOWatchNow.this, AppConfig.APP_NAME);
            // Adaptive selection driven by the shared bandwidth meter. TrackSelectionHelper
            // receives the same selector so the track menu can override its choices.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl();


            adaptiveTrackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            // The last argument is the DRM session manager, passed as null.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(VideoPlayerEXOWatchNow.this, trackSelector, defaultLoadControl, null);

            // This activity receives the player, audio, video and metadata events of the new
            // player.
            exoPlayer.addListener(VideoPlayerEXOWatchNow.this);
            exoPlayer.setAudioDebugListener(VideoPlayerEXOWatchNow.this);
            exoPlayer.setVideoDebugListener(VideoPlayerEXOWatchNow.this);
            exoPlayer.setMetadataOutput(VideoPlayerEXOWatchNow.this);
            mediaDataSourceFactory = new DefaultDataSourceFactory(VideoPlayerEXOWatchNow.this, userAgent, bandwidthMeter);
            MediaSource videoSource = createMediaSource(streamUrl);
            playerView.setPlayer(exoPlayer);
            // Set before prepare so playback starts as soon as enough is buffered.
            exoPlayer.setPlayWhenReady(true);
            // Without permission the method stops here; the player stays attached to the view but
            // is never prepared.
            if (ensureStoragePermission()) {
                return;
            }
            if (!createNewPlayer){
                // A saved window from savePlaybackState means resume: seek first, then prepare
                // without resetting so the seek is kept. A bufferedPositionMs of C.TIME_UNSET,
                // stored for unseekable streams, seeks to the window's default position.
                boolean haveResumePosition = resumeWindowIndex != C.INDEX_UNSET;
                if (haveResumePosition) {
                    exoPlayer.seekTo(resumeWindowIndex, bufferedPositionMs);
                }
                exoPlayer.prepare(videoSource, !haveResumePosition, false);
                isLive=false;
                // Records the starting window and position right away, so a failure before the
                // first position change still has a resume point.
                savePlaybackState();
            } else if (createNewPlayer){
                // After a bundle purchase the stream is prepared as it is, the controller shown,
                // and the channel menu and error panel hidden.
                exoPlayer.prepare(videoSource, false, false);
                controllerHidden=true;
                playerView.showController();
                channelLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }

            // Only URLs containing "DVR" get the seek controller. Other streams hide it; DVR
            // streams show it in channel mode and keep it hidden in preview mode, and a
            // four-second timer hides it afterwards.
            if (!streamUrl.contains("DVR")){
                controllerHidden=true;
                playerView.hideController();
            } else {

                if (alternateUrl.equals("")){
                    controllerHidden=false;
                    playerView.showController();
                } else if (!alternateUrl.equals("")){
                    controllerHidden=true;
                    playerView.hideController();
                }

                channelLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                hideTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        controllerHidden=true;
                        playerView.hideController();
                    }

                }.start();

            }

        }

    }

    BundlePrice purchaseEntry;
    ImageView logoView;
    SimpleExoPlayer player;
    ImageButton flip;
    ImageView posterView;
    ArrayList<BundlePrice> castItems = new ArrayList<>();


    /**
     * Saves playWhenReady and the resume window and position, then releases the player and clears
     * the selector and helper references. It does nothing when no player exists, which is why most
     * restart paths call it unconditionally before initPlayer.
     */
    private void releasePlayer() {
        if (exoPlayer != null)
        {
            // Save instance state
            playWhenReady = exoPlayer.getPlayWhenReady();
            // The position must be read before release, because a released player can no longer
            // report it.
            savePlaybackState();
            // Release exoPlayer
            exoPlayer.release();
            exoPlayer = null;
            trackSelector = null;
            adaptiveHelper = null;
        }
    }

    /**
     * Runtime permissions exist only from API 23, so earlier versions always report the permission
     * as held.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean lacksStoragePermission(Uri streamUri) {
        return Util.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the current window and position for the next initPlayer. An unseekable window stores
     * C.TIME_UNSET, and a negative position is clamped to 0.
     */
    private void savePlaybackState()
    {
        if (exoPlayer != null)
        {
            resumeWindowIndex = exoPlayer.getCurrentWindowIndex();
            bufferedPositionMs = exoPlayer.isCurrentWindowSeekable() ? Math.max(0, exoPlayer.getCurrentPosition())
                            : C.TIME_UNSET;
        }
    }

    /**
     * Shows the watch-limit dialog listing the bundle's services and prices for bundleId. Choosing
     * a price either buys directly or opens a confirmation, depending on
     * AppConfig.SETTING_ONE.
     */
    public void showLimitReachedDialog()
    {
        // Without a network it only shows the first-access dialog and builds nothing else.
        if (AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this)) {
            // An open error dialog is dismissed so the two do not stack.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
            // Reuses the subscription tab layout with the package tab hidden and only the
            // subscription panel shown.
            final View alertDialog = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);

            builder.setView(alertDialog);
            subscriptionDialog = builder.create();
            subscriptionDialog.setCanceledOnTouchOutside(true);
            subscriptionDialog.show();

            final ServicesDao servicesDao = new ServicesDao(VideoPlayerEXOWatchNow.this);
            servicesDao.open();
            // Services of the limited bundle, shown below as logo tiles without click handlers.
            final ArrayList<ServiceInfo> services = servicesDao.getServicesOfBundle(bundleId);
            final Button bundleBtn = (Button) alertDialog.findViewById(R.id.subscription);
            final Button packageBtn = (Button) alertDialog.findViewById(R.id.package_btn);
            packageBtn.setVisibility(View.GONE);

            final View bundleBtnView = (View) alertDialog.findViewById(R.id.subscription_view);
            final View packageBtnView = (View) alertDialog.findViewById(R.id.package_view);

            LinearLayout packageOfferBtnLayout = (LinearLayout) alertDialog.findViewById(R.id.package_btn_linearlayout);
            LinearLayout bundleOfferBtnLayout = (LinearLayout) alertDialog.findViewById(R.id.subscription_linearlayout);
            LinearLayout servicesLayout = (LinearLayout) alertDialog.findViewById(R.id.packages_linearlayout);
            TextView getTextView = (TextView) alertDialog.findViewById(R.id.get_text);
            getTextView.setText(getResources().getString(R.string.you_get));


            servicesLayout.setVisibility(View.GONE);
            packageOfferBtnLayout.setVisibility(View.GONE);
            bundleOfferBtnLayout.setVisibility(View.VISIBLE);


            bundleBtn.setText(getResources().getString(R.string.watchnow_limit_reached));

            bundleBtn.setTextColor(ContextCompat.getColor(this, R.color.white));
            packageBtn.setTextColor(ContextCompat.getColor(this, R.color.grey));
            bundleBtnView.setVisibility(View.VISIBLE);
            packageBtnView.setVisibility(View.GONE);
            packageBtnView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

            TextView bundlePriceTextView = (TextView) alertDialog.findViewById(R.id.dialogtitle);
            bundlePriceTextView.setText(getResources().getString(R.string.watchnow_limit_reached));
            TextView autorenewTextview = (TextView) alertDialog.findViewById(R.id.autorenew);
            autorenewTextview.setVisibility(View.GONE);

            // The DAO is closed once the list is in memory; the tiles below use only that list.
            servicesDao.close();

            TextView getText = (TextView) alertDialog.findViewById(R.id.buyinbundle);
            getText.setVisibility(View.GONE);

            ListView bundleslists = (ListView) alertDialog.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalScrollView3 = (HorizontalScrollView) alertDialog.findViewById(R.id.horizontalscrollview);
            horizontalScrollView3.setVisibility(View.VISIBLE);
            LinearLayout galleryLayout = (LinearLayout) alertDialog.findViewById(R.id.gallery);
            // Clears any tiles left in the gallery before new ones are added.
            galleryLayout.removeAllViewsInLayout();

            try {
                // One tile per service. An exception stops the loop and is logged, leaving the
                // tiles built so far.
                for (int i = 0; i < services.size(); i++) {
                    View galleryItemView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView bundleidTextview = (TextView) galleryItemView.findViewById(R.id.bundleid);
                    bundleidTextview.setText(services.get(i).id);
                    TextView bundleText = (TextView) galleryItemView.findViewById(R.id.bundlename);
                    bundleText.setText(services.get(i).name);
                    String text = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);
                    ImageView imageView = (ImageView) galleryItemView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).logo, imageView, MainActivity.displayOptions);

                    galleryLayout.addView(galleryItemView);

                }

            } catch (Exception exception) {
                Log.v("ppppppp Exception", "" + exception.getMessage());
            }


            BundlePriceDao servicesPricesDao = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
            servicesPricesDao.open();
            // Prices of the bundle, copied into castItems, which both the adapter and the click
            // handler index; showSubscriptionDialog2 refills the same list.
            ArrayList<BundlePrice> listItems = servicesPricesDao.getPricesForBundle(bundleId);
            castItems.clear();
            castItems.addAll(listItems);
            servicesPricesDao.close();
            priceAdapter = new ServicesPricesListViewAdapter(VideoPlayerEXOWatchNow.this, castItems, false);
            bundleslists.setAdapter(priceAdapter);

            bundleslists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    try {
                        // The list dialog closes before either purchase path continues.
                        subscriptionDialog.dismiss();
                        // position indexes castItems, which backs priceAdapter, so the tapped row
                        // and the price match.
                        purchaseEntry = castItems.get(position);
                        // When SETTING_ONE is not "1" the purchase is sent at once, without a
                        // confirmation step and without payment_mode.
                        if (!AppConfig.SETTING_ONE.equals("1")) {
                            new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId},
                                    new String[]{"balance", purchaseEntry.balance}, new String[]{"duration", purchaseEntry.duration},
                                    new String[]{"disconnect_time", purchaseEntry.disconnectTime});
                        } else {
                            // Bundle row read for the confirmation title.
                            BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchNow.this);
                            bundleDao.open();
                            BundleInfo bundle = bundleDao.getBundle(bundleId);
                            bundleDao.close();
                            SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                            String lang = sharedPreferences.getString(AppConfig.LANGUAGES_KEY, "");
                            // The language is re-applied before inflating so the dialog strings
                            // match the saved setting.
                            setLocale(lang);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                            final View alertDialog = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);

                            dialogBuilder.setView(alertDialog);
                            final AlertDialog dialog1 = dialogBuilder.create();
                            dialog1.setCanceledOnTouchOutside(true);
                            dialog1.show();

                            TextView iconTextview = (TextView) alertDialog.findViewById(R.id.icon_type_description);
                            TextView nameTextview = (TextView) alertDialog.findViewById(R.id.name);
                            iconTextview.setText(getResources().getString(R.string.ServiceName) + " " + bundle.name + ".");
                            nameTextview.setText(R.string.watchnow_limit_reached);

                            TextView balanceLabel = (TextView) alertDialog.findViewById(R.id.titlee);
                            TextView priceTextview = (TextView) alertDialog.findViewById(R.id.titleee);
                            TextView oneTimeAccessTextview = (TextView) alertDialog.findViewById(R.id.titleeee);
                            TextView durationTexview = (TextView) alertDialog.findViewById(R.id.duration);
                            TextView accessOnce = (TextView) alertDialog.findViewById(R.id.access_once);
                            accessOnce.setText(getResources().getString(R.string.access_once));
                            TextView balanceTextview = (TextView) alertDialog.findViewById(R.id.balance);
                            TextView warningTextview = (TextView) alertDialog.findViewById(R.id.warning);

                            RelativeLayout selectOptionLayout = (RelativeLayout) alertDialog.findViewById(R.id.charging_option_relativelayout);
                            selectOptionLayout.setVisibility(View.GONE);
                            AppCompatCheckBox chbxDeviceBalance = (AppCompatCheckBox) alertDialog.findViewById(R.id.airtime_checkbox);
                            final AppCompatCheckBox chbxeFromMobileMoney = (AppCompatCheckBox) alertDialog.findViewById(R.id.mobilemoney_checkbox);
                            String iseFromMobileMoney = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                            // payment mode "0" charges the device balance, "1" charges mobile money
                            chbxDeviceBalance.setChecked(true);
                            chbxeFromMobileMoney.setChecked(false);
                            paymentMode = "0";
                            // The checked box is disabled so it cannot be unticked by a tap;
                            // switching works only by ticking the other box.
                            chbxDeviceBalance.setEnabled(false);
                            chbxeFromMobileMoney.setEnabled(true);
                            // The payment choice is shown only when mobile money is enabled in
                            // preferences; otherwise the device balance stays selected.
                            if (iseFromMobileMoney.equals("1")) {
                                selectOptionLayout.setVisibility(View.VISIBLE);
                                chbxeFromMobileMoney.setText(getResources().getString(R.string.frommobilemony));
                            } else {
                                selectOptionLayout.setVisibility(View.GONE);
                            }

                            // Device balance listener. Ticking it sets paymentMode to "0" before
                            // unticking mobile money, so the nested callback fired by that untick
                            // already sees the new mode and leaves the enabled states consistent.
                            chbxDeviceBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    chbxDeviceBalance.setEnabled(false);
                                    chbxeFromMobileMoney.setEnabled(true);
                                    if (isChecked) {
                                        paymentMode = "0";
                                        chbxeFromMobileMoney.setChecked(false);
                                        chbxDeviceBalance.setChecked(true);
                                    } else {
                                        // An untick while the mode is still "0" is reverted,
                                        // keeping device balance selected; otherwise the other box
                                        // was just chosen and only the enabled states are swapped.
                                        if (paymentMode.equals("0")) {
                                            chbxDeviceBalance.setChecked(true);
                                        } else {
                                            chbxDeviceBalance.setEnabled(true);
                                            chbxeFromMobileMoney.setEnabled(false);

                                        }

                                    }
                                }
                            });

                            // Mirror of the listener above for mobile money, which sets
                            // paymentMode to "1" before unticking device balance.
                            chbxeFromMobileMoney.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    chbxDeviceBalance.setEnabled(true);
                                    chbxeFromMobileMoney.setEnabled(false);
                                    if (isChecked) {
                                        paymentMode = "1";
                                        chbxDeviceBalance.setChecked(false);
                                        chbxeFromMobileMoney.setChecked(true);
                                    } else {
                                        if (paymentMode.equals("1")) {
                                            chbxeFromMobileMoney.setChecked(true);
                                        } else {
                                            chbxDeviceBalance.setEnabled(false);
                                            chbxeFromMobileMoney.setEnabled(true);

                                        }

                                    }
                                }
                            });

                            RelativeLayout subAutoRenewRelativelayout = (RelativeLayout) alertDialog.findViewById(R.id.autorenew_linearlayout);
                            TextView titleTextview = (TextView) alertDialog.findViewById(R.id.autorenew_label);
                            final SwitchCompat subAutoRenewSwitch = (SwitchCompat) alertDialog.findViewById(R.id.switch1);
                            // Auto-renew is hidden and off in this dialog; the request sent below
                            // carries no is_renew field.
                            subAutoRenewRelativelayout.setVisibility(View.GONE);
                            subAutoRenewSwitch.setChecked(false);
                            // The balance line is hidden when STATUS_ON is "1".
                            if (AppConfig.STATUS_ON.equals("1")) {
                                balanceTextview.setVisibility(View.GONE);
                            } else {
                                balanceTextview.setVisibility(View.VISIBLE);
                            }

                            Button baddcancel = (Button) alertDialog.findViewById(R.id.cancel);
                            Button baddStb = (Button) alertDialog.findViewById(R.id.confirmed);
                            Button recharge = (Button) alertDialog.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);
                            // disconnectTime is in seconds. Hours are rounded to one decimal
                            // through the times-ten and divide-by-ten steps: 5400 gives 1.5 hours,
                            // and the minutes string gives 90.
                            float number = Float.parseFloat(purchaseEntry.disconnectTime);
                            float disconnectTimeHours = number / 3600;
                            float disconnectTimeMinutes = number / 60;
                            String disconnectTimeMinuteString = String.valueOf(Math.round(disconnectTimeMinutes));
                            int roundedNumber = Math.round(disconnectTimeHours * 10);
                            double n = roundedNumber;
                            n = n / 10;
                            String disconnectTimeRounded = String.valueOf(n);

                            Log.v("Service disconnect_time", "" + disconnectTimeRounded);
                            // duration is in hours and is split into whole days and leftover
                            // hours: 36 gives 1 day and 12 hours, 12 gives 0 days and 12 hours.
                            float number1 = Float.parseFloat(purchaseEntry.duration);
                            float duration1 = number1 / 24;
                            int wholeNumberPart = (int) duration1;
                            new BigDecimal(duration1);
                            String durationDays = String.valueOf(wholeNumberPart);
                            float fractionalNumberPart = duration1 - wholeNumberPart;
                            float fractionalNumberPart1 = fractionalNumberPart * 24;
                            String durationHours = String.format("%.0f", fractionalNumberPart1);
                            AppCompatCheckBox finalChbxeFromMobileMoney = chbxeFromMobileMoney;


                            balanceLabel.setText(getResources().getString(R.string.userbalance) + " ");
                            priceTextview.setText(purchaseEntry.balance + " " + getResources().getString(R.string.currency));
                            oneTimeAccessTextview.setText(" " + getResources().getString(R.string.one_time_access));
                            oneTimeAccessTextview.setVisibility(View.GONE);

                            // With no disconnect time the text comes from duration: 0 means
                            // permanent access, less than a day shows hours, otherwise days, plus
                            // hours when there is a remainder.
                            if (purchaseEntry.disconnectTime.equals("0")) {
                                if (duration1 == 0) {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                                } else if (duration1 < 1) {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + durationHours + " " + getResources().getString(R.string.hours));
                                } else if (duration1 >= 1) {
                                    if (fractionalNumberPart1 > 0) {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + durationDays + " " + getResources().getString(R.string.days) + " " + durationHours + " " + getResources().getString(R.string.hours));
                                    } else {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + durationDays + " " + getResources().getString(R.string.days));
                                    }

                                }
                            } else {
                                // With a disconnect time the text shows it in minutes below one
                                // hour and in hours otherwise; both branches give the same result
                                // whatever the duration.
                                if (purchaseEntry.duration.equals("0")) {
                                    if (disconnectTimeHours < 1) {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeMinuteString + " " + getResources().getString(R.string.minutes));
                                    } else {
                                        durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeRounded + " " + getResources().getString(R.string.hours));
                                    }


                                } else if (disconnectTimeHours < 1) {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeMinuteString + " " + getResources().getString(R.string.minutes));

                                } else {
                                    durationTexview.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTimeRounded + " " + getResources().getString(R.string.hours));
                                }

                            }

                            accessOnce.setVisibility(View.GONE);

                            baddcancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();


                                }
                            });

                            baddStb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirmation closes before the request so a slow reply
                                    // does not leave it on screen.
                                    dialog1.dismiss();

                                    // The mode sent is read from the checkbox state at this
                                    // moment.
                                    if (finalChbxeFromMobileMoney.isChecked()) {
                                        paymentMode = "1";

                                    } else {
                                        paymentMode = "0";
                                    }

                                    // The reply arrives in onResult under ApiAccess.REQUEST_NAME.
                                    new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this).execute(new String[]{"bundle_id", bundleId},
                                            new String[]{"balance", purchaseEntry.balance}, new String[]{"duration", purchaseEntry.duration},
                                            new String[]{"disconnect_time", purchaseEntry.disconnectTime}, new String[]{"payment_mode", paymentMode});
                                }
                            });


                        }
                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }
            });

        }
        else
        {
            // Offline: only the first-access dialog is shown.
            AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchNow.this);
        }

    }


    View footer;
    ServicePricesAdapter2 channelAdapter2;
    DurationPriceAdapter channelAdapter3;
    ImageView channelLogo;
    ImageView scaleButton;
	Button control;
    LinearLayout channelLister;
    ImageView logo;
    ImageButton backButton;
    LinearLayout channelInfoLayout;
    ListView episodeList2;
    com.telrilio.mobile.home.adapters.ListCardAdapter homeListAdapter;
    String genreId = "";
	boolean channelListerIsShown = false;
    int countdownIndex = 0;
    boolean tab1IsShown = false;
	ArrayList<ServiceItem> packageList = new ArrayList<ServiceItem>();
	ArrayList<BundleInfo> audioTracks = new ArrayList<>();

	/**
	 * Shows the basic prices of serviceId plus tiles for the bundles that contain it. A tile opens
	 * the bundle shop screen and finishes this one; a price row buys the service at once, or
	 * through a confirmation with payment and renewal options when SETTING_ONE is "1".
	 */
	void showSubscriptionDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater2 = this.getLayoutInflater();
		View viewInflated2 = inflater2.inflate(R.layout.tab_layout_new_subscription, null);
		builder.setView(viewInflated2);
		// Stored in the dialog field so the notification receiver and onResume can dismiss it.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ArrayList<String> titles = new ArrayList<>();
		ArrayList<String> birthdays = new ArrayList<>();

		ServicesPricesStore servicesPricesStore = new ServicesPricesStore(this);
		servicesPricesStore.open();
		// Basic prices copied into packageList, which the price list and its click handler share;
		// the other service price dialogs refill the same list.
		ArrayList<ServiceItem> list = servicesPricesStore.getBasicServicePrices(serviceId);
		packageList.clear();
		packageList.addAll(list);
		servicesPricesStore.close();
		// Bundles that include this service, as returned by getBundlesByServiceId; the tile strip
		// is shown only when there is at least one.
		audioTracks = AppUtils.getBundlesByServiceId(this, serviceId);

		final Button  subcription =(Button) viewInflated2.findViewById(R.id.subscription);
		Button package_btn = (Button) viewInflated2.findViewById(R.id.package_btn);
		package_btn.setVisibility(View.GONE);
		View subcription_view = (View) viewInflated2.findViewById(R.id.subscription_view);
		View package_view = (View) viewInflated2.findViewById(R.id.package_view);
		LinearLayout package_btn_layout = (LinearLayout) viewInflated2.findViewById(R.id.package_btn_linearlayout);
		LinearLayout subcription_layout = (LinearLayout) viewInflated2.findViewById(R.id.subscription_linearlayout);
		LinearLayout packages_layout = (LinearLayout) viewInflated2.findViewById(R.id.packages_linearlayout);
		TextView get_text = (TextView) viewInflated2.findViewById(R.id.get_text);
		get_text.setText(getResources().getString(R.string.you_get));

		packages_layout.setVisibility(View.GONE);
		package_btn_layout.setVisibility(View.GONE);
		subcription_layout.setVisibility(View.VISIBLE);

		subcription.setTextColor(ContextCompat.getColor(this, R.color.white));
		package_btn.setTextColor(ContextCompat.getColor(this, R.color.grey));
		subcription_view.setVisibility(View.VISIBLE);
		package_view.setVisibility(View.GONE);
		package_view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));


		ServicesDao serviceDatabase = new ServicesDao(this);
		serviceDatabase.open();
		// The service must exist in the local table, since its name is read for the title without
		// a null check.
		ServiceInfo serviceInfo = serviceDatabase.getServiceById(serviceId);
		serviceDatabase.close();

		TextView dialogTitle = (TextView) viewInflated2.findViewById(R.id.dialogtitle);
		dialogTitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + serviceInfo.name);


		TextView buyInBundle = (TextView) viewInflated2.findViewById(R.id.buyinbundle);
		ListView list1 = (ListView) viewInflated2.findViewById(R.id.priceslist);

		channelAdapter3 = new DurationPriceAdapter(VideoPlayerEXOWatchNow.this, packageList, false);
		list1.setAdapter(channelAdapter3);

		// With bundles but no direct prices, the label switches to the buy-from-bundle text;
		// whenever bundles exist the label and the tile strip are shown.
		if(audioTracks.size() > 0) {

			if(packageList.size() > 0){

			}else{
				buyInBundle.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
			}
			buyInBundle.setVisibility(View.VISIBLE);

			HorizontalScrollView scrollView = (HorizontalScrollView) viewInflated2.findViewById(R.id.horizontalscrollview);
			scrollView.setVisibility(View.VISIBLE);

			LinearLayout gallery = (LinearLayout) viewInflated2.findViewById(R.id.gallery);

			gallery.removeAllViewsInLayout();

			for (int i = 0; i < audioTracks.size(); i++) {

				View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

				// Final so the click handler can read the bundle id from this tile's text.
				final TextView bundleId = (TextView) view.findViewById(R.id.bundleid);
				bundleId.setText(audioTracks.get(i).id);

				TextView bundleName = (TextView) view.findViewById(R.id.bundlename);
				bundleName.setText(audioTracks.get(i).name);

				ImageView main_bundle_button = (ImageView) view.findViewById(R.id.bundlebutton);

				MainActivity.imageLoader.displayImage(audioTracks.get(i).logo, main_bundle_button, MainActivity.displayOptions);

				gallery.addView(view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (dialog != null) {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
						}

						// The bundle screen receives the bundle id, the service id and a flag
						// asking it to open its subscription dialog; this screen then finishes.
						Bundle bundle = new Bundle();
						bundle.putString("bundleid", bundleId.getText().toString());
						bundle.putString("opensubscriptiondialog", "1");
						bundle.putString("service_id", serviceId);

						Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			}
		}else{
			buyInBundle.setVisibility(View.GONE);
		}

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				// i indexes packageList, which backs channelAdapter3.
				playerSession = packageList.get(i);

				// With SETTING_ONE "1" a confirmation dialog with payment and renewal options
				// opens first; otherwise the purchase is sent immediately.
				if (AppConfig.SETTING_ONE.equals("1")) {

					final SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
					String value = settings.getString(AppConfig.LANGUAGES_KEY, "");
					setLocale(value);


					AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
					LayoutInflater inflater = getLayoutInflater();
					View viewInflated = inflater.inflate(R.layout.purchase_confirmation, null);
					builder.setView(viewInflated);
					// Reuses the dialog field, so from here on it refers to the confirmation, and
					// the cancel and confirm handlers dismiss that one.
					dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();

					TextView iconTypeDescription = (TextView) viewInflated.findViewById(R.id.icon_type_description);
					TextView name = (TextView) viewInflated.findViewById(R.id.name);

					iconTypeDescription.setText(getResources().getString(R.string.ServiceName) + " " + serviceInfo.name + ".");
					name.setText(R.string.Question1);

					final TextView titlee = (TextView) viewInflated.findViewById(R.id.titlee);
					final TextView titleee = (TextView) viewInflated.findViewById(R.id.titleee);
					final TextView titleeee = (TextView) viewInflated.findViewById(R.id.titleeee);
                    final TextView duration = (TextView) viewInflated.findViewById(R.id.duration);
					final TextView access_once = (TextView) viewInflated.findViewById(R.id.access_once);
					access_once.setText(getResources().getString(R.string.access_once));
					final TextView balance = (TextView) viewInflated.findViewById(R.id.balance);
					final TextView warningText = (TextView) viewInflated.findViewById(R.id.warning);
					final RelativeLayout guide_shopping_charging_option_relativelayout = (RelativeLayout) viewInflated.findViewById(R.id.charging_option_relativelayout);
					guide_shopping_charging_option_relativelayout.setVisibility(View.GONE);
					final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox) viewInflated.findViewById(R.id.airtime_checkbox);
					final AppCompatCheckBox mobilemoney_checkbox = (AppCompatCheckBox) viewInflated.findViewById(R.id.mobilemoney_checkbox);
					String value1 = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");
					airtime_checkbox.setChecked(true);
					mobilemoney_checkbox.setChecked(false);
					paymentMode = "0";
					airtime_checkbox.setEnabled(false);
					mobilemoney_checkbox.setEnabled(true);

					if (value1.equals("1")) {

						guide_shopping_charging_option_relativelayout.setVisibility(View.VISIBLE);
						mobilemoney_checkbox.setText(getResources().getString(R.string.frommobilemony));

					} else {

						guide_shopping_charging_option_relativelayout.setVisibility(View.GONE);

					}

					airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							airtime_checkbox.setEnabled(false);
							mobilemoney_checkbox.setEnabled(true);
							if (b) {
								paymentMode = "0";
								mobilemoney_checkbox.setChecked(false);
								airtime_checkbox.setChecked(true);
							} else {
								if (paymentMode.equals("0")) {
									airtime_checkbox.setChecked(true);
								} else {
									airtime_checkbox.setEnabled(true);
									mobilemoney_checkbox.setEnabled(false);
								}

							}

						}
					});

					mobilemoney_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
							airtime_checkbox.setEnabled(true);
							mobilemoney_checkbox.setEnabled(false);
							if (b) {
								paymentMode = "1";
								airtime_checkbox.setChecked(false);
								mobilemoney_checkbox.setChecked(true);

							} else {
								if (paymentMode.equals("1")) {
									mobilemoney_checkbox.setChecked(true);
								} else {
									airtime_checkbox.setEnabled(false);
									mobilemoney_checkbox.setEnabled(true);
								}

							}
						}
					});

					RelativeLayout autorenew = (RelativeLayout) viewInflated.findViewById(R.id.autorenew_linearlayout);
					TextView autorenew_label = (TextView) viewInflated.findViewById(R.id.autorenew_label);
					final SwitchCompat switch1 = (SwitchCompat) viewInflated.findViewById(R.id.switch1);
					// Renewal defaults to on. For one-time prices the switch is hidden and turned
					// off and the label reads not_renewed, so is_renew is sent as "0".
					autorenew.setVisibility(View.VISIBLE);
					switch1.setChecked(true);

					if (playerSession.oneTime.equals("1")) {
						autorenew.setVisibility(View.VISIBLE);
						switch1.setVisibility(View.GONE);
						switch1.setChecked(false);
						autorenew_label.setText(getResources().getString(R.string.not_renewed));

					}

					if (AppConfig.STATUS_ON.equals("1")) {

						balance.setVisibility(View.GONE);

					} else {

						balance.setVisibility(View.VISIBLE);
					}

					Button cancel1 = (Button) viewInflated.findViewById(R.id.cancel);
					final Button confirmed = (Button) viewInflated.findViewById(R.id.confirmed);
					final Button recharge = (Button) viewInflated.findViewById(R.id.recharge);
					recharge.setVisibility(View.GONE);

					// the duration is in hours: split it into whole days and remaining hours
					float fprice = Float.parseFloat(playerSession.duration) / 24;

					BigDecimal bd = new BigDecimal(fprice);
					// price1 is the day count and price3 the leftover hours: 48 hours gives 2 days
					// and 0, shown as days only, while 12 hours gives 0.5, which takes the hours
					// branch and shows 12.
					String price1 = String.format("%.0f", fprice);

					int price = (int) fprice;

					float price2 = fprice - price;
					price2 = price2 * 24;
					String price3 = String.format("%.0f", price2);

					titlee.setText(getResources().getString(R.string.userbalance) + " ");
					titleee.setText(playerSession.balance + " " + getResources().getString(R.string.currency));
					titleeee.setText(" " + getResources().getString(R.string.one_time_access));
					titleeee.setVisibility(View.GONE);
					// A duration of 0 hides the validity line altogether.
					if (fprice != 0) {
						if (fprice < 1) {

							duration.setText(getResources().getString(R.string.validity) + " " + price3 + " " + getResources().getString(R.string.hours));

						} else if (fprice >= 1) {
							if (price2 > 0) {
								duration.setText(getResources().getString(R.string.validity) + " " + price1 + " " + getResources().getString(R.string.days) + " " + price3 + " " + getResources().getString(R.string.hours));
							} else {
								duration.setText(getResources().getString(R.string.validity) + " " + price1 + " " + getResources().getString(R.string.days));
							}

						}
					} else {

						duration.setVisibility(View.GONE);
					}

					access_once.setVisibility(View.GONE);

					cancel1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					});

					confirmed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}

							String url2;

							// is_renew is "1" when the switch is on and "0" otherwise.
							if (switch1.isChecked()) {
								url2 = "1";

							} else {
								url2 = "0";

							}

							if (mobilemoney_checkbox.isChecked()) {
								paymentMode = "1";
							} else {
								paymentMode = "0";
							}

							// The reply is handled in onResult under
							// MakeServicePurchaseLinkCall.callName, which stores the returned link
							// and plays the channel.
							new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime}, new String[]{"is_renew", url2}, new String[]{"payment_mode", paymentMode});
						}
					});

				} else {

					// Direct purchase without payment_mode or is_renew.
					new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime});
				}
			}

		});
	}

	/**
	 * Variant built on the code activation layout: the same price rows and bundle tiles, but a row
	 * tap always buys at once without a confirmation step.
	 */
	void showActivationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater2 = this.getLayoutInflater();
		View viewInflated2 = inflater2.inflate(R.layout.choose_code_activation, null);
		builder.setView(viewInflated2);
		final AlertDialog subscriptionDialog = builder.create();
		subscriptionDialog.setCanceledOnTouchOutside(true);
		subscriptionDialog.show();


		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<String> birthdays = new ArrayList<String>();

		ServicesPricesStore servicesPricesStore = new ServicesPricesStore(this);
		servicesPricesStore.open();
		ArrayList<ServiceItem> list = servicesPricesStore.getBasicServicePrices(serviceId);
		packageList.clear();
		packageList.addAll(list);
		servicesPricesStore.close();
		audioTracks = AppUtils.getBundlesByServiceId(this, serviceId);

		TextView dialogTitle = (TextView) viewInflated2.findViewById(R.id.dialogtitle);
		dialogTitle.setText(getResources().getString(R.string.subscribe_to_access));


		TextView buyInBundle = (TextView) viewInflated2.findViewById(R.id.buyinbundle);

		ListView list1 = (ListView) viewInflated2.findViewById(R.id.priceslist);

		channelAdapter2 = new ServicePricesAdapter2(VideoPlayerEXOWatchNow.this, packageList, false);
		list1.setAdapter(channelAdapter2);

		if(audioTracks.size() > 0) {

			buyInBundle.setVisibility(View.VISIBLE);

			HorizontalScrollView scrollView = (HorizontalScrollView) viewInflated2.findViewById(R.id.horizontalscrollview);
			scrollView.setVisibility(View.VISIBLE);

			LinearLayout gallery = (LinearLayout) viewInflated2.findViewById(R.id.gallery);

			gallery.removeAllViewsInLayout();

			for (int i = 0; i < audioTracks.size(); i++) {

				View view = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

				final TextView bundleId = (TextView) view.findViewById(R.id.bundleid);
				bundleId.setText(audioTracks.get(i).id);

				TextView bundleName = (TextView) view.findViewById(R.id.bundlename);
				bundleName.setText(audioTracks.get(i).name);

				ImageView main_bundle_button = (ImageView) view.findViewById(R.id.bundlebutton);

				MainActivity.imageLoader.displayImage(audioTracks.get(i).logo, main_bundle_button, MainActivity.displayOptions);

				gallery.addView(view);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						subscriptionDialog.dismiss();

						Bundle bundle = new Bundle();
						bundle.putString("bundleid", bundleId.getText().toString());
						bundle.putString("opensubscriptiondialog", "1");
						bundle.putString("service_id", serviceId);

						Intent intent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				});
			}
		}else{
			buyInBundle.setVisibility(View.GONE);
		}

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("InflateParams")
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				subscriptionDialog.dismiss();

				playerSession = packageList.get(i);

				new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime});

			}
		});
	}

    Boolean castEnabled;
    LinearLayout bottomBar;
    ListView channelList3;


    /**
     * Premium prices for serviceId, shown after a "1" service limit notification. Rows buy at once
     * or through a confirmation showing the extra disconnect time; the bundle tiles are created
     * but their strip and label stay hidden.
     */
    void showLimitReachedDialog2(){
        // Any earlier dialog held in networkDialog is dismissed before the field is reused.
        if (networkDialog != null){
            if (networkDialog.isShowing()){

                networkDialog.dismiss();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(view);
        networkDialog = builder.create();
        networkDialog.setCanceledOnTouchOutside(true);
        networkDialog.show();
        ArrayList<String> options2 = new ArrayList<String>();

        ArrayList<String> options3 = new ArrayList<String>();

        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOWatchNow.this);
        servicesPricesStore.open();

        // Premium prices replace the contents of packageList, which the other service dialogs
        // share.
        ArrayList<ServiceItem> prices =  servicesPricesStore.getPremiumServicePrices(serviceId);
        packageList.clear();
        packageList.addAll(prices);


        servicesPricesStore.close();
        audioTracks = AppUtils.getBundlesByServiceId(this, serviceId);


        Button subscription = (Button)view.findViewById(R.id.subscription);
        Button package_btn = (Button)view.findViewById(R.id.package_btn);

        package_btn.setVisibility(View.GONE);

        View subscription_view = (View)view.findViewById(R.id.subscription_view);
        View package_view = (View)view.findViewById(R.id.package_view);
        LinearLayout package_btn_linearlayout = (LinearLayout) view.findViewById(R.id.package_btn_linearlayout);

        LinearLayout subscription_linearlayout = (LinearLayout) view.findViewById(R.id.subscription_linearlayout);
        LinearLayout packages_linearlayout = (LinearLayout) view.findViewById(R.id.packages_linearlayout);


        TextView get_text = (TextView) view.findViewById(R.id.get_text);
        get_text.setText(getResources().getString(R.string.you_get));


        packages_linearlayout.setVisibility(View.GONE);
        package_btn_linearlayout.setVisibility(View.GONE);

            subscription_linearlayout.setVisibility(View.VISIBLE);
        subscription.setText(getResources().getString(R.string.watchnow_limit_reached));
        subscription.setTextColor(ContextCompat.getColor(this,R.color.white));
        package_btn.setTextColor(ContextCompat.getColor(this,R.color.grey));


        subscription_view.setVisibility(View.VISIBLE);
        package_view.setVisibility(View.GONE);
        package_view.setBackgroundColor(ContextCompat.getColor(this,R.color.background_primary));


        ServicesDao db2 = new ServicesDao(this);
        db2.open();
        ServiceInfo serviceInfo = db2.getServiceById(serviceId);
        db2.close();

        TextView dialog_title = (TextView)view.findViewById(R.id.dialogtitle);
        TextView autorenew = (TextView)view.findViewById(R.id.autorenew);
        autorenew.setVisibility(View.GONE);
        dialog_title.setText(getResources().getString(R.string.watchnow_limit_reached));

        TextView buyinbundle = (TextView)view.findViewById(R.id.buyinbundle);

        ListView priceslist = (ListView)view.findViewById(R.id.priceslist);


        channelAdapter3 = new DurationPriceAdapter(this, packageList,false);
        priceslist.setAdapter(channelAdapter3);

        if (audioTracks.size() > 0){
            buyinbundle.setVisibility(View.GONE);
            // The tile strip is hidden here even though its tiles and click handlers are created
            // below.
            final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.GONE);
            LinearLayout gallery = (LinearLayout)view.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            for(int i=0;i < audioTracks.size();i++){

                View view2 = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                final TextView bundleIdView = (TextView)view2.findViewById(R.id.bundleid);

                bundleIdView.setText(audioTracks.get(i).id);
                TextView bundlename = (TextView)view2.findViewById(R.id.bundlename);
                bundlename.setText(audioTracks.get(i).name);
                ImageView bundlebutton = (ImageView)view2.findViewById(R.id.bundlebutton);
                MainActivity.imageLoader.displayImage(audioTracks.get(i).logo,
                        bundlebutton,MainActivity.displayOptions);
                gallery.addView(view2);

                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same navigation as in showSubscriptionDialog: open the bundle screen
                        // with its subscription dialog and finish this one.
                        networkDialog.dismiss();


                        Bundle b = new Bundle();
                        b.putString("bundleid", bundleIdView.getText().toString());

                        b.putString("opensubscriptiondialog","1");
                        b.putString("service_id", serviceId);

                        Intent nextIntent = new Intent(VideoPlayerEXOWatchNow.this, ShopBundlesDetailsActivity.class);
                        nextIntent.putExtras(b);

                        startActivity(nextIntent);
                        finish();


                    }
                });


            }


        }else{
            buyinbundle.setVisibility(View.GONE);

        }


        priceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                networkDialog.dismiss();

                // position indexes packageList, which backs channelAdapter3.
                playerSession = packageList.get(position);

                if(AppConfig.SETTING_ONE.equals("1")){
                    SharedPreferences preferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                    String current_locale =  preferences.getString(AppConfig.LANGUAGES_KEY,"");

                    setLocale(current_locale);
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);
                    // Get the layout inflater
                    LayoutInflater inflater = getLayoutInflater();

                    View view = inflater.inflate(R.layout.purchase_confirmation, null);
                    builder.setView(view);
                    // A local dialog, so networkDialog still refers to the price list dialog.
                    final AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    final TextView title = (TextView) view.findViewById(R.id.icon_type_description);
                    final TextView service_name = (TextView) view.findViewById(R.id.name);

                    title.setText(getResources().getString(R.string.ServiceName)+" "+serviceInfo.name+".");

                    service_name.setText(R.string.watchnow_limit_reached);

                    final TextView titlee = (TextView) view.findViewById(R.id.titlee);
                    final TextView titleee = (TextView) view.findViewById(R.id.titleee);
                    final TextView titleeee = (TextView) view.findViewById(R.id.titleeee);
                    final TextView duration = (TextView) view.findViewById(R.id.duration);

                    final TextView access_once = (TextView) view.findViewById(R.id.access_once);
                    access_once.setText(getResources().getString(R.string.access_once));
                    final TextView balance = (TextView) view.findViewById(R.id.balance);
                    TextView warning = (TextView) view.findViewById(R.id.warning);
                    final RelativeLayout charging_option_relativelayout = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
                    charging_option_relativelayout.setVisibility(View.GONE);
                    final AppCompatCheckBox airtime_checkbox= (AppCompatCheckBox)view.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox mobilemony_checkbox= (AppCompatCheckBox)view.findViewById(R.id.mobilemoney_checkbox);

                    String mom =  preferences.getString(AppConfig.MOBILE_MONEY_KEY,"");

                    airtime_checkbox.setChecked(true);
                    mobilemony_checkbox.setChecked(false);

                    paymentMode = "0";

                    airtime_checkbox.setEnabled(false);
                    mobilemony_checkbox.setEnabled(true);

                    if (mom.equals("1")) {
                        charging_option_relativelayout.setVisibility(View.VISIBLE);
                        mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
                    } else {

                        charging_option_relativelayout.setVisibility(View.GONE);
                    }

                    airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            airtime_checkbox.setEnabled(false);
                            mobilemony_checkbox.setEnabled(true);
                            if (isChecked) {

                                paymentMode = "0";
                                mobilemony_checkbox.setChecked(false);
                                airtime_checkbox.setChecked(true);
                            } else {
                                if (paymentMode.equals("0")){
                                    airtime_checkbox.setChecked(true);
                                }else{
                                    airtime_checkbox.setEnabled(true);
                                    mobilemony_checkbox.setEnabled(false);
                                }
                            }
                        }
                    });

                    mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            airtime_checkbox.setEnabled(true);
                            mobilemony_checkbox.setEnabled(false);
                            if (isChecked) {
                                paymentMode = "1";
                                airtime_checkbox.setChecked(false);
                                mobilemony_checkbox.setChecked(true);
                            } else {
                                if (paymentMode.equals("1")){
                                    mobilemony_checkbox.setChecked(true);
                                }else{
                                    airtime_checkbox.setEnabled(false);
                                    mobilemony_checkbox.setEnabled(true);
                                }

                            }
                        }
                    });
                    RelativeLayout autorenew_linearlayout = (RelativeLayout) view.findViewById(R.id.autorenew_linearlayout);
                    final TextView autorenew_label = (TextView) view.findViewById(R.id.autorenew_label);
                    final SwitchCompat autorenew = (SwitchCompat) view.findViewById(R.id.switch1);
                    // Renewal is hidden and off; the request carries no is_renew.
                    autorenew_linearlayout.setVisibility(View.GONE);
                    autorenew.setChecked(false);
                    if (AppConfig.STATUS_ON.equals("1")) {
                        balance.setVisibility(View.GONE);

                    } else {
                        balance.setVisibility(View.VISIBLE);
                    }

                    final Button cancel = (Button) view.findViewById(R.id.cancel);
                    final Button confirmed = (Button) view.findViewById(R.id.confirmed);
                    Button recharge = (Button) view.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);

                    float disconnectTime = Float.parseFloat(playerSession.disconnectTime);

                    float hours = disconnectTime / 3600;

                    String min = String.valueOf(Math.round(disconnectTime / 60));

                    // Hours to one decimal: 5400 seconds gives 1.5, and min gives "90".
                    String disconnect_time = String.valueOf((double) Math.round(hours * 10) / 10);
                    Log.v("Service disconnect_time", "" + disconnect_time);

                    float s = Float.parseFloat(playerSession.duration);
                    float days = s / 24;
                    BigDecimal dayss = new BigDecimal(days);
                    int dd = (int) days;
                    String ddd = String.valueOf(dd);
                    float dayer = days - dd;
                    float j = dayer * 24;
                    String jobs = String.format("%.0f", j);

                    titlee.setText(getResources().getString(R.string.userbalance) + " ");
                    titleee.setText(playerSession.balance + " " + getResources().getString(R.string.currency));
                    titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                    titleeee.setVisibility(View.GONE);

                    // The same three cases as in showLimitReachedDialog: no disconnect time uses
                    // duration, otherwise minutes below an hour and hours from one hour up.
                    if (playerSession.disconnectTime.equals("0")) {
                        if (days == 0) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));
                        } else if (days < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + jobs + " " + getResources().getString(R.string.hours));
                        } else if (days >= 1) {
                            if (j > 0) {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + ddd + " " + getResources().getString(R.string.days) + " " + jobs + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + ddd + " " + getResources().getString(R.string.days));
                            }
                        }
                    } else if (playerSession.duration.equals("0")) {

                        if (hours < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + min + " " + getResources().getString(R.string.minutes));
                        } else {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
                        }
                    } else {
                        if (hours < 1) {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + min + " " + getResources().getString(R.string.minutes));
                        } else {
                            duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
                        }
                    }

                    access_once.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    confirmed.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            if (mobilemony_checkbox.isChecked()){
                                paymentMode = "1";
                            }else{
                                paymentMode = "0";
                            }

                            // Confirmed purchase with the payment mode read at this moment; the
                            // reply is handled in onResult.
                            new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime}, new String[]{"payment_mode",paymentMode});
                        }
                    });
                }else{
                    new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this, serviceId).execute(new String[]{"service_id", serviceId}, new String[]{"duration", playerSession.duration}, new String[]{"balance", playerSession.balance}, new String[]{"disconnect_time", playerSession.disconnectTime});
                }

            }
        });


    }


    /**
     * Landscape-only toggle used by the landscape channel icon. With the side list closed it
     * closes the EPG overlay if that is open, and otherwise hides the controller and opens the
     * channel list; in portrait it does nothing.
     */
    public void hideControlsLandscape() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                bottomLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                if (!autoRewind) {
                    if (autoAdvance){
                        hideChannelsOverlay();
                    }else{
                        if (!controllerHidden){
                        controllerHidden = true;

                        playerView.hideController();
                        }
                        showChannelList();
                    }

                }

            }
        }catch (Exception ex){
            Log.v("OpenLandscapeChannels() Ex", "" + ex.getMessage());

        }

    }

    /**
     * Re-applies the selection overrides kept in TrackSelectionHelper's static fields to the
     * selector stored there, so captions, audio and video choices survive a player rebuild. Each
     * override is applied only when its stored renderer index has the expected value (text 2,
     * audio 1, video 0); any exception is logged.
     */
    public void restoreTrackSelection() {

        try {
            if (TrackSelectionHelper.trackSelector != null) {


                if ( TrackSelectionHelper.textRendererIndex == 2){
                    TrackSelectionHelper.textSelectionOverride =
                            new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.textGroupIndex, TrackSelectionHelper.textTrackIndex);

                    TrackSelectionHelper.trackSelector.setSelectionOverride( TrackSelectionHelper.textRendererIndex,  TrackSelectionHelper.textTrackGroups,  TrackSelectionHelper.textSelectionOverride);


                }
                if ( TrackSelectionHelper.audioRendererIndex == 1) {

                    TrackSelectionHelper.audioSelectionOverride =
                            new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory,  TrackSelectionHelper.audioGroupIndex,  TrackSelectionHelper.audioTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride( TrackSelectionHelper.audioRendererIndex,  TrackSelectionHelper.audioTrackGroups,  TrackSelectionHelper.audioSelectionOverride);


                }
                if (TrackSelectionHelper.videoRendererIndex == 0) {

                    TrackSelectionHelper.videoSelectionOverride =
                            new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.videoGroupIndex, TrackSelectionHelper.videoTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.videoRendererIndex, TrackSelectionHelper.videoTrackGroups, TrackSelectionHelper.videoSelectionOverride);

                }
            }
        }catch (Exception ex){
            Log.v("RestoringPlayerSelection Ex",""+ex.getMessage());
        }
    }

    /**
     * In channel mode it commits the current channel's service id under "lastchannelname" and
     * builds channelKeyPrefix from it; in preview mode only the prefix is built, from serviceId.
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public void saveLastChannel() {
        if (alternateUrl.equals("")) {
            appPreferences = getSharedPreferences(AppConfig.PREFS_NAME, 0);
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putString("lastchannelname", channels.get(currentIndex).serviceId);
            editor.commit();
            // Read back right after the commit, so lastChannelName matches what was stored.
            String MGroupName = appPreferences.getString("lastchannelname", "");
            lastChannelName = appPreferences.getString("lastchannelname", "");

            Log.v("lastchannelname11", "MGroupName: " + MGroupName + " lastchannelname: " + lastChannelName + " channelindex:" + currentIndex);

            channelKeyPrefix = MGroupName + AppConfig.CONFERENCE_DOMAIN;
        } else {

            channelKeyPrefix = serviceId + AppConfig.CONFERENCE_DOMAIN;
        }
    }

    TextView titleText, bufferingText, titleText2, channelInput;
    ImageView bufferingView, thumbnailView, castIconView, batteryIcon, backIcon, fullscreenIcon, overlayIcon;
    LinearLayout bottomLayout, castLayout, castControlsLayout, infoLayout, alternateLayout, chromeLayout, channelLayout, sidePanelLayout, channelsLayout;
    String pendingUrl;
    Button captionsOnButton, audioOffButton, actionButton, cancelButton;
    String serviceName = "";

    /**
     * Called for a 409 reply to a purchase: closes the open dialogs and plays the current channel,
     * on the Cast receiver if a session with a media client exists and locally otherwise.
     */
    public void hideDialogsAndPlay() {
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        infoLayout.setVisibility(View.GONE);
        if (castState == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            loadCastMedia();
        } else {
            releasePlayer();
            initPlayer(channels.get(currentIndex).url, false);
        }
    }

    /**
     * Handles a digit entered for channel selection in channel mode. Example with an empty field
     * and value 4: "4" passes the under-1000 check, the field becomes "5", index 4 (the fifth
     * channel) plays if it exists, and the field is cleared.
     */
    void changeChannel(int value) {
        try {
            if (alternateUrl.equals("")) {
                if (Integer.valueOf(channelInput.getText().toString() + value) < 1000) {
                    channelInput.setText(channelInput.getText() + "" + (value + 1));
                    channelInput.setVisibility(View.GONE);
                    int channel_selection = Integer.valueOf(channelInput.getText().toString()) - 1;
                    // Out-of-range numbers are ignored and only clear the field.
                    if (channels.size() > channel_selection) {
                        currentIndex = channel_selection;
                        channelList2.setSelection(channel_selection);
                        releasePlayer();
                        clearResumePosition();
                        initPlayer(channels.get(currentIndex).url, false);
                        selectedIndex = 0;
                        channelList.setSelection(selectedIndex);
                    }
                    channelInput.setText("");
                    channelInput.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.v("ChangeChannel Exception", "" + e.getMessage());
        }
    }

    /**
     * Restarts the connection timeout. When it runs out while bufferingPending is true, meaning
     * the stream had reached READY and then stalled, the player is rebuilt on the current channel;
     * if the stream never reached READY the timeout does nothing.
     */
    void startBufferCountdown() {
        if (bufferTimer != null) {
            bufferRemaining = 0;
            bufferTimer.cancel();
            bufferTimer = null;
        }
        bufferTimer = new CountDownTimer(AppConfig.CONNECT_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds left, kept for the log line in onFinish.
                bufferRemaining = millisUntilFinished / 1000;
                Log.v("futureBufferDuration", "" + bufferRemaining);
            }

            @Override
            public void onFinish() {
                try {
                    Log.v("futureBufferDuration onFinish", "" + bufferRemaining);
                    // Cleared before the restart, so the timeout cannot restart the stream again
                    // until the new one reaches READY.
                    if (bufferingPending) {
                        bufferingPending = false;
                        releasePlayer();
                        initPlayer(channels.get(currentIndex).url, false);
                        if (bufferTimer != null) {
                            bufferRemaining = 0;
                            bufferTimer.cancel();
                            bufferTimer = null;
                        }
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Sends the current stream to the active Cast session. It reloads channels from the playlist
     * store, picks the channel URL or the preview URL, and loads it unless the receiver already
     * holds that URL and is not idle. Any exception, such as no current session, is logged.
     */
    public void handleCastingChange() {
        try {
            controlsLayout2.setVisibility(View.VISIBLE);
            castState2 = "1";
            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
            PlaylistStore playlistStore = new PlaylistStore(this);
            playlistStore.open();
            // channels is replaced here by a fresh list read from the store.
            channels = playlistStore.getPlaylistItems();
            playlistStore.close();
            int playerState = remoteMediaClient.getPlayerState();
            String url;
            if (alternateUrl.equals("")) {
                url = channels.get(currentIndex).url;
            } else {
                url = alternateUrl;
                reconnectLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
            bufferingView.setVisibility(View.GONE);
            if (remoteMediaClient.getMediaInfo() != null && remoteMediaClient.getMediaInfo().getMetadata() != null) {
                // Same URL: reload only when the receiver is idle, so a stream already playing
                // there is not restarted. A different URL or missing media info leads to a load.
                if (url.equals(remoteMediaClient.getMediaInfo().getContentId())) {
                    if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
                        loadCastMedia();
                    }
                } else if (!url.equals(remoteMediaClient.getMediaInfo().getContentId())) {
                    loadCastMedia();
                }
            } else {
                loadCastMedia();
            }
        } catch (Exception e) {
            Log.v("castingchange ex", "" + e.getMessage());
        }
    }

    /**
     * Builds Cast media info for the current channel, or for the preview URL with the service's
     * logo and name, and loads it on the session's media client. The local player is released
     * first so the stream does not play in two places. A current Cast session is required.
     */
    public void loadCastMedia() {
        ServicesDao serviceDatabase = new ServicesDao(this);
        serviceDatabase.open();
        // Service row read up front; only preview mode uses it.
        ServiceInfo serviceInfo = serviceDatabase.getServiceById(serviceId);
        serviceDatabase.close();
        String logo, name, url;
        if (alternateUrl.isEmpty()) {
            logo = channels.get(currentIndex).logo;
            name = channels.get(currentIndex).serviceName;
            url = channels.get(currentIndex).url;
        } else {
            logo = serviceInfo.logo;
            name = serviceInfo.name;
            url = alternateUrl;
        }
        // Spaces in the logo URL are encoded as %20 before it is parsed into a Uri.
        logo = logo.replaceAll(" ", "%20");
        releasePlayer();
        RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, name);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        movieMetadata.addImage(new WebImage(Uri.parse(logo)));
        movieMetadata.addImage(new WebImage(Uri.parse(logo)));
        MediaInfo mediaInfo = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("videos/mp4").setMetadata(movieMetadata).build();
        remoteMediaClient.load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).build());
    }
    /**
     * Switches the app resources to the given language code, lowercased. Callers run it before
     * inflating layouts or reading strings so text matches the saved language.
     */
    public void setLocale(String lang) {

        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase())); // API 17+ only.
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * Callback from the player view's next and previous controls, set through
     * playerView.ForwardNext. While casting it does nothing. Otherwise it closes panels, moves
     * currentIndex with wrap-around ("previous" from 0 goes to the last row, "next" from the last
     * row goes to 0), then plays, saves and titles the channel. With isLocked set the index is
     * kept and the player not released, so initPlayer returns at once.
     */
    @Override
    public void PlayerForwardPreviousInterface(String action) {
        try {
            if (castState == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (!isLocked) {
                    autoPlay = true;
                    channelList2.invalidateViews();
                    if (autoAdvance) {
                        hideChannelsOverlay();
                    }
                    if (autoRewind) {
                        hideSidePanel();
                    }
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);
                    releasePlayer();
                    // The resume point is cleared after release so the new channel starts at its
                    // default position rather than at the old channel's position.
                    clearResumePosition();
                    savePlaybackState();
                    hasPendingSeek = false;
                    // Clears the warning on the row being left.
                    channels.get(currentIndex).retryCount = 0;
                    infoLayout.setVisibility(View.GONE);
                    if (action.equals("previous")) {
                        try {
                            if (currentIndex > 0) {
                                currentIndex = currentIndex - 1;
                            } else if (currentIndex == 0) {
                                currentIndex = channels.size() - 1;
                            }
                        } catch (Exception e) {
                            Log.v("previous Ex", "" + e.getMessage());
                        }
                    } else if (action.equals("next")) {
                        try {
                            if ((currentIndex + 1) < channels.size()) {
                                currentIndex = currentIndex + 1;
                            } else if ((currentIndex + 1) == channels.size()) {
                                currentIndex = 0;
                            }
                        } catch (Exception e) {
                            Log.v("next Ex", "" + e.getMessage());
                        }
                    }
                }
                castPending = false;
                initPlayer(channels.get(currentIndex).url, false);
                saveLastChannel();
                channelList2.smoothScrollToPosition(currentIndex);
                fillTitle();
            }
        } catch (Exception e) {
            Log.v("PlayerForwardPreviousInterface Ex", "" + e.getMessage());
        }
    }

    /**
     * Closes the EPG overlay; autoAdvance false is how the other paths know it is closed.
     */
    void hideChannelsOverlay() {
        loadingBar.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        bufferingText2.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        chromeLayout.setVisibility(View.GONE);
        autoAdvance = false;
    }

    /**
     * Sets the title to the current channel's name; if that throws, for example with no playlist
     * loaded in preview mode, the title row is made invisible instead.
     */
    void fillTitle() {
        try {
            titleText2.setText(channels.get(currentIndex).serviceName);
        } catch (Exception e) {
            castLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + e.getMessage());
        }
    }

    /**
     * Returns false when there is no connected network, otherwise setNetworkIcon's result, which
     * also updates the network icon. Callers use it only for the icon.
     */
    public boolean isConnectedToNetwork(Context context) {
        NetworkInfo info = CastManager.getNetworkInfo(context);
        if ((info == null) || !info.isConnected()) {
            return false;
        }
        return setNetworkIcon(info.getType(), info.getSubtype());
    }

    /**
     * Sets the network type icon and returns whether the type is known. Wi-Fi shows wifi; on
     * mobile, EDGE and iDEN show edge, HSPA shows h, HSPA+ h_plus and LTE lte. UMTS, EVDO 0, A and
     * B, HSDPA, HSUPA and eHRPD return true with the icon unchanged; any other subtype or network
     * type returns false.
     */
    public boolean setNetworkIcon(int networkType, int networkSubtype) {

        // wifi
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.wifi));
            return true;
        }
        // mobile - need to check subtypes
        if (networkType == ConnectivityManager.TYPE_MOBILE) {

            switch (networkSubtype) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.edge));
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.h));
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.edge));
                    return true;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.lte));
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    castIconView.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.h_plus));
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the channel side panel at once, without animation, and marks it closed.
     */
    void hideSidePanel() {
        channelsLayout.setVisibility(View.GONE);
        autoRewind = false;
    }

    /**
     * Same as hideSidePanel but with the slide-down animation.
     */
    void slideDownChannels() {
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_down);
        channelsLayout.startAnimation(slide);
        channelsLayout.setVisibility(View.GONE);
        autoRewind = false;
    }

    /**
     * Opens the EPG overlay for the current channel. The list stays hidden while RetrieveEpgTask
     * loads, and onResult shows it once the programme entries arrive; autoAdvance marks the
     * overlay open.
     */
    void loadCurrentVideo() {
        loadingBar.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        bufferingText2.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        RetrieveEpgTask taskEpg = new RetrieveEpgTask(this, VideoPlayerEXOWatchNow.this);
        taskEpg.execute(channels.get(currentIndex).serviceId);
        chromeLayout.setVisibility(View.VISIBLE);
        autoAdvance = true;
    }

    // Pins the video track with the lowest or highest bitrate, as chosen in the preferences.
    public void selectQualityTrack(TrackGroupArray trackGroupArray) {
        // Runs on every track change but pins at most once per stream:
        // VideoPlayerEXOWatchSeries.bitrateSet, cleared by initPlayer and set here, stops repeats,
        // and bitrateApplied, set in onRestart, blocks pinning after the activity returns. An
        // empty or "auto" preference leaves adaptive selection alone.
        pendingUrl = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");
        if (!pendingUrl.equals("") && !pendingUrl.equals("auto")) {
            try {
                if (!VideoPlayerEXOWatchSeries.bitrateApplied && !VideoPlayerEXOWatchSeries.bitrateSet) {
                    // Renderer 0, group 0 is taken as the video group.
                    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                    TrackGroupArray videoTracks = trackInfo.getTrackGroups(0);

                    int max_bitrate_track_id = 0;
                    int first_bitrate = 1000000000;
                    int largest_bitrate = 0;

                    // Example with bitrates 800000, 2000000 and 400000: "low" picks index 2, since
                    // the start value 1000000000 is above any real bitrate, and "high" picks index
                    // 1.
                    for (int g = 0; g < videoTracks.get(0).length; g++) {
                        int current_bitrate = videoTracks.get(0).getFormat(g).bitrate;
                        if (pendingUrl.equals("low")) {
                            if (current_bitrate < first_bitrate) {
                                max_bitrate_track_id = g;
                                first_bitrate = current_bitrate;
                            }
                        } else if (pendingUrl.equals("high")) {
                            if (current_bitrate > largest_bitrate) {
                                max_bitrate_track_id = g;
                                largest_bitrate = current_bitrate;
                            }
                        }
                    }
                    // A fixed selection of that one track replaces adaptive switching until the
                    // override is cleared.
                    trackSelector.setSelectionOverride(0, videoTracks, new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), 0, max_bitrate_track_id));
                    Log.v(" max_bitrate_track_id", "" + max_bitrate_track_id);
                    VideoPlayerEXOWatchSeries.bitrateSet = true;
                    VideoPlayerEXOWatchSeries.bitrateApplied = false;
                }
            } catch (Exception e) {
                // On failure the flag is still set, so the next track change does not try again.
                VideoPlayerEXOWatchSeries.bitrateSet = true;
                Log.v("Exception", "" + e.getMessage());
            }
        }
    }


    LinearLayout container;
    ImageView icon;
    String selectedValue = "";
    TextView statusText;
    /**
     * autoAdvance is true while the EPG overlay is open and autoRewind while the channel side list
     * is open; isLocked holds the createNewPlayer argument of the last initPlayer build.
     */
    boolean autoAdvance = false, autoRewind = false, isLocked = false;
    /**
     * controlsVisible tracks the custom overlay, and controllerHidden tracks the player's built-in
     * controller. Each is toggled separately.
     *
     * When true, touches on the player hide the controller instead of showing it. The hide timers
     * set it after 4 seconds of inactivity.
     */
    boolean controlsVisible = false, controllerHidden = false;

    // Toggles the overlay controls on tap, depending on orientation and on whether a DVR stream is shown.
    @Override
    public void clickEvent(View view) {
        try {
            // controlsLayout is emptied on every tap; the branches below only toggle the
            // visibility of the other layouts.
            controlsLayout.removeAllViews();
            // An empty alternateUrl means playback comes from channels at currentIndex, and the
            // channel's url decides DVR handling. A non-empty alternateUrl is matched for "DVR"
            // instead. This assumes currentIndex is a valid index into channels.
            if (alternateUrl.equals("")) {
                if (channels.get(currentIndex).url.contains("DVR")) {
                    // A pending auto-hide is cancelled and controllerHidden reset to false, so the
                    // check below shows the controller again instead of hiding it.
                    if (hideTimer != null) {
                        controllerHidden = false;
                        playerView.hideController();
                        hideTimer.cancel();
                        hideTimer = null;
                    }
                    // Toggle: showing the controller also hides the channel menu and error panel,
                    // and the next tap hides the controller.
                    if (controllerHidden == false) {
                        controllerHidden = true;
                        playerView.showController();
                        channelLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                    } else {
                        controllerHidden = false;
                        playerView.hideController();
                    }
                }
            } else {
                if (!alternateUrl.equals("")) {
                    // Preview mode has no channel navigation, so its buttons are hidden on every
                    // tap; DVR preview streams keep the controller hidden either way.
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);

                    if (alternateUrl.contains("DVR")) {
                        if (hideTimer != null) {
                            controllerHidden = false;
                            playerView.hideController();
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                        if (controllerHidden == false) {
                            controllerHidden = true;
                            playerView.hideController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            controllerHidden = false;
                            playerView.hideController();
                        }
                    }
                } else {
                    controllerHidden = true;
                    playerView.hideController();
                }
            }

            // Landscape channel mode toggles the custom overlay (menus, back icon and EPG icon)
            // through controlsVisible.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (alternateUrl.equals("")) {
                    if (!controlsVisible) {
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                        controlsVisible = true;
                        // Refreshes the network icon shown in the overlay.
                        isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                        bottomLayout.setVisibility(View.VISIBLE);
                        // Reads the player state through a string round trip; with no player this
                        // throws and the catch at the end logs it.
                        String playbackState = String.valueOf(exoPlayer.getPlaybackState());
                        // The channel menu appears only when the stream is READY and no error
                        // panel is showing.
                        if (Integer.parseInt(playbackState) == ExoPlayer.STATE_READY && infoLayout.getVisibility() == View.GONE)
                            channelLayout.setVisibility(View.VISIBLE);
                        rotateButton.setImageResource(R.drawable.exit_rotation);
                        controlsLayout.setVisibility(View.GONE);
                        backIcon.setVisibility(View.VISIBLE);
                        fullscreenIcon.setVisibility(View.VISIBLE);

                        if (channels.get(currentIndex).url.contains("DVR")) {
                            controllerHidden = false;
                            playerView.showController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            controllerHidden = true;
                            playerView.hideController();
                        }
                        // Opening the overlay closes both side panels.
                        hideChannelsOverlay();
                        hideSidePanel();
                        // The auto-hide after four seconds resets every overlay view and the
                        // controller.
                        hideTimer = new CountDownTimer(4000, 1000) {
                            public void onTick(long ms) {
                            }

                            public void onFinish() {
                                controlsVisible = false;
                                bottomLayout.setVisibility(View.GONE);
                                channelLayout.setVisibility(View.GONE);
                                controlsLayout.setVisibility(View.GONE);
                                backIcon.setVisibility(View.GONE);
                                fullscreenIcon.setVisibility(View.GONE);
                                controllerHidden = true;
                                playerView.hideController();
                            }
                        }.start();
                    } else {
                        // Second tap: everything is hidden at once and the pending auto-hide
                        // cancelled.
                        controlsVisible = false;
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.GONE);
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                        controllerHidden = true;
                        playerView.hideController();

                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                    }

                    // After the toggle an open EPG overlay or side list is closed and the menus
                    // hidden; with neither open and isLocked set, the controller follows
                    // controllerHidden.
                    if (autoAdvance) {
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        hideChannelsOverlay();
                    } else if (autoRewind) {
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        hideSidePanel();
                    } else if (isLocked) {
                        if (controllerHidden == false) {
                            playerView.showController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            playerView.hideController();
                        }
                    }

                } else {
                    // Landscape preview mode: the channel menus stay hidden and only the overlay
                    // state and its timer change.
                    if (!alternateUrl.equals("")) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        reconnectLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        bottomLayout3.setVisibility(View.GONE);
                        chromeLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);

                        if (!controlsVisible) {
                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                            controlsVisible = true;
                            isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                            rotateButton.setImageResource(R.drawable.exit_rotation);
                            controlsLayout.setVisibility(View.GONE);
                            if (alternateUrl.contains("DVR")) {
                                controllerHidden = false;
                                playerView.hideController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            } else {
                                controllerHidden = true;
                                playerView.hideController();
                            }
                            hideTimer = new CountDownTimer(4000, 1000) {
                                public void onTick(long ms) {
                                }

                                public void onFinish() {
                                    controlsVisible = false;
                                    bottomLayout.setVisibility(View.GONE);
                                    channelLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    backIcon.setVisibility(View.GONE);
                                    fullscreenIcon.setVisibility(View.GONE);
                                    controllerHidden = true;
                                    playerView.hideController();
                                }
                            }.start();
                        } else {
                            controlsVisible = false;
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            controlsLayout.setVisibility(View.GONE);
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                            controllerHidden = true;
                            playerView.hideController();

                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                        }

                        if (autoAdvance) {
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            hideChannelsOverlay();
                        } else if (autoRewind) {
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            hideSidePanel();
                        } else if (isLocked) {
                            if (controllerHidden == false) {
                                playerView.hideController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            } else {
                                playerView.hideController();
                            }
                        }
                    }
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait: the keyboard is hidden and an open side list slid away before the
                // toggle.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                if (alternateUrl.equals("")) {
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);
                    if (autoRewind) {
                        slideDownChannels();
                    }

                    if (!controlsVisible) {
                        isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                        controlsVisible = true;
                        bottomLayout.setVisibility(View.VISIBLE);

                        // Same READY and error-panel check as in landscape before the channel menu
                        // is shown.
                        String playbackState = String.valueOf(exoPlayer.getPlaybackState());
                        if (Integer.parseInt(playbackState) == ExoPlayer.STATE_READY && infoLayout.getVisibility() == View.GONE)
                            channelLayout.setVisibility(View.VISIBLE);
                        rotateButton.setImageResource(R.drawable.screen_rotation);
                        controlsLayout.setVisibility(View.GONE);
                        if (channels.get(currentIndex).url.contains("DVR")) {
                            controllerHidden = false;
                            playerView.showController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            controllerHidden = true;
                            playerView.hideController();
                        }

                        // The portrait auto-hide leaves the back and EPG icons alone, since they
                        // are already hidden in portrait.
                        hideTimer = new CountDownTimer(4000, 1000) {
                            public void onTick(long ms) {
                            }

                            public void onFinish() {
                                controlsVisible = false;
                                controlsLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                channelLayout.setVisibility(View.GONE);
                                controllerHidden = true;
                                playerView.hideController();
                            }
                        }.start();
                    } else {
                        controlsVisible = false;
                        controlsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        controllerHidden = true;
                        playerView.hideController();

                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                    }
                } else {
                    if (!alternateUrl.equals("")) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        reconnectLayout.setVisibility(View.GONE);
                        // statusText is shown only in portrait preview mode.
                        statusText.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        bottomLayout3.setVisibility(View.GONE);
                        chromeLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                        if (autoRewind) {
                            slideDownChannels();
                        }

                        if (!controlsVisible) {
                            isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                            controlsVisible = true;
                            rotateButton.setImageResource(R.drawable.screen_rotation);
                            controlsLayout.setVisibility(View.GONE);
                            if (alternateUrl.contains("DVR")) {
                                controllerHidden = false;
                                playerView.hideController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            } else {
                                controllerHidden = true;
                                playerView.hideController();
                            }

                            // The preview auto-hide also hides the channel list and EPG overlay.
                            hideTimer = new CountDownTimer(4000, 1000) {
                                public void onTick(long ms) {
                                }

                                public void onFinish() {
                                    controlsVisible = false;
                                    controlsLayout.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);
                                    channelLayout.setVisibility(View.GONE);
                                    controllerHidden = true;
                                    channelList2.setVisibility(View.GONE);
                                    chromeLayout.setVisibility(View.GONE);
                                    channelLayout.setVisibility(View.GONE);
                                    playerView.hideController();
                                }
                            }.start();
                        } else {
                            controlsVisible = false;
                            controlsLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            controllerHidden = true;
                            channelList2.setVisibility(View.GONE);
                            chromeLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            playerView.hideController();

                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.v("ClickEvent", e.getMessage() + "");
        }
    }


    public static com.nostra13.universalimageloader.core.ImageLoaderConfiguration config;
    CountDownTimer timer2;
    ServiceItem servicePrice;
    BundlePrice bundlePrice;
    CountDownTimer bufferingTimer;
    LinearLayout linear1;
    ImageView videoAlert;
    SimpleExoPlayer exo;
    SharedPreferences sp;
    public Format exoFormat;
    ArrayList<Channel> channelArray;
    ImageView fullscreenButtonNew;
    ImageView videoAlert2;
    LinearLayout loadingLayout;
    BundleListAdapter episodeAdapter;
    ImageButton imageButton;
    LinearLayout timerLayout;
    CountDownTimer bufferingTimer2;
    LinearLayout linear2s;
    LinearLayout linear2;
    FrameLayout playerview2;
    ProgressBar progressBar2;
    int currentChannel = 0;
    String selectedChannel = "";
    int selectedPosition = 0;
    boolean isStatic = false;
    // arraylist to list the epg data
    ArrayList<EpgEntry> epgInfoList = new ArrayList<>();
    int bufferingTimeCount = 0;
    ArrayList<VodItem> chatList = new ArrayList<>();
    String packageId = "";
    boolean channelSwitched = false;

    /**
     * Receives every server reply. responseCode names the request and picks the branch, the int
     * argument is compared with HTTP status codes (200, 400, 401, 403, 409, 500), and the string
     * is the JSON body. Successful purchases reload the playlist and restart playback; errors map
     * to dialogs.
     */
    @Override
    public void onResult(String responseCode, int responseDuration, String responseVideo) {

        if (responseCode.equals(ServicePurchaseTask.REQUEST_NAME)) {

            try {

                // Only a 200 with a non-empty body and a "status" key counts as success here; the
                // value of status is not checked in this branch.
                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {


                            // When casting, the purchased stream goes to the receiver and the
                            // purchase is not logged.
                            if ((castState == 0) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {

                                loadCastMedia();
                                return;

                            } else {

                                // reading the purchased service
                                ServicesDao serviceDatabase = new ServicesDao(this);
                                serviceDatabase.open();

                                ServiceInfo serviceInfo2 = serviceDatabase.getServiceById(serviceId);

                                serviceDatabase.close();

                                // issuing purchase event
                                String currency = getResources().getString(R.string.currency);
                                // Logs the purchase with the balance of playerSession, the row
                                // chosen in the price dialog.
                                AppUtils.logPurchaseEvent(this, serviceId, serviceInfo2.name, currency, "", preferences.getString("msisdn", ""), playerSession.balance);

                                releasePlayer();
                                // The restart uses the current channel's URL, so the playlist must
                                // be loaded.
                                initPlayer(channels.get(currentIndex).url, false);

                            }

                        }

                    }

                } else {

                    // Error mapping shared by the purchase branches: 400 and 500 show a server
                    // issue, 401 sends the user to registration, 403 reports insufficient balance,
                    // 409 closes dialogs and plays, and anything else is treated as no connection.
                    if (responseDuration == 400) {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 401) {

                        AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (responseDuration == 500) {


                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 403) {

                        String buyError = getResources().getString(R.string.failed);

                        String insufficientBalance = getResources().getString(R.string.no_balance);
                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, buyError, insufficientBalance);
                    } else if (responseDuration == 409) {

                        hideDialogsAndPlay();

                    } else {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                }
            } catch (Exception e) {

                Log.v("Exception", "" + e.getMessage());

            }

        } else if (responseCode.equals(ApiAccess.REQUEST_NAME)) {

            try {

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {


                            // Channel mode: the channel is already in the playlist, so the player
                            // is rebuilt with createNewPlayer true, which keeps the position and
                            // shows the controller.
                            if (alternateUrl.equals("")) {


                                if (castState == 0 && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {


                                    loadCastMedia();
                                    return;


                                } else {

                                    releasePlayer();
                                    initPlayer(channels.get(currentIndex).url, true);
                                }

                            } else {

                                /**removing all the bundle services from database
                                 *
                                 * and adding the new services from the bundle loaded
                                 *
                                 */

                                BundleDao bundleDao = new BundleDao(this);
                                // Preview mode: the bundle is marked unlocked, local service and
                                // video rows are updated, then the playlist is replaced by the
                                // channels in the reply.
                                bundleDao.open();


                                //setting the bundle package as loaded
                                bundleDao.unlock(packageId);
                                bundleDao.close();

                                //delete all services that has bundle id
                                ServicesDao serviceDatabase = new ServicesDao(VideoPlayerEXOWatchNow.this);
                                serviceDatabase.open();

                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                videoDatabase.open();

                                VideoInfo videoInfo1 = new VideoInfo();

                                serviceDatabase.deleteServicesOfBundle(packageId);

                                try {

                                    ArrayList<ServiceInfo> serviceInfoArray = serviceDatabase.getServicesOfBundle(packageId);

                                    for (int i = 0; i < serviceInfoArray.size(); i++) {

                                        ServiceInfo pdServiceInfo = serviceInfoArray.get(i);
                                        if (pdServiceInfo.type.equals("vod")) {

                                            pdServiceInfo = serviceInfoArray.get(i);

                                            ArrayList<VideoInfo> videoArray = serviceDatabase.getVideosOfService(pdServiceInfo.id);

                                            for (int jj = 0; jj < videoArray.size(); jj++) {

                                                videoInfo1 = videoArray.get(jj);
                                                videoInfo1.status = "unlocked";
                                            }

                                            videoDatabase.updateVideoStatus(videoInfo1);

                                        }

                                    }

                                } catch (Exception e) {

                                    Log.v("Exc", "" + e.getMessage());

                                }

                                videoDatabase.close();
                                serviceDatabase.close();


                                // msg holds the bundle's channels; the playlist is cleared and
                                // each entry stored with retryCount 0.
                                JSONArray msgArray = obj.getJSONArray("msg");

                                PlaylistStore playlistDataBase = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                                playlistDataBase.open();
                                //clearing current items
                                playlistDataBase.clearPlaylist();

                                //adding new items
                                for (int jj = 0; jj < msgArray.length(); jj++) {
                                    JSONObject msgObj = msgArray.getJSONObject(jj);
                                    Channel chnls = new Channel();
                                    chnls.serviceId = msgObj.getString("service_id");
                                    chnls.serviceName = msgObj.getString("service_name");
                                    chnls.url = msgObj.getString("url");
                                    chnls.logo = msgObj.getString("logo");
                                    chnls.retryCount = 0;


                                    playlistDataBase.replacePlaylistItem(chnls);


                                }

                                playlistDataBase.close();

                                SharedPreferences.Editor ed = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).edit();

                                // The balance is stored only when STATUS_ON is not "1"; the expiry
                                // date is always stored.
                                if (!AppConfig.STATUS_ON.equals("1")) {
                                    ed.putString("balance", obj.getString("balance"));
                                }

                                ed.putString("expirydate", obj.getString("expires"));
                                ed.commit();

                                //Updating urls
                                alternateUrl = "";

                                //loading the channels
                                InitPlaylist();

                                // alternateUrl is now empty, so every later path runs in channel
                                // mode, and InitPlaylist has set currentIndex to the purchased
                                // service or the last channel.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                                    // Screen is in portrait mode.

                                    reconnectLayout.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.VISIBLE);
                                    msgLayout.setVisibility(View.GONE);
                                    backIcon.setVisibility(View.GONE);
                                    fullscreenIcon.setVisibility(View.GONE);

                                    chatMessages.clear();
                                    bundleAdapter.notifyDataSetChanged();

                                } else {

                                    reconnectLayout.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.GONE);
                                    msgLayout.setVisibility(View.GONE);

                                }


                                // saveLastChannel takes the channel branch now that alternateUrl
                                // is empty.
                                saveLastChannel();


                                // Casting: the stream is handed to the receiver and the return
                                // skips the purchase log below.
                                if ((castState == 0) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {


                                    handleCastingChange();

                                    chatMessages.clear();
                                    bundleAdapter.notifyDataSetChanged();

                                    isLoaded = true;
                                    return;

                                } else {


                                    controlsLayout.setVisibility(View.GONE);
                                    if (exoPlayer == null) {

                                        releasePlayer();
                                        if (!ensureStoragePermission()) {

                                            initPlayer(channels.get(currentIndex).url, false);
                                        } else {

                                            initPlayer(channels.get(currentIndex).url, false);
                                        }
                                    } else {

                                        initPlayer(channels.get(currentIndex).url, false);
                                    }
                                    restoreTrackSelection();

                                    // The skip-preview overlay is hidden because the preview is
                                    // over, and both channel lists come back.
                                    overlayLayout.setVisibility(View.GONE);

                                    channelList.setVisibility(View.VISIBLE);
                                    channelList2.setVisibility(View.VISIBLE);


                                    // Makes finish() return result 200 so the calling screen knows
                                    // a purchase loaded content.
                                    isLoaded = true;

                                }

                            }

                            // issuing the bundle purchase event
                            BundleDao bundleDao = new BundleDao(this);
                            bundleDao.open();
                            BundleInfo bundleInfo = bundleDao.getBundle(packageId);
                            bundleDao.close();

                            String currency = getResources().getString(R.string.currency);
                            // Logged for both modes unless a cast branch returned earlier; it uses
                            // packageId and the balance of purchaseEntry from the bundle price
                            // dialog.
                            AppUtils.logPurchaseEvent(this, packageId, bundleInfo.name, currency, "", preferences.getString("msisdn", ""), purchaseEntry.balance);
                        }

                    }

                } else {

                    if (responseDuration == 400) {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 401) {

                        AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (responseDuration == 500) {


                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 403) {

                        String buyError = getResources().getString(R.string.failed);

                        String insufficientBalance = getResources().getString(R.string.no_balance);

                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, buyError, insufficientBalance);

                    } else if (responseDuration == 409) {

                       hideDialogsAndPlay();

                    } else {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                }
            } catch (Exception e) {


                Log.v("Exception", "" + e.getMessage());
            }


        } else if (responseCode.equals(RetrieveEpgTask.apiName)) {

            try {

                // Reply to the EPG request made by loadCurrentVideo; the language is re-applied
                // before strings are read.
                setLocale(getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE).getString(AppConfig.LANGUAGES_KEY, ""));

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {

                            String status = obj.getString("status");

                            // A "Failed" status shows the server's message; any other status fills
                            // the list.
                            if (status.equals("Failed")) {

                                String message = getResources().getString(R.string.failed);

                                AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, message, obj.getString("msg"));

                            } else {

                                JSONArray msgArray = obj.getJSONArray("msg");

                                // Refilled in place because the EPG adapter holds this list
                                // object; assigning a new list would leave the adapter on the old
                                // one.
                                bundles.clear();

                                for (int i = 0; i < msgArray.length(); i++) {

                                    JSONObject msgObj = msgArray.getJSONObject(i);
                                    EpgEntry epg = new EpgEntry();
                                    epg.title = msgObj.getString("title");
                                    epg.start = msgObj.getString("start");
                                    epg.stop = msgObj.getString("stop");
                                    epg.link = msgObj.getString("link");

                                    bundles.add(epg);
                                    Log.v("EPG", "" + epg.link.toString());

                                }

                                // listing the content
                                String availableRec = getResources().getString(R.string.available_rec);

                                titleText.setText(availableRec);

                                // Scrolls to the first entry and shows the list, hiding the
                                // loading bar and the inactive text.
                                channelList.smoothScrollToPosition(0);
                                adapter.notifyDataSetChanged();

                                loadingBar.setVisibility(View.GONE);
                                channelList.setVisibility(View.VISIBLE);
                                channelList.requestFocus();
                                titleText.setVisibility(View.VISIBLE);


                                bufferingText2.setVisibility(View.GONE);

                            }

                        }

                    }


                } else {

                    // Error bodies are parsed before the status is checked, so a body that is not
                    // JSON throws and is only logged.
                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        // A 400 shows the inactive EPG text inside the overlay instead of a
                        // dialog.
                        if (responseDuration == 400) {
                            bufferingText2.setVisibility(View.VISIBLE);
                            bufferingText2.setText(getResources().getString(R.string.inactive_epg_alert));
                            loadingBar.setVisibility(View.GONE);
                            channelList.setVisibility(View.GONE);
                            titleText.setVisibility(View.GONE);
                        } else if (responseDuration == 401) {

                            AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                        } else if (responseDuration == 500) {


                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                        } else {

                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                        }
                    }

                }

            } catch (Exception e) {

                Log.v("Exception", "" + e.getMessage());

            }

        }

        if (responseCode.equals(MakeServicePurchaseLinkCall.callName)) {

            try {

                if (responseDuration == 200) {

                    if (!responseVideo.equals("")) {

                        JSONObject obj = new JSONObject(responseVideo);

                        if (!obj.isNull("status")) {

                            String status = obj.getString("status");

                            if (status.equals("Failed")) {


                                AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, "Failed", obj.getString("msg"));

                            } else {

                                /**Saving the link to the database**/

                                ServicesDao serviceDatabase = new ServicesDao(this);
                                // The returned link is saved and the service unlocked, then the
                                // same service is written to the playlist so InitPlaylist can
                                // select it.
                                serviceDatabase.open();

                                ServiceInfo serviceInfo = new ServiceInfo();
                                serviceInfo.id = serviceId;
                                serviceInfo.link = obj.getString("msg");
                                serviceDatabase.updateLinkAndUnlock(serviceInfo);

                                ServiceInfo serviceInfo2 = serviceDatabase.getServiceById(serviceId);
                                serviceDatabase.close();

                                //playlist database

                                PlaylistStore playlistDataBase = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                                playlistDataBase.open();

                                Channel chnls = new Channel();
                                chnls.serviceId = serviceId;
                                chnls.serviceName = serviceInfo2.name;
                                chnls.url = serviceInfo2.link;
                                chnls.logo = serviceInfo2.logo;


                                playlistDataBase.replacePlaylistItem(chnls);


                                playlistDataBase.close();


                                //Updating urls
                                alternateUrl = "";

                                //loading the playlist
                                InitPlaylist();

                                // serviceId matches the new playlist row, so InitPlaylist has made
                                // it currentIndex; the portrait or landscape panels are reset
                                // next.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                                    // Screen is in portrait mode.
                                    reconnectLayout.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.VISIBLE);
                                    msgLayout.setVisibility(View.GONE);
                                    backIcon.setVisibility(View.GONE);
                                    fullscreenIcon.setVisibility(View.GONE);

                                    chatMessages.clear();
                                    bundleAdapter.notifyDataSetChanged();

                                } else {

                                    reconnectLayout.setVisibility(View.GONE);
                                    episodeList.setVisibility(View.GONE);
                                    msgLayout.setVisibility(View.GONE);

                                }


                                // saving last watched channel
                                saveLastChannel();


                            }

                            // Casting sends the new channel to the receiver; otherwise the local
                            // player is rebuilt or kept and the track choices reapplied.
                            if ((castState == 0) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) && (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)) {

                                handleCastingChange();

                                chatMessages.clear();
                                bundleAdapter.notifyDataSetChanged();

                                isLoaded = true;

                            } else {

                                controlsLayout.setVisibility(View.GONE);
                                if (exoPlayer == null) {

                                    releasePlayer();
                                    if (!ensureStoragePermission()) {

                                        initPlayer(channels.get(currentIndex).url, false);
                                    } else {

                                        initPlayer(channels.get(currentIndex).url, false);
                                    }

                                } else {

                                    initPlayer(channels.get(currentIndex).url, false);
                                }

                                restoreTrackSelection();

                                overlayLayout.setVisibility(View.GONE);

                                channelList2.setVisibility(View.VISIBLE);
                                channelList.setVisibility(View.VISIBLE);


                                isLoaded = true;

                                // The purchase is logged with the service name and playerSession's
                                // balance; the cast branch above does not log.
                                ServicesDao serviceDatabase = new ServicesDao(this);
                                serviceDatabase.open();
                                ServiceInfo serviceInfo = serviceDatabase.getServiceById(serviceId);
                                serviceDatabase.close();

                                // issuing purchase event
                                String currency = getResources().getString(R.string.currency);
                                AppUtils.logPurchaseEvent(this, serviceId, serviceInfo.name, currency, "", preferences.getString("msisdn", ""), playerSession.balance);

                            }

                        }

                    }

                } else {

                    if (responseDuration == 400) {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 401) {

                        AppUtils.showRegistrationRedirectDialog(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (responseDuration == 500) {


                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));

                    } else if (responseDuration == 403) {

                        String buyError = getResources().getString(R.string.failed);

                        String insufficientBalance = getResources().getString(R.string.no_balance);

                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, buyError, insufficientBalance);

                    } else if (responseDuration == 409) {


                        // 409 means the service is already owned: the link in the reply is still
                        // saved and the playlist updated, then an owned-content dialog shows;
                        // playback is not restarted here.
                        if (!responseVideo.equals("")) {

                            JSONObject obj = new JSONObject(responseVideo);

                            ServicesDao serviceDatabase = new ServicesDao(this);
                            serviceDatabase.open();

                            ServiceInfo serviceInfo = new ServiceInfo();
                            serviceInfo.id = serviceId;
                            serviceInfo.link = obj.getString("msg");
                            serviceDatabase.updateLinkAndUnlock(serviceInfo);

                            ServiceInfo serviceInfo2 = serviceDatabase.getServiceById(serviceId);
                            serviceDatabase.close();
                            //Saving the channel to database
                            PlaylistStore playlistDataBase = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                            playlistDataBase.open();

                            Channel chnls = new Channel();
                            chnls.serviceId = serviceId;
                            chnls.serviceName = serviceInfo2.name;
                            chnls.url = serviceInfo2.link;
                            chnls.logo = serviceInfo2.logo;


                            playlistDataBase.replacePlaylistItem(chnls);


                            playlistDataBase.close();

                        }


                        String ownedTitle = getResources().getString(R.string.owened_content_title);
                        String ownedsubTitle = getResources().getString(R.string.owened_content_subtitle);
                        AppUtils.showPurchaseDialogSimple(VideoPlayerEXOWatchNow.this, ownedTitle, ownedsubTitle);


                    } else {

                        AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));

                    }

                }

            } catch (Exception E) {


                Log.v("Exception", "" + E.getMessage());
            }


        }

    }

    /**
     * Runs the preview countdown for finishTIme seconds plus one, so 30 gives a 31000 ms timer.
     * Each tick writes the seconds left to elapsedSeconds and the preview label; when it ends the
     * player is released and a subscription dialog opens.
     */
    void startCountdown(long finishTIme)
    {
        controlsTimer = new CountDownTimer((finishTIme+1)*1000,1000) {
            @Override
            public void onTick(long millis) {

                // Example: 125 seconds left gives minutes 2 and the label "2:5"; under a minute
                // only the seconds are shown.
                long seconds = millis/1000;
                elapsedSeconds = seconds;
                long minutes = seconds/60;

                if (minutes>0) {

                    if(seconds>0)
                    {

                        durationView.setText(minutes + ":" + (seconds%60));

                    }else if (seconds==0)
                    {

                        durationView.setText("" + (minutes));

                    }
                }
                else if (minutes<=0) {

                    durationView.setText(""+(seconds));

                    Log.v("DurationSec",""+(seconds));

                }


            }

            @Override
            public void onFinish() {

                try {

                    releasePlayer();
                    // A pending reconnect is cancelled so it cannot restart the stream after the
                    // preview has ended.
                    if (bufferTimer2 != null) {

                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }

                    infoLayout.setVisibility(View.GONE);
                    playerContainer2.setVisibility(View.GONE);

                    // Set by onBackPressed; the screen is closing, so no dialog is opened.
                    if (channelSwitching) return;
                    // channelName comes from the "from_bundle" extra: empty opens the service
                    // dialog, "from_bundle" the bundle dialog, and any other value opens neither.
                    if (channelName.equals("")) {

                        showSubscriptionDialog();

                    } else if (channelName.equals("from_bundle")) {


                        showSubscriptionDialog2();

                    }

                } catch (Exception e) {

                    Log.v("Exception", "" + e.getMessage());

                }


            }
        };
        controlsTimer.start();

    }

    /**
     * Returns result code 200 with the original intent when a purchase loaded content, so the
     * caller can refresh.
     */
    @Override
    public void finish() {
        if (isLoaded == true) {
            Intent dropIn = getIntent();
            this.setResult(200, dropIn);
        }
        super.finish();
    }

    RelativeLayout playerContainer;
    ImageView playPauseButton;
    ImageButton smallSettingsButton;
    ListView queueList;


    /**
     * Landscape swipe from left to right in channel mode. With the side list closed it closes the
     * EPG overlay if open, and otherwise shows the controller (when controllerHidden is false) and
     * opens the channel list.
     */
    @Override
    public void left2right(View v) {
        if (alternateUrl.equals("")) {
            try {
                Log.v("left2right", "left2right");
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    bottomLayout.setVisibility(View.GONE);
                    channelLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);

                    if (!autoRewind) {
                        if (autoAdvance) {
                            hideChannelsOverlay();
                        } else {
                            if (!controllerHidden) {
                                controllerHidden = true;
                                playerView.showController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            }

                            showChannelList();

                        }
                    }


                }
            } catch (Exception e) {
                Log.v("left2right Ex", e.getMessage() + "");
            }
        }
    }

    /**
     * Stops the loader thread and the timers, then closes the open panel: the side list first,
     * then the EPG overlay. Only with both closed is the player released and the activity
     * finished. The timers are cancelled even when the press only closes a panel.
     */
    @Override
    public void onBackPressed() {

        try {
            if (toast2 != null) {
                toast2.cancel();
                toast2 = null;
            }

            if (loaderThread != null) {
                loaderThread.interrupt();
                loaderThread = null;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (controlsTimer != null) {
                // channelSwitching is set only when the preview countdown was running, so the skip
                // overlay opens no dialog afterwards.
                channelSwitching = true;
                controlsTimer.cancel();
                controlsTimer = null;
            }

            if (bufferTimer != null) {
                bufferTimer.cancel();
                bufferTimer = null;
            }

            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }

            if (bufferTimer2 != null) {
                bufferTimer2.cancel();
                bufferTimer2 = null;
            }

            if (autoRewind) {
                hideSidePanel();
                slideDownChannels();
            } else if (autoAdvance) {
                hideChannelsOverlay();
            } else {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }

                releasePlayer();
                this.finish();
            }
        } catch (Exception e) {
            Log.v("onBackPressed Catch", e.getMessage() + "");
        }
    }

    /**
     * Restores local playback when the Cast connection drops.
     */
    @Override
    public void onCastStateChanged(int state) {
        Log.v("onCastStateChanged+", "onCastStateChanged");

        switch (state) {
            case CastState.CONNECTED:
                Log.v("CastState+", "CONNECTED");
                break;

            // CONNECTING has no break, so it also runs the NOT_CONNECTED steps below.
            case CastState.CONNECTING:
                Log.v("CastState+", "CONNECTING");

            case CastState.NOT_CONNECTED:
                Log.v("CastState+", "NOT_CONNECTED");

                // In the foreground a missing player is rebuilt for the current channel or the
                // preview URL; in the background the player is released.
                if (ActivityLifecycleTracker.getInstance().isForeground()) {
                    controlsLayout.setVisibility(View.GONE);

                    if (exoPlayer == null) {
                        if (alternateUrl.equals("")) {
                            initPlayer(channels.get(currentIndex).url, false);
                        } else {
                            initPlayer(alternateUrl, false);
                            reconnectLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            channelList2.setVisibility(View.GONE);
                            chromeLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    controlsLayout.setVisibility(View.GONE);
                    releasePlayer();
                }
                break;

            case CastState.NO_DEVICES_AVAILABLE:
                Log.v("CastState+", "NO_DEVICES_AVAILABLE");
                break;
        }
    }

    /**
     * Handles rotation without recreating the activity. Landscape makes the window fullscreen and
     * the player fill it; portrait restores a 16:9 player with the list panels under it. In both
     * modes the panels of the other orientation are hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Fullscreen flag for landscape.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (alternateUrl.equals("")) {
                if (autoRewind) {
                    slideDownChannels();
                }

                backIcon.setVisibility(View.VISIBLE);
                fullscreenIcon.setVisibility(View.VISIBLE);

                // The landscape icons appear for four seconds after rotating; the new timer
                // replaces hideTimer.
                hideTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                    }
                }.start();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                playerContainer.setLayoutParams(params);
                blackView.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                episodeList.setVisibility(View.GONE);
                msgLayout.setVisibility(View.GONE);
                // The keyboard is hidden because the message box is not shown in landscape.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                controlsLayout.setVisibility(View.GONE);
            } else if (!alternateUrl.equals("")) {
                if (autoRewind) {
                    slideDownChannels();
                }

                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                hideTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                    }
                }.start();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                playerContainer.setLayoutParams(params);
                blackView.setVisibility(View.GONE);
                episodeList.setVisibility(View.GONE);
                msgLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                controlsLayout.setVisibility(View.GONE);
                reconnectLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // A dialog from TrackSelectionHelper is closed when returning to portrait, so it is not left over the
            // resized player.
            if (TrackSelectionHelper.dialog != null && TrackSelectionHelper.dialog.isShowing()) {
                TrackSelectionHelper.dialog.dismiss();
            }


            if (alternateUrl.equals("")) {
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                // Clears FLAG_FULLSCREEN through the window attributes and then
                // FLAG_LAYOUT_NO_LIMITS.
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                controlsLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);


                hideChannelsOverlay();
                hideSidePanel();


                blackView.setVisibility(View.VISIBLE);


                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // 16:9 height from the width: for a 1080 pixel width, 1080 * 9 / 16 gives 607
                // after integer division.
                int height = width * 9 / 16;
                playerHeight = height;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
                playerContainer.setLayoutParams(params);

                // The list under the player is shown only while connected.
                if (AppUtils.isNetworkConnected(this)) {
                    episodeList.setVisibility(View.VISIBLE);
                    msgLayout.setVisibility(View.GONE);
                } else {
                    reconnectLayout.setVisibility(View.GONE);
                    episodeList.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.GONE);
                }
            } else if (!alternateUrl.equals("")) {
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                controlsLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);

                hideChannelsOverlay();
                hideSidePanel();


                blackView.setVisibility(View.VISIBLE);
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = width * 9 / 16;
                playerHeight = height;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
                playerContainer.setLayoutParams(params);

                reconnectLayout.setVisibility(View.GONE);
                episodeList.setVisibility(View.VISIBLE);
                controlsLayout2.setVisibility(View.VISIBLE);
                msgLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                bottomLayout3.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
    }

    public static DisplayImageOptions imageLoaderOptions;
    /**
     * Static, so it is shared with other code that reads or writes it. Channel switches clear it
     * before starting a new stream.
     *
     * This is static, so its value is shared by every instance and persists across activity
     * recreation while the process lives.
     */
    public static boolean castPending;
    /**
     * Preview length in whole seconds, parsed from the "preview_duration" extra.
     */
    long previewDuration;
    ArrayAdapter<Channel> channelListAdapter;
    TextView bufferingText2;
    ChannelListAdapter adapter2;
    ImageView radioIcon;
    Button positiveButton;
    Button negativeButton;
    ImageView fullscreenIcon2;
    LinearLayout controlsLayout2;
    RelativeLayout chatPreviewLayout;
    /**
     * Result of the Play Services check, set to -1 when the Cast setup throws.
     */
    int playServicesStatus;
    ImageView bufferingBadge;
    /**
     * Wheel shown during reconnect waits; its progress runs in degrees from 360 down to 0.
     */
    ProgressWheel progressCounter;
    SwipeGestureDetector swipeListener;
    CastManager actionHelper;
    LinearLayout reconnectLayout;
    LinearLayout msgLayout;
    LinearLayout previousNextLayout;
    ImageButton nextChannelButton;
    Bundle intentExtras;
    /**
     * Result of CastManager.attach for this activity.
     */
    Boolean autoPlay2 = Boolean.FALSE;
    String userMsisdn = "";
    String currentCategory = "";
    int castSize = 0;
    /**
     * Set by the replay button and cleared on channel changes; while it is set, running out of
     * retries shows the replay button disabled.
     */
    boolean hasPendingSeek = false;

    /**
     * Reads the intent extras, picks the mode from "preview_url", binds all views and listeners
     * and sizes the player for the current orientation. Playback itself starts from
     * networkReceiverInit after onResume registers it; in preview mode the countdown starts here.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_exo_watch_now);
        try {
            // Identifier for this device used in logs.
            deviceIdentifier = "Android/" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceIdentifier = "Android/" + UUID.randomUUID().toString();
        }

        Log.v("chatResource", "" + deviceIdentifier);

        // reset flag when starting fresh
        VideoPlayerEXOWatchSeries.dialogsRestored = false;
        VideoPlayerEXOWatchSeries.bitrateSet = false;
        VideoPlayerEXOWatchSeries.chromecastReady = false;
        VideoPlayerEXOWatchSeries.bitrateApplied = false;

        // Stops MyService with the PlaybackStatus_STOPPED action before the video starts.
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


        // No resume point exists for the first stream.
        clearResumePosition();

        dataSourceFactory = createDataSourceFactory(true);
        playWhenReady = true;
        mainHandler = new Handler();

        // Replaced only when a different handler is installed, so repeated onCreate calls keep the
        // same manager.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        // The screen stays on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
        intentExtras = getIntent().getExtras();
        if (null != intentExtras) {
            // channelName later chooses between the service and the bundle subscription dialogs.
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
            // A non-empty preview_url switches the whole screen into preview mode.
            if (intentExtras.containsKey("preview_url")) {
                alternateUrl = intentExtras.getString("preview_url");
            }
        }

        if (null != intentExtras) {
            if (intentExtras.containsKey("preview_duration")) {
                // currentCategory holds the preview length in seconds as a string; parseFloat then
                // a cast to long truncate it below, so "12.7" gives 12.
                currentCategory = intentExtras.getString("preview_duration");
            }
        }

        actionHelper = new CastManager(getApplicationContext());
        autoPlay2 = actionHelper.attach(VideoPlayerEXOWatchNow.this);

        // bundles must be filled before the EPG adapter is created below, since the adapter keeps
        // this list object.
        bundles = AppUtils.getEpgEntries(VideoPlayerEXOWatchNow.this, serviceId);

        imageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ppppp)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageForEmptyUri(R.drawable.ppppp)
                .showImageOnFail(R.drawable.ppppp)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        String language = preferences.getString(AppConfig.LANGUAGES_KEY, "");
        setLocale(language);

        bottomLayout3 = (LinearLayout) findViewById(R.id.downsidemenu);
        rotateButton = (ImageView) findViewById(R.id.screenrotation);
        controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
        channelInput = (TextView) findViewById(R.id.channelnumber);
        artView = (ImageView) findViewById(R.id.imageViewSD);
        bannerView = (ImageView) findViewById(R.id.imageViewHD);
        playerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // Next and previous taps in the player view call PlayerForwardPreviousInterface on this
        // activity.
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
        // Skip preview: the same steps as the countdown's onFinish, with elapsedSeconds zeroed so
        // a later reconnect ends the preview rather than resuming it.
        overlayLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                elapsedSeconds = 0;
                releasePlayer();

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

        // Preview mode shows the countdown frame and starts the countdown now; channel mode starts
        // the watch timer. preview_duration must be present and numeric when preview_url is set,
        // because parseFloat is called on it directly.
        if (!alternateUrl.equals("")) {
            playerContainer2.setVisibility(View.VISIBLE);
            previewDuration = (long) Float.parseFloat(currentCategory);
            startCountdown(previewDuration);
        } else if (alternateUrl.equals("")) {
            playerContainer2.setVisibility(View.GONE);
            startWatchTimer();
        }

        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // The Cast button is wired, and this activity listens for cast state and sessions, only
        // when Play Services is available.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            try {
                radioIcon.setVisibility(View.GONE);
                mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
                mediaRouteButton.setVisibility(View.GONE);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
                CastContext.getSharedInstance(this).addCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(this);
            } catch (Exception e) {
                playServicesStatus = -1;
            }
        }

        // Opens the radio player for the last channel and closes this screen; a logging failure is
        // caught separately so it does not stop the switch.
        radioIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    try {
                        PlaylistStore db = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                        db.open();
                        Channel serverChannel = db.getPlaylistItem(lastChannelName);
                        db.close();
                        AppUtils.logRadioEvent(VideoPlayerEXOWatchNow.this, serverChannel.serviceName, "Live", getResources().getString(R.string.currency), preferences.getString("msisdn", ""));
                    } catch (Exception e) {
                        Log.v("Firebase Exception", "" + e.getMessage());
                    }

                    AppUtils.openRadioPlayer(VideoPlayerEXOWatchNow.this, lastChannelName, false);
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
        // Requests the opposite orientation; the sensor variants still allow both sides of that
        // orientation.
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });
        bufferingView = (ImageView) findViewById(R.id.executing);


        try {
            // Fourteen frames at 200 ms each make a 2.8 second loop for the buffering indicator.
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
        bufferingView.setVisibility(View.VISIBLE);

        // Swipe callbacks (left2right, right2left, top2bottom, bottom2top) come back to this
        // activity.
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

        adapter = new ChannelListAdapter(VideoPlayerEXOWatchNow.this, bundles);
        channelList.setAdapter(adapter);
        // All panels start closed with their flags false.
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
        // A negative timeout keeps the controller until code hides it; the four-second hideTimer
        // does the hiding.
        playerView.setControllerShowTimeoutMs(-1);
        playerView.requestFocus();


        // Every touch goes to the swipe detector first. Returning true consumes the event, so the
        // click listener set above never runs.
        playerView.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                swipeListener.onTouch(v, event);
                // With controllerHidden false, channel mode shows the controller; preview mode
                // always keeps it hidden.
                if (!controllerHidden) {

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

        // Channel mode loads the playlist now; preview mode does not, so channels stays null
        // there.
        if (alternateUrl.equals("")) {

            InitPlaylist();
        } else {
            ServicesDao db2 = new ServicesDao(VideoPlayerEXOWatchNow.this);
            db2.open();
            db2.getServiceById(serviceId);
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
        fullscreenIcon = (ImageView) findViewById(R.id.open_epg_channels_landscape);

        // This listener runs for each touch event and returns false, so the click listener runs as
        // well.
        backIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    swipeListener.onTouch(view, motionEvent);
                    hideControlsLandscape();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());
                }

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

        fullscreenIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    swipeListener.onTouch(view, motionEvent);
                    loadCurrentVideo();
                } catch (Exception e) {
                    Log.v("setOnTouchListener Ex", "" + e.getMessage());
                }

                return false;
            }
        });
        fullscreenIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadCurrentVideo();
                } catch (Exception e) {
                    Log.v("setOnClickListener Ex", "" + e.getMessage());
                }
            }
        });
        reconnectButton = (Button) findViewById(R.id.reconnect);
        statusText = (TextView) findViewById(R.id.textView);
        messageInput = (EditText) findViewById(R.id.message);
        episodeList = (ListView) findViewById(R.id.chat_listview);
        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The keyboard's send action presses the send button with its click sound turned off.
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    fullscreenButton.setSoundEffectsEnabled(false);
                    fullscreenButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        // Enter key presses are swallowed so no newline is typed.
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
                    // Example: a space typed into an empty box, at the start, or next to another
                    // space returns "" and is dropped; any other input returns null, which keeps
                    // it as typed.
                    if (sourceText.equals(" ")) {
                        if (destText.length() == 0) {
                            return "";
                        }
                        if (destText.length() >= 1 && (dstart > 0 && dest.charAt(dstart - 1) == ' '
                                || messageInput.length() > dstart && dest.charAt(dstart) == ' ' || dstart == 0)) {
                            return "";
                        }
                    }
                    return null;
                }
            };
            // Messages are limited to 160 characters.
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
        // Play/pause toggle. Resuming sets playWhenReady, refreshes the list and the saved channel
        // and cancels a pending reconnect; pausing hides the buffering animation. The watch timer
        // restarts in both cases.
        castButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoPlayer != null) {

                    if (!exoPlayer.getPlayWhenReady()) {

                        castButton2.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.pause));

                        exoPlayer.setPlayWhenReady(true);
                        // initPlayer returns at once here because the player already exists.
                        initPlayer(channels.get(currentIndex).url, false);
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

                if (seekTimer != null) {
                    seekPosition = 0;
                    seekTimer.cancel();
                    seekTimer = null;
                }
                startWatchTimer();
            }
        });
        // Next button of the overlay, with the same wrap-around as the other next handlers; the
        // hide timer is restarted only if one was running.
        nextChannelButton.setOnClickListener(new OnClickListener() {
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
                if ((currentIndex + 1) < channels.size()) {
                    currentIndex++;
                    releasePlayer();
                    initPlayer(channels.get(currentIndex).url, false);

                    channelAdapter.notifyDataSetChanged();
                } else {
                    currentIndex = 0;
                    releasePlayer();
                    initPlayer(channels.get(currentIndex).url, false);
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

        // Previous button of the overlay; from row 0 it wraps to the last row.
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

                if (currentIndex > 0) {
                    currentIndex--;
                    releasePlayer();
                    initPlayer(channels.get(currentIndex).url, false);
                    channelAdapter.notifyDataSetChanged();
                } else if (currentIndex == 0) {
                    currentIndex = (channels.size() - 1);
                    releasePlayer();
                    initPlayer(channels.get(currentIndex).url, false);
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
        // Initial portrait height, 16:9 of the display width.
        playerHeight = outSize.x * 9 / 16;

        // The same layout rules as onConfigurationChanged, applied to the orientation the activity
        // starts in.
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
                fullscreenIcon.setVisibility(View.VISIBLE);
            } else if (!alternateUrl.equals("")) {
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);
            }

            hideTimer = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);


                }
            }.start();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
        // Toggles the portrait channel list with a slide animation.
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


        // Clears the message box when more than two characters arrive in one change, such as a
        // paste, and when the text starts with a space.
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                Log.v("beforeTextChanged", "beforeTextChanged");

                // arg3 is the length of the text replacing the changed range.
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
                if (cs.toString().startsWith(" ")) {
                    messageInput.setText("");

                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    Button adaptiveBitrateOnButton, audioOnButton;
    ImageView statusIcon;
    FrameLayout overlayView;

    /**
     * A new video size means frames are decoding, so the retry counters are reset. bannerView
     * shows for heights of 720 and above and artView below that, for three seconds.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);
        if (alternateUrl.equals("")) {
            channels.get(currentIndex).retryCount = 0;
            adapter.notifyDataSetChanged();
        } else if (!alternateUrl.equals("")) {
            lastPosition = 0;
        }
        // Briefly show the HD or SD badge for the new video size
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (height >= 720) {
                    artView.setVisibility(View.GONE);
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    artView.setVisibility(View.VISIBLE);
                    bannerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFinish() {
                artView.setVisibility(View.GONE);
                bannerView.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Unregisters the Cast listeners, stops the loader thread and timers, and releases the player;
     * a Cast failure sets castState to -1.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (castState == 0) {
                CastContext.getSharedInstance(this).removeCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
            }
        } catch (Exception e) {
            castState = -1;
        }
        try {
            Log.v("onDestroy", "onDestroy");
            if (loaderThread != null) {
                loaderThread.interrupt();
                loaderThread = null;
            }
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (bufferTimer2 != null) {
                bufferTimer2.cancel();
                bufferTimer2 = null;
            }
            if (bufferTimer != null) {
                bufferRemaining = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }

            if (messageTimer != null) {
                qualityLevel = 0;
                messageTimer.cancel();
                messageTimer = null;
            }
            if (controlsTimer2 != null) {
                lastUpdate = 0;
                controlsTimer2.cancel();
                controlsTimer2 = null;
            }
            releasePlayer();
        } catch (Exception ex) {
            Log.e("UnRegister Receiver Error", "> " + ex.getMessage());
        }
    }

    @Override
    public void onLoadError(DataSpec dataSpec,
                            int dataType,
                            int trackType,
                            Format trackFormat,
                            int trackSelectionReason,
                            Object trackSelectionData,
                            long mediaStartTimeMs,
                            long mediaEndTimeMs,
                            long elapsedRealtimeMs,
                            long loadDurationMs,
                            long bytesLoaded,
                            IOException error,
                            boolean wasCanceled) {
        Log.v("Error onLoadError", "onLoadError");
    }

    /**
     * A new intent resets the playback state and replaces the stored intent; the extras of the new
     * intent are not read here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        playWhenReady = true;
        clearResumePosition();
        setIntent(intent);
    }

    /**
     * Zeroes elapsedSeconds, so in preview mode the connectivity broadcast after resuming ends the
     * preview instead of restarting it. Timers and receivers are dropped and the player released.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            elapsedSeconds = 0;
            if (controlsTimer != null) {
                playerContainer2.setVisibility(View.GONE);
                controlsTimer.cancel();
                controlsTimer = null;
            }
            if (bufferTimer != null) {
                bufferTimer.cancel();
                bufferTimer = null;
                bufferRemaining = 0;
            }
            if (seekTimer != null) {
                bufferDurationMs = 0;
                seekTimer.cancel();
                seekTimer = null;
            }
            if (TrackSelectionHelper.dialog != null && TrackSelectionHelper.dialog.isShowing()) {
                TrackSelectionHelper.dialog.dismiss();
            }

            Log.v("onPause watch now", "onPause");
            // The receivers are registered again in onResume; an exception here skips the steps
            // after it.
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(networkReceiverInit);
            unregisterReceiver(notificationReceiver);
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            infoLayout.setVisibility(View.GONE);
            releasePlayer();
        } catch (Exception ex) {
            Log.v("Videowatchnow OnPause Exception", " " + ex.getMessage());
        }
    }

    /**
     * Handles local playback errors. Decoder failures get a toast, then the resume point is kept,
     * or cleared when playback fell behind the live window, and scheduleReconnect takes over.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            // While casting, errors of the local player are ignored
            if (castState == 0) {
                if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {
                    if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession()
                            .getRemoteMediaClient() != null) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            castState = -1;
        }
        String errorString = null;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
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
        // Marks the stream as failed so position changes are saved until the next prepare.
        isLive = true;
        // Behind the live window the old position no longer exists, so the restart begins at the
        // default position.
        if (isBehindLiveWindow(error)) {
            clearResumePosition();
        } else {
            savePlaybackState();
        }
        scheduleReconnect();
    }

    /**
     * Drives the buffering indicator and the timers from the player state.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        bufferingView.setVisibility(View.GONE);
        if (playbackState == ExoPlayer.STATE_IDLE) {
            Log.v("STATE_IDLE", "STATE_IDLE");
            bufferingPending = false;
            if (bufferTimer != null) {
                bufferRemaining = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
        }

        // End of stream: the same URL is prepared again from its default position.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            bufferingPending = false;
            if (bufferTimer != null) {
                bufferRemaining = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
            releasePlayer();

            clearResumePosition();

            if (alternateUrl.equals("")) {
                initPlayer(channels.get(currentIndex).url, false);
            } else {
                initPlayer(alternateUrl, false);
                reconnectLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
        // Buffering: the connection timeout starts, and preview mode stops its countdown while
        // channel mode pauses the watch timer.
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            if (castPending) {
                if (retryCount == 0) {
                    // First re-buffer: store the time in seconds; on the second, log the minutes
                    // between them and start counting again.
                    playbackSpeed = System.currentTimeMillis() / 1000l;
                    Log.v("Time", "" + playbackSpeed);
                }
                retryCount++;
                if (retryCount == 2) {
                    double currentTimeInSeconds = System.currentTimeMillis() / 1000l;
                    Log.v("Time1", "" + currentTimeInSeconds);

                    long speed = (long) (currentTimeInSeconds - playbackSpeed);
                    long minutes = TimeUnit.SECONDS.toMinutes(speed);

                    Log.v("minutes", "" + minutes);
                    retryCount = 0;
                }
            }
            startBufferCountdown();
            if (!alternateUrl.equals("")) {
                if (controlsTimer != null) {
                    controlsTimer.cancel();
                    controlsTimer = null;
                }
            } else {
                if (seekTimer != null) {
                    seekTimer.cancel();
                }
                Log.v("buffer", "" + bufferDurationMs);
            }
            bufferingView.setVisibility(View.VISIBLE);
        }
        // READY: castPending and bufferingPending turn on; preview mode resumes the countdown from
        // elapsedSeconds, channel mode clears the row's retry count and restarts the watch timer.
        if (playbackState == ExoPlayer.STATE_READY) {
            bufferingPending = true;
            castPending = true;

            if (bufferTimer != null) {
                bufferRemaining = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }

            if (!alternateUrl.equals("")) {
                startCountdown(elapsedSeconds);
            } else {
                channels.get(currentIndex).retryCount = 0;
                if (seekTimer != null) {
                    // start() on the cancelled timer runs a fresh 30 second countdown while
                    // seekPosition keeps its count.
                    seekTimer.start();
                }
                Log.v("buffer ready", "" + bufferDurationMs);
            }
            bufferingView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears castPending; while isLive is set, the new position becomes the resume point.
     */
    @Override
    public void onPositionDiscontinuity() {
        castPending = false;
        if (isLive) {
            savePlaybackState();
        }
    }

    /**
     * Granted: play the current channel or the preview URL. Denied: finish with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (alternateUrl.equals("")) {
                initPlayer(channels.get(currentIndex).url, false);
            } else {
                initPlayer(alternateUrl, false);
                reconnectLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        } else {
            finish();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the bitrate as already applied so selectQualityTrack does not pin a track again after
     * the activity returns; initPlayer resets only bitrateSet, and pinning needs both flags false.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        VideoPlayerEXOWatchSeries.bitrateApplied = true;
        VideoPlayerEXOWatchSeries.bitrateSet = true;
    }

    /**
     * Dismisses leftover dialogs and registers the battery, connectivity and notification
     * receivers; the connectivity one restarts playback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            subscriptionDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiverInit, intentFilter);
        IntentFilter filter = new IntentFilter();
        // Notifications arrive as "Action" broadcasts with the default category.
        filter.addAction("Action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.notificationReceiver, filter);
    }

    /**
     * Puts FLAG_SECURE back when a Cast session ends and IS_TEST_KEY is "0".
     */
    @Override
    public void onSessionEnding(Session session) {
        Log.v("onSessionEnding+", "onSessionEnding");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * A resumed session receives the current stream.
     */
    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        Log.e("Tuts+", "onSessionResumed");
        handleCastingChange();
    }

    /**
     * A new session with a media client receives the current stream.
     */
    @Override
    public void onSessionStarted(Session session, String sessionId) {
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {
            if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession()
                    .getRemoteMediaClient() != null) {
                handleCastingChange();
            }
        }
    }

    /**
     * Lifts FLAG_SECURE while a Cast session starts when IS_TEST_KEY is "0"; onSessionEnding sets
     * it again.
     */
    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * On API 24 and above the player is also released on stop; onPause releases it on every
     * version.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        } catch (Exception e) {
            Log.v("onStop", "" + e.getMessage());
        }
    }

    /**
     * Pins the preferred bitrate, then warns when a track type is present but no renderer can play
     * it.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        selectQualityTrack(trackGroups);
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes video tracks, but none are playable by this device");
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes audio tracks, but none are playable by this device");
            }
        }
    }

    /**
     * Mirrors the controller's visibility onto controlsLayout. In channel mode a non-DVR stream
     * hides the controller as soon as it appears; in preview mode it is hidden whenever it is not
     * visible.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            if (alternateUrl.equals("") && !channels.get(currentIndex).url.contains("DVR")) {
                playerView.hideController();
            }
        } else {
            if (!alternateUrl.equals("")) {
                playerView.hideController();
            }
        }
        controlsLayout.setVisibility(visibility);
    }

    /**
     * Landscape swipe from right to left in channel mode. With the EPG overlay closed, an open
     * side list is closed; otherwise the controller is shown (when controllerHidden is false) and
     * the EPG overlay opened. With the overlay already open nothing more happens.
     */
    @Override
    public void right2left(View view) {
        if (alternateUrl.equals("")) {
            try {
                Log.v("right2left", "right2left");
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    bottomLayout.setVisibility(View.GONE);
                    channelLayout.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);
                    // The back and EPG icons are hidden now and again after four seconds.
                    hideTimer = new CountDownTimer(4000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                        }
                    }.start();
                    if (!autoAdvance) {
                        if (autoRewind) {
                            hideSidePanel();
                        } else {
                            if (!controllerHidden) {
                                controllerHidden = true;
                                playerView.showController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            }
                            loadCurrentVideo();
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("right2left Ex", "" + ex.getMessage());
            }
        }
    }


    ImageView previewView;


    // Shows the captions / quality / audio track menu dialog.

    public void showTrackMenu() {
        // The dialog is the screen size less 120 pixels of width and 140 of height. Each entry
        // opens TrackSelectionHelper for the renderer of its type; its disabled twin shows when
        // the stream has no such tracks or the player is idle or buffering.
        String lang = getSharedPreferences(AppConfig.PREFS_NAME, 0).getString(AppConfig.LANGUAGES_KEY, "");
        setLocale(lang);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int width = getResources().getDisplayMetrics().widthPixels - 120;
        int height = getResources().getDisplayMetrics().heightPixels - 140;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = height;
        layoutParams.width = width;
        window.setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cc_vod_menu_bar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        captionsOnButton = (Button) dialog.findViewById(R.id.buttoncc);
        actionButton = (Button) dialog.findViewById(R.id.buttonccdisable);
        audioOnButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
        audioOffButton = (Button) dialog.findViewById(R.id.buttonaudiodisable);
        adaptiveBitrateOnButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
        cancelButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);

        if (exoPlayer != null) {

            if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_IDLE ||
                    exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {

                adaptiveBitrateOnButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

            }


            // getTrackGroups takes renderer indexes here, not track types
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            // No mapped track info yet: all three entries show their disabled form.
            if (trackInfo != null) {
                if (trackInfo.getTrackGroups(2).length > 1) {
                    captionsOnButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else {
                    captionsOnButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                }

                if (trackInfo.getTrackGroups(1).length > 0) {
                    adaptiveBitrateOnButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    adaptiveBitrateOnButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }

                if (trackInfo.getTrackGroups(0).length > 0) {
                    audioOnButton.setVisibility(View.VISIBLE);
                    audioOffButton.setVisibility(View.GONE);
                } else {
                    audioOnButton.setVisibility(View.GONE);
                    audioOffButton.setVisibility(View.VISIBLE);
                }
            } else {
                captionsOnButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);

                adaptiveBitrateOnButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                audioOnButton.setVisibility(View.GONE);
                audioOffButton.setVisibility(View.VISIBLE);
            }
        }

        captionsOnButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        // Captions entry. The loop finds the text renderer, stores its index in the button's tag
        // and opens the helper with view.getTag(), and view is that same button.
        captionsOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (exoPlayer == null) {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo == null) {

                    return;
                }

                for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

                    if (trackGroups.length != 0) {
                        int label;
                        switch (exoPlayer.getRendererType(rendererIndex)) {
                            case C.TRACK_TYPE_AUDIO:
                                break;

                            case C.TRACK_TYPE_VIDEO:
                                break;
                            case C.TRACK_TYPE_TEXT:
                                label = R.string.choose_captions;
                                captionsOnButton.setText(label);


                                captionsOnButton.setTag(rendererIndex);
                                trackInfo = trackSelector.getCurrentMappedTrackInfo();
                                if (trackInfo != null) {
                                    adaptiveTrackSelectionHelper.show(VideoPlayerEXOWatchNow.this, captionsOnButton.getText(), trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                                break;
                            default:
                                continue;
                        }

                    }
                }

            }
        });


        // Quality entry: the same lookup for the video renderer.
        adaptiveBitrateOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (exoPlayer == null) {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo == null) {

                    return;
                }

                for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

                    if (trackGroups.length != 0) {
                        int label;
                        switch (exoPlayer.getRendererType(rendererIndex)) {
                            case C.TRACK_TYPE_AUDIO:
                                break;

                            case C.TRACK_TYPE_VIDEO:
                                label = R.string.quality;
                                adaptiveBitrateOnButton.setText(label);
                                adaptiveBitrateOnButton.setTag(rendererIndex);
                                Log.v("button Tag", "" + adaptiveBitrateOnButton.getTag());
                                trackInfo = trackSelector.getCurrentMappedTrackInfo();
                                if (trackInfo != null) {
                                    adaptiveTrackSelectionHelper.show(VideoPlayerEXOWatchNow.this, adaptiveBitrateOnButton.getText(), trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());
                                }

                                break;
                            case C.TRACK_TYPE_TEXT:
                                break;


                            default:
                                continue;
                        }

                    }
                }

            }
        });


        // Audio entry: the same lookup for the audio renderer, with errors logged.
        audioOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                    if (exoPlayer == null) {

                        return;
                    }

                    MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                    if (trackInfo == null) {

                        return;
                    }

                    for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
                        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

                        if (trackGroups.length != 0) {
                            int label;
                            switch (exoPlayer.getRendererType(rendererIndex)) {
                                case C.TRACK_TYPE_AUDIO:
                                    label = R.string.audio;
                                    audioOnButton.setText(label);
                                    audioOnButton.setTag(rendererIndex);
                                    trackInfo = trackSelector.getCurrentMappedTrackInfo();
                                    if (trackInfo != null) {

                                        adaptiveTrackSelectionHelper.show(VideoPlayerEXOWatchNow.this, audioOnButton.getText(), trackSelector.getCurrentMappedTrackInfo(), (Integer) view.getTag());


                                    }
                                    break;

                                case C.TRACK_TYPE_VIDEO:
                                    break;
                                case C.TRACK_TYPE_TEXT:
                                    break;


                                default:
                                    continue;
                            }

                        }
                    }
                } catch (Exception ex) {
                    Log.v("CCButtonEnabled", "" + ex.getMessage());
                }


            }
        });


    }

    /**
     * Counts watch time in one-second ticks. At 29 counted seconds it logs one viewership event
     * for the service and stops; BUFFERING pauses it and READY restarts it with the count kept.
     */
    void startWatchTimer(){
        seekTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long seconds) {

                seekPosition += 1;

                Log.v("futureFaceBookDurationSec", "" + seekPosition);

                if (seekPosition >= 29){
                    try {
                        // An empty serviceId is filled from the current channel, which also
                        // changes the id later dialogs use.
                        if (serviceId.equals("")){
                        serviceId = channels.get(currentIndex).serviceId;
                    }

                    PlaylistStore store = new PlaylistStore(VideoPlayerEXOWatchNow.this);
                    store.open();
                    // The event uses the playlist row of serviceId, which can differ from the
                    // current channel when serviceId came from the intent.
                    Channel channel = store.getPlaylistItem(serviceId);
                    store.close();

                    AppUtils.logViewerShipEvent(VideoPlayerEXOWatchNow.this,
                                    channel.serviceName, "Live", getResources().getString(R.string.currency),
                                    preferences.getString("msisdn", ""));

                        if (seekTimer != null) {
                            seekPosition = 0;
                            seekTimer.cancel();
                            seekTimer = null;
                        }
                    } catch (Exception ex){
                    Log.v("Exception", ""+ex.getMessage());
                }
                }

                Log.v("onTick", "");
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }


    CountDownTimer returnToIdleTimer;

    Button confirmButton;

    ImageView iconView;
    LinearLayout portraitChannelsLayout;
    ListView menuList;


    // Loads the playlist, picks the channel to select and sets up both channel lists
    void InitPlaylist() {
        // The saved channel is read first so the loop below can compare with it.
        appPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
        if (appPreferences.contains("lastchannelname")) {
            lastChannelName = appPreferences.getString("lastchannelname", "");
            Log.v("lastchannelname", lastChannelName + " " + currentIndex);
        }

        PlaylistStore psData = new PlaylistStore(this);
        psData.open();

        // channels is replaced, so currentIndex is recomputed below and the adapters are rebuilt
        // on the new list.
        channels = psData.getPlaylistItems();
        channelNames.clear();
        int position1 = -1, position2 = -1;


        for (int i = 0; i < channels.size(); i++) {
            channelNames.add(channels.get(i).serviceName);
            Log.v("InitPlaylist", i + " -- " + channels.get(i).serviceName);

            // the requested service wins over the last watched channel
            if (serviceId.equals(channels.get(i).serviceId)) {
                position1 = i;
            } else if (lastChannelName.equals(channels.get(i).serviceId)) {
                // The saved channel is compared by its id. If several
                // rows match, the last matching row wins.
                position2 = i;
            }

        }
        // Example: serviceId "b" and saved id "c" in rows a, b, c give currentIndex 1; with no
        // match either way it falls back to 0.
        if (position1 != -1) {
            currentIndex = position1;
        } else if (position2 != -1) {
            currentIndex = position2;
        } else {
            currentIndex = 0;
        }
        psData.close();
        // Rows with a retryCount of 1 or more use the warning layout. The current row is
        // highlighted when autoPlay is true, and the mediaIndex row in blue otherwise.
        channelAdapter = new ArrayAdapter<Channel>(this, R.layout.playlistitem, channels) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View viewRef;
                if (channels.get(position).retryCount < 1) {
                    LayoutInflater linflat = getLayoutInflater();
                    viewRef = linflat.inflate(R.layout.playlistitem, null);
                } else {
                    LayoutInflater linflat = getLayoutInflater();
                    viewRef = linflat.inflate(R.layout.playlistitem_warning, null);
                }

                TextView text = viewRef.findViewById(R.id.playlistitem);
                text.setText(channels.get(position).serviceName);
                if (autoPlay && position == currentIndex) {
                    mediaIndex = position;
                    text.setBackgroundColor(
                            ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.primary_light));
                    channelList2.invalidateViews();
                    episodeList2.invalidateViews();
                    return viewRef;
                }
                if (!autoPlay
                        && position == mediaIndex) {
                    text.setBackgroundColor(
                            ContextCompat.getColor(VideoPlayerEXOWatchNow.this, R.color.blue));
                }
                channelList2.invalidateViews();
                episodeList2.invalidateViews();
                return viewRef;

            }
        };
        channelList2.setAdapter(channelAdapter);
        episodeList2.setAdapter(channelAdapter);

        // Landscape channel list. While casting, the chosen channel goes to the receiver.
        // Otherwise a different row resets the retry warning, timers and message box and plays the
        // new channel from its default position, while the same row restarts only when isLocked is
        // set.
        channelList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The bitrate flags are cleared so selectQualityTrack pins the preferred bitrate
                // on the new stream.
                VideoPlayerEXOWatchSeries.bitrateApplied = false;
                VideoPlayerEXOWatchSeries.bitrateSet = false;
                autoPlay = Boolean.TRUE;
                castPending = false;
                // Clears captions left on screen by the previous stream.
                playerView.getSubtitleView().onCues(new ArrayList<>());

                try {

                    if (castState == 0
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession() != null
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient() != null) {

                        // Casting Case
                        if (currentIndex != position) {
                            bundles.clear();
                            currentIndex = position;
                        } else if (currentIndex == position && isLocked) {
                            bundles.clear();
                            currentIndex = position;
                        }
                        saveLastChannel();
                        hideSidePanel();
                        handleCastingChange();
                        return;
                    }
                } catch (Exception e) {
                    castState = -1;
                }

                // Playback Case
                if (currentIndex != position) {
                    // reset the warning of the previously selected channel
                    channels.get(currentIndex).retryCount = 0;
                    hasPendingSeek = false;
                    infoLayout.setVisibility(View.GONE);
                    if (bufferTimer2 != null) {
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }

                    qualityLevel = 0;
                    endTimestamp = 0;
                    lastUpdate = 0;
                    messageInput.setHint(null);
                    messageInput.setHint(getResources().getString(R.string.send_message));
                    fullscreenButton.setEnabled(true);
                    messageInput.setEnabled(true);
                    if (messageTimer != null) {
                        messageTimer.cancel();
                        messageTimer = null;
                    }

                    if (controlsTimer2 != null) {
                        controlsTimer2.cancel();
                        controlsTimer2 = null;
                    }

                    bundles.clear();
                    currentIndex = position;
                    releasePlayer();
                    // Called after release so the old channel's position is not reused.
                    clearResumePosition();
                    initPlayer(channels.get(currentIndex).url, false);

                } else if (currentIndex == position && isLocked) {
                    bundles.clear();
                    if (bufferTimer2 != null) {
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }
                    currentIndex = position;
                    releasePlayer();
                    initPlayer(channels.get(currentIndex).url, false);

                }

                saveLastChannel();


                hideSidePanel();
                if (seekTimer != null) {
                    seekPosition = 0;
                    seekTimer.cancel();
                    seekTimer = null;
                }
                startWatchTimer();
                fillTitle();

            }
        });


        // Listener for channels in portrait mode
        episodeList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Same steps as the landscape list, except that tapping the current row does
                // nothing and the bitrate flags are left as they are.
                autoPlay = Boolean.TRUE;
                castPending = false;
                playerView.getSubtitleView().onCues(new ArrayList<>());

                try {

                    if (castState == 0
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession() != null
                            && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager()
                            .getCurrentCastSession().getRemoteMediaClient() != null) {

                        // Casting Case
                        if (currentIndex != position) {
                            bundles.clear();
                            currentIndex = position;
                        } else if (currentIndex == position && isLocked) {
                            bundles.clear();
                            currentIndex = position;
                        }
                        saveLastChannel();
                        // The portrait list slides away once a channel is chosen.
                        slideDownChannels();
                        handleCastingChange();
                        return;
                    }
                } catch (Exception e) {
                    castState = -1;
                }

                // Playback Case
                if (currentIndex != position) {
                    // reset the warning of the previously selected channel
                    channels.get(currentIndex).retryCount = 0;
                    hasPendingSeek = false;
                    infoLayout.setVisibility(View.GONE);
                    if (bufferTimer2 != null) {
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                    }

                    qualityLevel = 0;
                    endTimestamp = 0;
                    lastUpdate = 0;
                    messageInput.setHint(null);
                    messageInput.setHint(getResources().getString(R.string.send_message));
                    fullscreenButton.setEnabled(true);
                    messageInput.setEnabled(true);
                    if (messageTimer != null) {
                        messageTimer.cancel();
                        messageTimer = null;
                    }

                    if (controlsTimer2 != null) {
                        controlsTimer2.cancel();
                        controlsTimer2 = null;
                    }

                    bundles.clear();
                    currentIndex = position;
                    releasePlayer();
                    clearResumePosition();
                    initPlayer(channels.get(currentIndex).url, false);

                    saveLastChannel();
                    slideDownChannels();
                    if (seekTimer != null) {
                        seekPosition = 0;
                        seekTimer.cancel();
                        seekTimer = null;
                    }
                    startWatchTimer();
                    fillTitle();
                }

            }
        });

        // Both channel lists share this background colour.
        channelList2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
        episodeList2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));


        fillTitle();

    }


    // show playlist
    void showChannelList() {
        // Landscape list, shown without animation and scrolled to currentIndex; autoRewind marks
        // it open.
        channelsLayout.setVisibility(LinearLayout.VISIBLE);
        channelList2.setSelection(currentIndex);
        channelList2.smoothScrollToPosition(currentIndex);
        episodeList2.setFastScrollEnabled(true);
        autoRewind = true;
    }

    /**
     * Portrait variant with the slide-up animation, scrolled to currentIndex.
     */
    void showSideList() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.channels_portrait_slide_up);
        channelsLayout.startAnimation(animation);
        channelsLayout.setVisibility(LinearLayout.VISIBLE);

        episodeList2.setSelection(currentIndex);
        episodeList2.smoothScrollToPosition(currentIndex);
        autoRewind = true;
    }

    AnimationDrawable loadAnimation;
    Button settingsButton;
    Button languageButton;
    private TrackSelectionHelper adaptiveHelper;
    int _screen;
    LinearLayout topLayout;
    boolean timerFired = false;

    /**
     * Subscription dialog for the bundle path: lists the bundle's services as tiles and its prices
     * as rows. A row buys at once, or with SETTING_ONE "1" through a confirmation that also offers
     * renewal.
     */
    public void showSubscriptionDialog2()
    {
        final Context ctx = this;
        // Offline only the first-access dialog is shown.
        if(AppUtils.isNetworkConnected(ctx)) {

            AlertDialog.Builder subscriptionBuilder = new AlertDialog.Builder(this);

            View dialogViewAppointments = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            subscriptionBuilder.setView(dialogViewAppointments);
            subscriptionDialog = subscriptionBuilder.create();
            subscriptionDialog.setCanceledOnTouchOutside(true);

            subscriptionDialog.show();

            ServicesDao shopDatabaseHandler = new ServicesDao(this);
            shopDatabaseHandler.open();

            ArrayList<ServiceInfo> services = shopDatabaseHandler.getServicesOfBundle(bundleId);


            final int packageLength = services.size();
            Button subscription = (Button)dialogViewAppointments.findViewById(R.id.subscription);
            Button package_btn = (Button)dialogViewAppointments.findViewById(R.id.package_btn);
            package_btn.setVisibility(View.GONE);
            View subscription_view = (View) dialogViewAppointments.findViewById(R.id.subscription_view);
            View package_view = (View) dialogViewAppointments.findViewById(R.id.package_view);
            LinearLayout package_btn_linearlayout  = (LinearLayout)dialogViewAppointments.findViewById(R.id.package_btn_linearlayout);
            LinearLayout subscription_linearlayout  = (LinearLayout)dialogViewAppointments.findViewById(R.id.subscription_linearlayout);
            LinearLayout packages_linearlayout  = (LinearLayout)dialogViewAppointments.findViewById(R.id.packages_linearlayout);
            TextView get_text  = (TextView)dialogViewAppointments.findViewById(R.id.get_text);
            get_text.setText(getResources().getString(R.string.you_get));
            packages_linearlayout.setVisibility(View.GONE);
            package_btn_linearlayout.setVisibility(View.GONE);
            subscription_linearlayout.setVisibility(View.VISIBLE);
            subscription.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            package_btn.setTextColor(ContextCompat.getColor(ctx, R.color.grey));
            subscription_view.setVisibility(View.VISIBLE);
            package_view.setVisibility(View.GONE);
            package_view.setBackgroundColor(ContextCompat.getColor(ctx, R.color.background_primary));

            TextView dialogtitle = (TextView)dialogViewAppointments.findViewById(R.id.dialogtitle);
            // The title counts the services in the bundle.
            dialogtitle.setText(getResources().getString(R.string.subscribe_to_access) + " " + packageLength + " " + getResources().getString(R.string.channels));

            shopDatabaseHandler.close();

            TextView buyinbundle = (TextView)dialogViewAppointments.findViewById(R.id.buyinbundle);
            buyinbundle.setVisibility(View.GONE);
            ListView prices = (ListView)dialogViewAppointments.findViewById(R.id.priceslist);
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialogViewAppointments.findViewById(R.id.horizontalscrollview);
            horizontalScrollView.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) dialogViewAppointments.findViewById(R.id.gallery);
            linearLayout.removeAllViewsInLayout();
            try {
                for (int i = 0; i < services.size(); i++) {

                    // One item per service of the bundle
                    LayoutInflater inflate = getLayoutInflater();
                    View view = inflate.inflate(R.layout.shopservicesbundleitemnew, null);
                    TextView bundleTextView = (TextView) view.findViewById(R.id.bundleid);
                    bundleTextView.setText(services.get(i).id);
                    TextView bundleNameTextView = (TextView) view.findViewById(R.id.bundlename);
                    bundleNameTextView.setText(services.get(i).name);
                    String selectedBuncdleName = services.get(i).name;

                    Log.v("services.get(i).name", "" + services.get(i).name);
                    ImageView bundleImageView = (ImageView) view.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).logo, bundleImageView, MainActivity.displayOptions);
                    linearLayout.addView(view);
                }
            }
            catch (Exception ex)
            {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            BundlePriceDao priceDatabaseHandler = new BundlePriceDao(this);
            priceDatabaseHandler.open();
            // castItems is shared with showLimitReachedDialog; each refills it before use.
            ArrayList<BundlePrice> arrayList = priceDatabaseHandler.getPricesForBundle(bundleId);
            castItems.clear();
            castItems.addAll(arrayList);

            priceDatabaseHandler.close();

            priceAdapter = new ServicesPricesListViewAdapter(this, castItems, false);

            prices.setAdapter(priceAdapter);

            prices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        BundleDao bundleDatabaseHandler = new BundleDao(VideoPlayerEXOWatchNow.this);
                        bundleDatabaseHandler.open();
                        // Bundle row read for the confirmation title.
                        BundleInfo services = bundleDatabaseHandler.getBundle(bundleId);
                        bundleDatabaseHandler.close();
                        subscriptionDialog.dismiss();


                        // position indexes castItems, which backs priceAdapter.
                        purchaseEntry = castItems.get(position);
                        if ((AppConfig.SETTING_ONE.equals("1")))
                        {
                            SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
                            String locale = settings.getString(AppConfig.LANGUAGES_KEY, "");
                            setLocale(locale);

                            AlertDialog.Builder subscriptionBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchNow.this);

                            View dialogViewAppointments = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                            subscriptionBuilder.setView(dialogViewAppointments);
                            // subscriptionDialog now refers to the confirmation, which the cancel
                            // and confirm handlers dismiss.
                            subscriptionDialog = subscriptionBuilder.create();
                            subscriptionDialog.setCanceledOnTouchOutside(true);

                            subscriptionDialog.show();

                            TextView stitle = (TextView) dialogViewAppointments.findViewById(R.id.icon_type_description);
                            TextView sname = (TextView) dialogViewAppointments.findViewById(R.id.name);
                            String servicetitle = getResources().getString(R.string.ServiceName) + " " + services.name + ".";
                            stitle.setText(servicetitle);
                            sname.setText(R.string.Question1);
                            TextView titlee = (TextView) dialogViewAppointments.findViewById(R.id.titlee);
                            TextView titleee = (TextView) dialogViewAppointments.findViewById(R.id.titleee);
                            TextView titleeee = (TextView) dialogViewAppointments.findViewById(R.id.titleeee);
                            TextView duration = (TextView) dialogViewAppointments.findViewById(R.id.duration);
                            TextView accessonce = (TextView) dialogViewAppointments.findViewById(R.id.access_once);
                            accessonce.setText(getResources().getString(R.string.access_once));


                            TextView fees = (TextView) dialogViewAppointments.findViewById(R.id.balance);
                            TextView warning = (TextView) dialogViewAppointments.findViewById(R.id.warning);

                            /*
                             * CHARGING OPTIONS SECTION
                             */
                            RelativeLayout charging_option_relativelayout = (RelativeLayout) dialogViewAppointments.findViewById(R.id.charging_option_relativelayout);
                            charging_option_relativelayout.setVisibility(View.GONE);
                            AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox) dialogViewAppointments.findViewById(R.id.airtime_checkbox);
                            AppCompatCheckBox mobilemoney_checkbox = (AppCompatCheckBox) dialogViewAppointments.findViewById(R.id.mobilemoney_checkbox);
                            String mobileMoneyActivated = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                            airtime_checkbox.setChecked(true);
                            mobilemoney_checkbox.setChecked(false);
                            paymentMode = "0";

                            airtime_checkbox.setEnabled(false);
                            mobilemoney_checkbox.setEnabled(true);

                            if (mobileMoneyActivated.equals("1")) {
                                charging_option_relativelayout.setVisibility(View.VISIBLE);
                                mobilemoney_checkbox.setText(getResources().getString(R.string.frommobilemony));
                            } else {
                                charging_option_relativelayout.setVisibility(View.GONE);
                            }

                            /*
                                The two checkboxes act as a pair: the checked one is locked, the other stays clickable
                                 */
                            airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                    airtime_checkbox.setEnabled(false);
                                    mobilemoney_checkbox.setEnabled(true);

                                    if (isChecked) {
                                        paymentMode = "0";
                                        mobilemoney_checkbox.setChecked(false);
                                        airtime_checkbox.setChecked(true);
                                    } else {
                                        if (paymentMode.equals("0")) {
                                            airtime_checkbox.setChecked(true);
                                        } else {
                                            airtime_checkbox.setEnabled(true);
                                            mobilemoney_checkbox.setEnabled(false);
                                        }
                                    }
                                }
                            });

                            mobilemoney_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                    airtime_checkbox.setEnabled(true);
                                    mobilemoney_checkbox.setEnabled(false);

                                    if (isChecked) {
                                        paymentMode = "1";
                                        airtime_checkbox.setChecked(false);
                                        mobilemoney_checkbox.setChecked(true);
                                    } else {
                                        if (paymentMode.equals("1")) {
                                            mobilemoney_checkbox.setChecked(true);
                                        } else {
                                            airtime_checkbox.setEnabled(false);
                                            mobilemoney_checkbox.setEnabled(true);
                                        }
                                    }

                                }
                            });

                            /*
                             * END CHARGING OPTIONS SECTION
                             */

                            /*
                             * AUTO RENEW OPTIONS SECTION
                             */
                            RelativeLayout auto_renew_options_relativelayout = (RelativeLayout) dialogViewAppointments.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenew_label = (TextView) dialogViewAppointments.findViewById(R.id.autorenew_label);
                            SwitchCompat autorenew_switch = (SwitchCompat) dialogViewAppointments.findViewById(R.id.switch1);
                            auto_renew_options_relativelayout.setVisibility(View.VISIBLE);
                            autorenew_switch.setChecked(true);
                            // One-time prices cannot renew, so is_renew is sent as "0".
                            if (purchaseEntry.oneTime.equals("1")) {
                                autorenew_switch.setVisibility(View.GONE);
                                autorenew_switch.setChecked(false); //cannot renew
                                autorenew_label.setText(getResources().getString(R.string.not_renewed));
                            }
                            /*
                             * END AUTO RENEW OPTIONS SECTION
                             */
                            if (AppConfig.STATUS_ON.equals("1")) {

                                fees.setVisibility(View.GONE);
                            } else {
                                fees.setVisibility(View.VISIBLE);

                            }

                            Button cancel = (Button) dialogViewAppointments.findViewById(R.id.cancel);

                            Button confirmed = (Button) dialogViewAppointments.findViewById(R.id.confirmed);

                            Button recharge = (Button) dialogViewAppointments.findViewById(R.id.recharge);
                            recharge.setVisibility(View.GONE);

                            // duration is given in hours: split into whole days and remaining hours
                            float durationnn = Float.parseFloat(purchaseEntry.duration);
                            durationnn = (float) (durationnn / 24);
                            BigDecimal bDecimalDur = new BigDecimal(durationnn);
                            String durrr = String.format("%.0f", durationnn);


                            // Leftover hours: 12 hours gives 0.5 days and 12, while 48 hours gives
                            // 0 and the days-only text.
                            float durationhour = (durationnn - (int) durationnn) * 24;
                            String durhour = String.format("%.0f", durationhour);

                            titlee.setText(getResources().getString(R.string.userbalance) + " ");

                            titleee.setText(purchaseEntry.balance + " " + getResources().getString(R.string.currency));
                            titleeee.setText(" " + getResources().getString(R.string.one_time_access));
                            titleeee.setVisibility(View.GONE);

                            String shortDescription = "";
                            // A non-blank doublePlay value is appended to the validity text.
                            if (!purchaseEntry.doublePlay.trim().isEmpty()) {
                                String dummyDescription = purchaseEntry.doublePlay;
                                shortDescription = dummyDescription;
                            }
                            Float durErr = Float.parseFloat("0");
                            // A zero duration hides the validity line.
                            if (durationnn == durErr) {

                                duration.setVisibility(View.GONE);

                            } else {

                                if (durationnn < 1) {
                                    String satitle2 = getResources().getString(R.string.validity) + " " + durhour + " " + getResources().getString(R.string.hours) + " " + shortDescription;
                                    duration.setText(satitle2);
                                } else if (durationnn >= 1) {

                                    if (durationhour > 0) {
                                        String satitle2 = getResources().getString(R.string.validity) + " " + durrr + " " + getResources().getString(R.string.days) + " " + durhour + " " + getResources().getString(R.string.hours) + " " + shortDescription;
                                        duration.setText(satitle2);
                                    } else {
                                        String satitle2 = getResources().getString(R.string.validity) + " " + durrr + " " + getResources().getString(R.string.days) + " " + shortDescription;
                                        duration.setText(satitle2);
                                    }

                                }

                            }

                            accessonce.setVisibility(View.GONE);

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    subscriptionDialog.dismiss();
                                }
                            });

                            confirmed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    subscriptionDialog.dismiss();

                                    String auto_renew;
                                    if (autorenew_switch.isChecked()) {
                                        auto_renew = "1";
                                    } else {
                                        auto_renew = "0";
                                    }

                                    if (mobilemoney_checkbox.isChecked()) {
                                        paymentMode = "1";
                                    } else {
                                        paymentMode = "0";
                                    }

                                    // The reply is handled in onResult under
                                    // ApiAccess.REQUEST_NAME.
                                    AsyncTask purchaseTask = new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                                    purchaseTask.execute(new String[][]{{"bundle_id", bundleId}, {"balance", purchaseEntry.balance}, {"duration", purchaseEntry.duration}, {"disconnect_time", purchaseEntry.disconnectTime}, {"is_renew", auto_renew}, {"payment_mode", paymentMode}});
                                }
                            });
                        } else {
                        /*
                            calling make purchase
                         */
                            AsyncTask purchaseTask = new ApiAccess(VideoPlayerEXOWatchNow.this, VideoPlayerEXOWatchNow.this);
                            purchaseTask.execute(new String[][]{{"bundle_id", bundleId}, {"balance", purchaseEntry.balance}, {"duration", purchaseEntry.duration}, {"disconnect_time", purchaseEntry.disconnectTime}});
                        }


                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }

                }
            });
        }else
        {
            AppUtils.showWifiFirstAccessDialog(this);
        }
    }

    /**
     * Load errors from extractor sources are only logged; errors that stop playback arrive through
     * onPlayerError.
     */
    @Override
    public void onLoadError(IOException error) {
        Log.v("Error onLoadError", "onLoadError");
    }


    /**
     * Long toast on the application context.
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Vertical swipes have no action; only the horizontal swipes open or close panels.
     */
    @Override
    public void bottom2top(View currentView) {

    }

    /**
     * The activity handles the key first, and the player view receives media keys the activity
     * leaves unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }


    /**
     * Cancelled loads are only logged.
     */
    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v("Error onLoadCanceled", "onLoadCanceled");
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        Log.v("Error onLoadStarted", "onLoadStarted");
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onMetadata(Metadata metadata) {
        Log.v("Error onMetadata", "onMetadata");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.v("Error onDroppedFrames", "onDroppedFrames");
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {

    }

    @Override
    public void onAudioSessionId(int audioSessionId) {

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {

    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {

    }

    @Override
    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e) {

    }


    /**
     * Session end is only logged; the cast state listener restores local playback.
     */
    @Override
    public void onSessionEnded(Session session, int arg1) {
        Log.e("onSessionEnded+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int arg1) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Log.e("onSessionResuming+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int arg1) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    /**
     * Nothing beyond the superclass call.
     */
    @Override
    protected void onStart() {

        super.onStart();


    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }


    /**
     * Vertical swipe with no action.
     */
    @Override
    public void top2bottom(View v) {

    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }


    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.v("Error onVideoDecoderInitialized", "onVideoDecoderInitialized");
    }


    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.v("Error onVideoEnabled", "onVideoEnabled");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.v("Error onVideoInputFormatChanged", "onVideoInputFormatChanged");
    }


    /**
     * The surface callbacks only log.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("Error surfaceChanged", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("Error surfaceCreated", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("Error surfaceDestroyed", "surfaceDestroyed");
    }
}
