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

/**
 * Player screen for channel and alternate-URL playback. It reacts to player, cast, swipe and
 * status callbacks, and redraws its layouts when the battery level or network connectivity
 * changes.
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
    /**
     * The field types are kept under their library names as written; their behaviour is not shown
     * here.
     */
    public static com.nostra13.universalimageloader.core.d_2 imageLoaderConfig;
    public static com.nostra13.universalimageloader.core.c_2 imageLoaderOptions;
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * These static fields are shared by every instance of this activity, so a value written by one
     * screen is seen by the next one opened.
     */
    public static String lastMediaUrl;
    public static boolean sessionActive;
    long bufferStartMs;
    Dialog progressDialog;
    long bufferDurationMs;
    View rootView;
    RelativeLayout overlayLayout;
    long elapsedSeconds;
    ArrayAdapter<Channel> channelAdapter;
    int playerHeight;
    CountDownTimer controlsTimer;
    ArrayAdapter<Channel> channelAdapter2;
    View blackView;
    Boolean autoPlay2;
    ImageView artView;
    TextView titleText;
    LinearLayout channelsLayout;
    AlertDialog confirmDialog;
    TextView titleText2;
    ServicesPricesListViewAdapter priceAdapter;
    AlertDialog subscriptionDialog;
    DurationPriceAdapter durationPriceAdapter;
    CountDownTimer controlsTimer2;
    AnimationDrawable loadingAnimation;
    ImageView bufferingView;
    ServicePricesAdapter servicePricesAdapter;
    long endTimestamp;
    ServicePricesAdapter2 servicePricesAdapter2;
    ServiceItem playerSession;
    private int mediaIndex;
    BundlePrice selectedBundlePrice;
    CountDownTimer hideTimer;
    AlertDialog networkDialog;
    LinearLayout bottomLayout;
    AlertDialog errorDialog;
    CountDownTimer seekTimer;
    ImageView forwardIcon;
    AlertDialog bundleDialog;
    String currentCategory;
    ImageView castIconView;
    SimpleExoPlayerView playerView;
    ImageView rotateButton;
    private boolean isLive;
    SimpleExoPlayer exoPlayer;
    CountDownTimer bufferTimer;
    Button reconnectButton;
    private DefaultTrackSelector trackSelector;
    Button okButton;
    private Handler mainHandler;
    Button closeDialogButton;
    private boolean playWhenReady;
    CountDownTimer bufferTimer2;
    Button cancelButton;
    private int resumeWindowIndex;
    Button resetBtn;
    private long resumePosition;
    Button showPkgBtn;
    private DataSource.Factory dataSourceFactory;
    TextView dialogTitle;
    SharedPreferences preferences;
    LinearLayout durationsLayout;
    TextView dialogMsg;
    String userMsisdn;
    private TrackSelectionHelper trackSelectionHelper;
    LinearLayout infoTextLayout;
    private Locale locale;
    public Format videoFormat;
    MediaRouteButton mediaRouteButton;
    ImageView backIcon;
    ArrayList<Channel> channels;
    Toast toast;
    ImageView fullscreenIcon;
    Toast toast2;
    TextView durationView;
    ImageView batteryIcon;
    LinearLayout controlsLayout;
    RelativeLayout controlsLayout2;
    int castState;
    private TextView debugText;
    ListView episodeList;
    OrientationEventListener orientationListener;
    private Uri streamUri;
    BundleListAdapter bundleAdapter;
    ImageButton previousButton;
    ImageButton nextButton;
    ImageView thumbnailView;
    ImageButton replayButton;
    ImageButton fullscreenButton;
    ImageView bannerView;
    ImageButton castButton2;
    ProgressWheel progressWheel;
    SwipeGestureDetector swipeDetector;
    Button sendButton;
    LinearLayout infoLayout;
    EditText messageInput;
    CountDownTimer messageTimer;
    CastManager castManager;
    LinearLayout alternateLayout;
    LinearLayout bottomLayout2;
    LinearLayout chromeLayout;
    TextView positionText;
    LinearLayout channelLayout;
    LinearLayout bottomLayout3;
    ImageButton castButton;
    LinearLayout bottomLayout4;
    ImageButton captionButton;
    ImageButton previousChannelButton;
    ListView channelList;
    Thread loaderThread;
    ListView channelList2;
    SharedPreferences appPreferences;
    TextView packageTitle;
    ListView servicePriceList;
    FrameLayout playerContainer;
    ProgressBar loadingBar;
    Bundle savedState;
    RelativeLayout relativeLayout;
    ChannelListAdapter adapter;
    /**
     * Index into channels used when playback restarts after reconnecting. It must stay within
     * channels' bounds, because channels.get(currentIndex) is called without any range check.
     */
    int currentIndex = 0;
    ArrayList<String> channelNames = new ArrayList<>();
    String lastChannelName = "";
    int selectedIndex = 0;
    private int bufferLevel = 2;
    Boolean isPausedFlag = Boolean.FALSE;
    boolean autoAdvanceFlag = false;
    boolean autoAdvance = false;
    boolean autoRewind = false;
    ArrayList<EpgEntry> epgEntries = new ArrayList<>();
    int retryCount = 0;
    boolean isLocked = false;
    private Boolean autoPlay = Boolean.TRUE;
    ArrayList<String> history = new ArrayList<>();
    String channelName = "";
    boolean controllerHidden = false;
    ArrayList<VodItem> chatMessages = new ArrayList<>();
    String serviceId = "";
    String bundleId = "";
    String paymentMode = "";
    String deviceName = "";
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the activity.
     */
    private Handler uiHandler = new Handler();
    String deviceIdentifier = "";
    String msisdnSecondary = "";
    ArrayList<ServiceItem> serviceItems = new ArrayList<>();
    ArrayList<BundlePrice> bundlePrices = new ArrayList<>();
    boolean isLoaded = false;
    long bufferDurationMs2 = 0L;
    long tickIntervalMillis = 1000L;
    /**
     * An empty string means channel mode, and any other value means alternate-URL mode. The
     * network receiver branches on this field everywhere, and alternateUrl must never be null,
     * because equals is called on it directly.
     */
    String alternateUrl = "";
    String currentVideoId = "";
    int lastPosition = 0;
    boolean hasPendingSeek = false;
    boolean bufferingPending = false;
    boolean channelSwitching = false;
    long seekPosition = 0L;
    boolean retryPending = false;
    int qualityLevel = 0;
    long lastUpdate = 0L;
    long bufferRemaining = 0L;
    String currentSeriesId = "";
    ArrayList<BundleInfo> formatList = new ArrayList<>();
    double playbackSpeed = 0.0;
    int bufferedCount = 0;
    String msisdnBackup = "";
    String channelKeyPrefix = "";
    /**
     * Maps the battery percentage from the "level" extra onto four icons in 25-point bands. For
     * example, 30 falls in 26..50 and shows battery1. A level of 0, a missing extra (defaulted to
     * 0), or any value above 100 leaves the icon unchanged.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {

            int level = intent.getIntExtra("level", 0);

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
     * Runs on every connectivity broadcast. It first resets the visible layouts for the current
     * orientation and mode, then restarts playback if a network is connected or connecting.
     * Otherwise it tears playback down and tells the user to connect.
     */
    BroadcastReceiver networkReceiverInit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception thrown in here, including a null view or an out-of-range channel
            // index, is only logged under "Wifi Broadcast", so the screen can be left
            // half-updated.
            try {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                    NetworkInfo anInfo = cm.getActiveNetworkInfo();

                    // Chat messages and the saved last channel are refreshed before any branch
                    // runs, so each path below starts from an empty list.
                    chatMessages.clear();
                    saveLastChannel();

                    infoLayout.setVisibility(View.GONE);

                    // Layout reset before the reconnect decision. Portrait shows the episode list
                    // and hides the fullscreen chrome, while landscape hides the list. Only
                    // channel mode in portrait also refreshes bundleAdapter.
                    if (alternateUrl.equals("")) {
                        if (getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT) {

                            alternateLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.VISIBLE);
                            bottomLayout2.setVisibility(View.GONE);
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                            chatMessages.clear();
                            bundleAdapter.notifyDataSetChanged();

                        } else {

                            alternateLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            bottomLayout2.setVisibility(View.GONE);

                        }
                    } else if (!alternateUrl.equals("")) {

                        if (getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_PORTRAIT) {
                            alternateLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.VISIBLE);
                            controlsLayout2.setVisibility(View.VISIBLE);
                            bottomLayout2.setVisibility(View.GONE);
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                        } else {

                            alternateLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            bottomLayout2.setVisibility(View.GONE);
                        }
                    }

                    // A null active network counts as disconnected and takes the teardown branch
                    // below.
                    if (anInfo != null && anInfo.isConnectedOrConnecting()) {
                        // When a cast session with a remote media client exists and castState is
                        // 0, playback is handed to the cast side instead of restarting the local
                        // player. Both sides of this check go through the same shared CastContext
                        // lookup.
                        if (castState == 0 && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(VideoPlayerEXOWatchNow.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                            handleCastingChange();
                            if (alternateUrl.equals("")) {
                                chatMessages.clear();
                                bundleAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // Local restart. Whether or not a player already exists, and whatever
                            // canPlay returns, the same startPlayback call follows. The only
                            // difference is that a missing player is reset first.
                            controlsLayout.setVisibility(View.GONE);
                            if (alternateUrl.equals("")) {
                                if (exoPlayer == null) {
                                    resetPlayback(VideoPlayerEXOWatchNow.this);

                                    if (!VideoPlayerEXOWatchNow.canPlay(VideoPlayerEXOWatchNow.this)) {
                                        VideoPlayerEXOWatchNow.startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                    } else {
                                        VideoPlayerEXOWatchNow.startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                    }

                                } else {

                                    VideoPlayerEXOWatchNow.startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                }
                                // Runs after startPlayback so the previous track selection is
                                // applied to the newly created player.
                                restoreTrackSelection();
                            } else if (!alternateUrl.equals("")) {

                                if (exoPlayer == null) {
                                    resetPlayback(VideoPlayerEXOWatchNow.this);

                                    // In alternate-URL mode with no player, zero elapsed seconds
                                    // means there is nothing to resume. The countdown is started
                                    // at 0 and the method returns early, so restoreTrackSelection
                                    // is skipped on this path.
                                    if (elapsedSeconds == 0L) {
                                        bufferingView.setVisibility(View.GONE);
                                        startCountdown(0L);
                                        return;
                                    }

                                    if (!VideoPlayerEXOWatchNow.canPlay(VideoPlayerEXOWatchNow.this)) {
                                        VideoPlayerEXOWatchNow.startPlayback(VideoPlayerEXOWatchNow.this, alternateUrl, false);
                                    } else {
                                        VideoPlayerEXOWatchNow.startPlayback(VideoPlayerEXOWatchNow.this, alternateUrl, false);
                                    }

                                } else {

                                    VideoPlayerEXOWatchNow.startPlayback(VideoPlayerEXOWatchNow.this, alternateUrl, false);
                                }
                                restoreTrackSelection();
                            }
                        }
                    } else {
                        // Disconnected, channel mode. This stops the player, interrupts and drops
                        // the loader thread, and clears chat before showing the dialog. That way
                        // no background work writes into the views behind the dialog.
                        if (alternateUrl.equals("")) {
                            VideoPlayerEXOWatchNow.resetPlayback(VideoPlayerEXOWatchNow.this);
                            bufferingView.setVisibility(View.GONE);
                            if (loaderThread != null) {
                                loaderThread.interrupt();
                                loaderThread = null;
                            }

                            chatMessages.clear();

                            alternateLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            bottomLayout2.setVisibility(View.GONE);

                            // The channel strip is slid away only while autoRewind is set, which
                            // presumably means it is currently shown.
                            if (autoRewind) {

                                slideDownChannels();

                            }

                            // Hides any open keyboard from the message input so the dialog is not
                            // covered. This needs messageInput to be attached to a window.
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                            // The NoFinish variant is used so the activity stays alive, and the
                            // same receiver can restart playback once connectivity returns.
                            AppUtils.showConfirmationDialogNoFinish(VideoPlayerEXOWatchNow.this,
                                    getResources().getString(R.string.not_connected),
                                    getResources().getString(R.string.please_go_to_settings_and_connect));
                        } else if (!alternateUrl.equals("")) {
                            // Disconnected, alternate-URL mode. The controls timer is cancelled
                            // and nulled first so it cannot fire against the torn-down player, and
                            // a later null check treats it as stopped.
                            if(controlsTimer != null){
                                controlsTimer.cancel();
                                controlsTimer = null;
                            }
                            VideoPlayerEXOWatchNow.resetPlayback(VideoPlayerEXOWatchNow.this);
                            bufferingView.setVisibility(View.GONE);
                            if (loaderThread != null) {
                                loaderThread.interrupt();
                                loaderThread = null;
                            }

                            chatMessages.clear();

                            alternateLayout.setVisibility(View.GONE);
                            episodeList.setVisibility(View.GONE);
                            controlsLayout2.setVisibility(View.GONE);
                            bottomLayout2.setVisibility(View.GONE);

                            // Unlike channel mode, every bottom, chrome and channel bar is hidden
                            // here as well, leaving only the dialog in view.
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
                Log.v("Wifi Broadcast", ex.getMessage() + "");

            }
        }
    };
}
