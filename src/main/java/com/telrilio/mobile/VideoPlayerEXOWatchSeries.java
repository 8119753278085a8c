package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.mobile.home.adapters.DurationPriceAdapter;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;
import com.telrilio.mobile.home.adapters.PackagesVodAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter;
import com.telrilio.mobile.home.adapters.ServicePricesAdapter2;
import com.telrilio.mobile.home.adapters.ServicesPricesListViewAdapter;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import model.BundleEntry;
import model.BundleInfo;
import model.BundlePrice;
import model.PackageItem;
import model.PackageTypeModel;
import model.ServiceInfo;
import model.ServiceItem;
import model.VideoItem;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.servercalls.MakeServicePurchaseCall;
import com.telrilio.servercalls.ServicePurchaseTask;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import model.VideoInfo;
import java.math.BigDecimal;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.CaptioningManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import com.telrilio.database.BundleDao;
import com.telrilio.servercalls.ApiAccess;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.telrilio.servercalls.MakeServicePurchaseLinkCall;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.telrilio.classes.CastManager;
import com.telrilio.mobile.Chromcast.ExpandedControlsActivity;
import com.google.android.gms.cast.MediaStatus;
import com.telrilio.database.PlaylistStore;
import com.telrilio.database.ServicesDao;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.servercalls.RetrieveSeriesPlaylistTask;
import com.telrilio.servercalls.VideoBookmarkTask;
import model.Channel;
import model.PackageModel;
import org.json.JSONArray;
import org.json.JSONObject;
import android.view.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.telrilio.RadioPlayer.MyService;
import java.net.CookieHandler;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import java.util.concurrent.TimeUnit;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Surface;
import android.view.View.OnClickListener;
import android.view.Window;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.upstream.DataSpec;
import java.io.IOException;

/**
 * Player screen for series episodes. It handles local playback, casting, swipe gestures and the
 * purchase or limit dialogs that can interrupt playback.
 * <p>
 * Player activity for a series that also hosts the purchase dialog. It passes itself to
 * MakeServicePurchaseCall, ServicePurchaseTask and WatchVodFromPackageCall and implements their
 * callback interfaces along with the player and cast listeners.
 * <p>
 * Plays the episodes of a series with ExoPlayer and can hand playback to a Cast receiver. It also
 * handles the results of playlist, bookmark and purchase requests in onResult.
 */
public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements
        SurfaceHolder.Callback, StringQuadCallback, SwipeListener, StatusCallback,
        PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener,
        ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    /**
     * Static, so one bandwidth meter is shared by every instance of this screen in the process.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * These static flags outlive any single instance and are shared by every copy of this screen,
     * so a value set here is still there on the next launch within the same process.
     */
    public static boolean bitrateApplied = false;
    public static boolean chromecastReady = false;
    public static boolean dialogsRestored = false;
    public static boolean setVideo1 = false;
    /**
     * Static, so the value is shared by every instance of this screen. onPositionDiscontinuity
     * clears it.
     */
    public static boolean adsEnabled = false;

    //swipe gesture
    SwipeGestureDetector swipeHelper;
    PowerManager pm;
    boolean controllerHidden;
    TextView titleText;
    TextView durationPreviewText;
    FrameLayout playerFrame;
    private int retryCount3;
    RelativeLayout rootLayout;
    ImageView bannerView;
    long previewDuration;
    ImageView closeIcon;
    long lastPositionMs;
    long startTimeMs;
    CountDownTimer channelTimer;
    Button nextButton2;
    Button ccEnabledButton;
    AlertDialog errorDialog;
    AlertDialog activationDialog;
    Button cancelButton;
    Button retryButton;
    String appLanguage;
    String autofinish;
    SharedPreferences preferences;
    PackageListAdapter packageAdapter;
    String currentLabel;
    PackagesVodAdapter bundleAdapter;
    private Locale captionLocale;
    ImageView batteryIcon;
    AlertDialog bundleDialog;
    private AsyncTask backgroundTask;
    SimpleExoPlayerView playerView;
    private boolean onExoCastIcon;
    SimpleExoPlayer player;
	/**
	 * Numeric id of the package marked selected in the dialog, parsed from PackageItem.id. Ids
	 * that are not digits throw NumberFormatException.
	 */
    int selectedPackageId;
    private DefaultTrackSelector trackSelector;
    EpisodeAdapter clipAdapter;
    private TextView statusText;
    private Handler handler;
    ServiceItem currentService;
    private boolean stateFlag;
    private boolean resumeFlag;
    PackageItem selectedPackage;
    private Uri mediaUri;
    private int lastErrorCode;
	/**
	 * Extra-time plan picked from the price list. Read again when the confirmation's confirm
	 * button is pressed.
	 */
    BundlePrice pendingItem;
    private long resumePosition;
    private String contentUrl;
    private DataSource.Factory dataSourceFactory;
    CountDownTimer hideControlsTimer;
    LinearLayout controlsContainer2;
    String durationPrice;
    private TrackSelectionHelper trackSelectionHelper;
    LinearLayout bottomBar;
    CountDownTimer controlsTimer;
    ListView channelListView;
    // cast icon and btn
    MediaRouteButton castButton;
    TextView channelTitle;
    MediaInfo mediaInfo;
    TextView rateTextView;
    TextView channelNameView;
    int selectedAudioIndex;
    LinearLayout rateLayout;
    ImageView thumbnailView;
    ImageView iconView;
    ImageView hdBadge;
    // animation
    AnimationDrawable loadingAnimation;
    DurationPriceAdapter durationAdapter;
    ImageView backButton;
    ServicesPricesListViewAdapter servicesAdapter;
    public Format videoFormat;
    SharedPreferences settings;
    ServicePricesAdapter servicePricesAdapter;
    ArrayAdapter<String> channelAdapter;
    ServicePricesAdapter2 servicePricesAdapter2;
    Toast toast;
    AlertDialog castDialog;
    PackageItem currentItem;
    AlertDialog castDialog2;
    AlertDialog audioDialog;
    /**
     * Packages shown in the packages tab. listView positions and selection flags refer to this
     * list.
     */
    ArrayList<PackageItem> channelList = new ArrayList<>();
    /**
     * Retry ceiling that the retry counters are compared against.
     */
    private int retryLimit = 2;
    /**
     * -1 means no episode is selected. It must be a real index into episodes before the
     * notification handler falls back to episodes.get(selectedIndex).
     */
    int selectedIndex = -1;
    /**
     * Display labels kept parallel to episodes, index for index.
     */
    ArrayList<String> bundleIds = new ArrayList<>();
    boolean controlsShown = false;
    int retryCount = 0;
    ArrayList<VideoItem> episodes = new ArrayList<>();
    String serviceId = "";
    String contentId = "";
    long bookmarkPosition = 0;
    /**
     * Read when a bookmark save completes, to decide whether to close the screen with a result.
     */
    boolean isCasting = false;
    private Boolean isFirstLoad = Boolean.TRUE;
    boolean paused = false;
    /**
     * 0 means no saved position; only positive values cause a seek.
     */
    Long seekPosition = Long.valueOf("0");
    int attemptCount = 0;
    boolean purchaseDone = false;
    /**
     * This is replaced from ServiceDatabase each time the dialog is built. Its contentType drives
     * the title and the package queries.
     */
    ServiceInfo contentInfo = new ServiceInfo();
	/**
	 * Extra-time plan prices for bundleId. Row positions in the dialog's price list index straight
	 * into this list.
	 */
    ArrayList<BundlePrice> channels = new ArrayList<>();
    boolean castStarted = false;
    String previewDurationText = "";
    String fromBundle = "";
    String bundleId = "";
    /**
     * Set to the user package id when a purchased package is tapped.
     */
    String packageUserId = "";
    int bufferEvents = 0;
    boolean finishOnSave = false;
    String videoName = "";
    /**
     * The preview's stream (the "preview_url" extra), non-empty while a preview plays: a purchase
     * result then unlocks content and reloads the playlist. Every successful purchase path resets
     * it to empty.
     */
    String castUrl = "";
    ArrayList<PackageTypeModel> packageTypes = new ArrayList<>();
    /**
     * Subscription prices for contextId. They back the price list, and its row positions index
     * into this list.
     */
    ArrayList<ServiceItem> bundleList = new ArrayList<>();
	/**
	 * Unpurchased packages of the current content type, refilled each time the dialog opens.
	 * Selection handlers index into it by position.
	 */
    ArrayList<PackageItem> packageList = new ArrayList<>();
    /**
     * Packages of this content type returned by getPackagesByTypeAndMinQuantity. When it is
     * non-empty, the owned path calls purchasePackage instead of showPurchasedPlanDialog.
     */
    ArrayList<PackageItem> activePackages = new ArrayList<>();
    ArrayList<PackageItem> expiredPackages = new ArrayList<>();
    long elapsedTime = 0;
    /**
     * One-shot flag. When set, the owned-package path clears it and returns right after opening
     * the player.
     */
    boolean finishAfterLoad = false;
    ArrayList<BundleInfo> bundleInfos = new ArrayList<>();
    String parentServiceId = "";
    String bookmarkVideoId = "";
    String mediaId = "";
    double bufferStartTime = 0;
    int currentPreviewIndex = 0;
    /**
     * "0" is airtime and "1" is mobile money. It is shared by all confirmation dialogs and is set
     * again from the checkboxes on confirm.
     */
    String paymentMode = "";
    String sourceUrl = "";

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0 when the extra is absent. The raw level is compared against a 0..100
            // range without EXTRA_SCALE.
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // The ranges are 1-25, 26-50, 51-75 and 76-100. A level of 0 or anything above 100
            // leaves the current icon as it is.
            if (batteryLevel > 0 && batteryLevel <= 25) {
                batteryIcon.setImageResource(R.drawable.battery3);
            } else if (batteryLevel > 25 && batteryLevel <= 50) {
                batteryIcon.setImageResource(R.drawable.battery1);
            } else if (batteryLevel > 50 && batteryLevel <= 75) {
                batteryIcon.setImageResource(R.drawable.battery2);
            } else if (batteryLevel > 75 && batteryLevel <= 100) {
                batteryIcon.setImageResource(R.drawable.battery);
            }
        }
    };

    // Reacts to purchase/limit notifications for a bundle or a service
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applies the saved language first, so the dialog text below is loaded in the
            // user's chosen locale.
            setAppLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));
            castStarted = true;
            // Requires extras with both "type" and "Notification_type". A missing value throws
            // when it is compared with equals below.
            String type = intent.getExtras().getString("type");
            String Notification_type = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " " + type);
            Log.v("Notification_type", " " + Notification_type);

            VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            videoDatabase.open();
            videoDatabase.getVideoById(videoId + "_" + serviceId);
            videoDatabase.close();


            // Any dialog already on screen is dismissed before a new purchase or limit dialog can
            // be shown, so two prompts never stack.
            if (castDialog != null && castDialog.isShowing()) {
                castDialog.dismiss();
            }

            if (bundleDialog != null && bundleDialog.isShowing()) {
                bundleDialog.dismiss();
            }
            if (castDialog2 != null && castDialog2.isShowing()) {
                castDialog2.dismiss();
            }
            if (audioDialog != null && audioDialog.isShowing()) {
                audioDialog.dismiss();
            }
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            if (activationDialog != null && activationDialog.isShowing()) {
                activationDialog.dismiss();
            }


            // The position is saved before retryPlayback, so the stop point can still be read
            // afterwards. With no player, nothing is saved or retried.
            if (player != null) {
                saveCurrentPosition();
                releasePlayer(VideoPlayerEXOWatchSeries.this);
                backButton.setVisibility(View.GONE);

            }

            // Any type other than "Bundle" or "Service" only dismisses dialogs and resets
            // playback.
            if (type.equals("Bundle")) {
                String info = intent.getExtras().getString("bundleid");
                bundleId = info;
                BundleServiceDao bundleServiceDao = new BundleServiceDao(VideoPlayerEXOWatchSeries.this);
                bundleServiceDao.open();
                BundleEntry item1 = null;
                // The notification applies only if the current service belongs to the notified
                // bundle. Otherwise nothing more is shown.
                item1 = bundleServiceDao.findByBundleAndServiceId(bundleId, serviceId);
                bundleServiceDao.close();

                if (item1 != null) {
                    if (castDialog != null && castDialog.isShowing()) {
                        castDialog.dismiss();
                    }
                    // "0" shows the daily-limit dialog. "1" offers a way to buy or renew. Any
                    // other value does nothing more.
                    if (Notification_type.equals("0")) {

                        AppUtils.showConfirmationDialogFinish(VideoPlayerEXOWatchSeries.this, getResources()
                                .getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (Notification_type.equals("1")) {
                        BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
                        bundlePriceDao.open();
                        ArrayList<BundlePrice> prices = bundlePriceDao.getAltPlanPrices(bundleId);
                        VodPackageDao packageConfigDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
                        packageConfigDao.open();
                        ArrayList<PackageItem> allPackages = packageConfigDao.getAllPackages();
                        packageConfigDao.close();
                        // A purchase flow is offered if the bundle has alternative plan prices or
                        // any VOD package exists. Otherwise the limit dialog is shown.
                        if (prices.size() > 0 || allPackages.size() > 0) {
                            VodPackageDao packageDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
                            packageDao.open();
                            packageList.clear();
                            // packageList is rebuilt from the purchased packages of this content's
                            // type, replacing whatever it held before.
                            expiredPackages = packageDao.getPurchasedPackagesByType(contentInfo.isMovie);
                            packageList.addAll(expiredPackages);
                            activePackages.clear();
                            activePackages = packageDao.getPackagesByTypeAndMinQuantity(contentInfo.isMovie);

                            packageDao.close();


                            // With no video id yet, the selected episode's id is used. This throws
                            // if selectedIndex is still -1 or out of range.
                            if (videoId.equals("")) {
                                videoId = episodes.get(selectedIndex).videoId;
                            }

                            // The player is reopened before the finishAfterLoad check, so finish()
                            // runs only after that call returns.
                            openVideoPlayer();
                            if (finishAfterLoad) {
                                finishAfterLoad = false;
                                finish();
                            } else {
                                // Packages that meet the minimum quantity take priority and go
                                // straight to purchasePackage. Purchased packages alone lead to
                                // the purchased-plan dialog. If neither list has entries, the
                                // plain purchase dialog is shown.
                                if (expiredPackages.size() > 0 || activePackages.size() > 0) {
                                    if (activePackages.size() > 0) {
                                        purchasePackage();
                                    } else {
                                        showPurchasedPlanDialog();
                                    }
                                } else {
                                    showPurchaseDialog();
                                }
                            }
                        } else {
                            AppUtils.showConfirmationDialogFinish(VideoPlayerEXOWatchSeries.this, getResources()
                                    .getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));

                        }
                    }
                }

            } else if (type.equals("Service")) {
                String info = intent.getExtras().getString("serviceid");
                // The notified service replaces the current serviceId before its prices are looked
                // up, so later calls use the new id.
                serviceId = info;
                if (castDialog != null && castDialog.isShowing()) {
                    castDialog.dismiss();
                }

                if (Notification_type.equals("0")) {
                    AppUtils.showConfirmationDialogFinish(VideoPlayerEXOWatchSeries.this, getResources()
                            .getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                } else if (Notification_type.equals("1")) {
                    ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOWatchSeries.this);
                    servicesPricesStore.open();
                    ArrayList<ServiceItem> supportedCustomers = servicesPricesStore.getPremiumServicePrices(serviceId);
                    // A subscription dialog is offered only when premium prices exist for this
                    // service. Otherwise the limit dialog is shown.
                    if (supportedCustomers.size() > 0) {
                        showSubscriptionDialog();

                    } else {

                        AppUtils.showConfirmationDialogFinish(VideoPlayerEXOWatchSeries.this, getResources()
                                .getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                    }
                }


            }
        }
    };

    static {
        // The cookie manager is static, so this policy is set once per class load and applies to
        // every instance. ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the
        // server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    Button secondaryButton;
    PackageListAdapter packageListVodAdapter;
    EpisodeAdapter clipListAdapter;
    PackagesVodAdapter packagesVodAdapter;
    ServiceItem currentSubscription;
    private long watchTime;
    int saver;
    SharedPreferences userPreferences;
    DurationPriceAdapter durationPriceAdapter;
    ArrayList<PackageItem> selectedPackages=new ArrayList<PackageItem>();
    ArrayList<String> itemIds=new ArrayList<String>();
    String contextId="";
    String userId="";
    private Boolean flagValue =Boolean.TRUE;
    boolean autoRenew=false;
    ArrayList<PackageTypeModel> clipList=new ArrayList<PackageTypeModel>();
    /**
     * Bundles offered in the dialog's gallery. When it is empty, the gallery shows the service's
     * videos or nothing.
     */
    ArrayList<BundleInfo> audioTracks=new ArrayList<BundleInfo>();


    /**
     * Builds the purchase dialog for the service in contextId. It has a subscription tab that
     * lists duration prices from bundleList and a packages tab that lists channelList, plus a
     * gallery of bundles or videos. autoplay is passed on to the price adapter. When owned
     * packages of this type exist, the dialog is dismissed and playback starts instead.
     */
    private void showPackagesDialog(final boolean autoplay, final boolean landscape) {

        contextId = serviceId;
        try {
            // When offline, a Wi-Fi prompt is shown and no dialog or database is opened.
            if(!AppUtils.isNetworkConnected(VideoPlayerEXOWatchSeries.this)){

                AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchSeries.this);
                return;
            }
            // The dialog is shown before its content is filled, and every later step updates it
            // while it is visible. An exception partway through leaves it showing whatever was
            // done up to that point.
            AlertDialog.Builder creditDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            View customView = getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
            creditDialogBuilder.setView(customView);
            final AlertDialog creditDialog = creditDialogBuilder.create();
            creditDialog.show();
            TextView dialogTitle;

            // videoDatabase stays open until the title is built. vodPackageDao stays open until
            // the package lists are read. serviceDatabase is opened only for the single lookup.
            VideoDatabase videoDatabase = new VideoDatabase(this);
            videoDatabase.open();


            ServicesDao serviceDatabase = new ServicesDao(this);
            serviceDatabase.open();
            // contentInfo is replaced on every call. Its contentType picks both the title wording
            // and the package queries.
            contentInfo = serviceDatabase.getServiceById(contextId);
            serviceDatabase.close();

            ArrayList<VideoInfo> videoInfo1 = videoDatabase.getVideosByService(contextId);
            VodPackageDao vodPackageDao = new VodPackageDao(this);
            vodPackageDao.open();
            ArrayList<PackageItem> pkgItems = vodPackageDao.getAllPackages();
            final Button subscriptionButton=(Button)customView.findViewById(R.id.subscription);

            final Button packageButton = (Button) customView.findViewById(R.id.package_btn);

            final View subscriptionView = (View)customView.findViewById(R.id.subscription_view);

            final View packagesView_= (View)customView.findViewById(R.id.package_view);

            final LinearLayout packageBtnrelativeLayout = (LinearLayout)customView.findViewById(R.id.package_btn_linearlayout);
            final LinearLayout subscriptionBtnrelativeLayout = (LinearLayout)customView.findViewById(R.id.subscription_btn_linearlayout);
            final LinearLayout subscriptionLinearlayout_=(LinearLayout) customView.findViewById(R.id.subscription_linearlayout);
            final LinearLayout packagesLinearlayout_ =(LinearLayout) customView.findViewById(R.id.packages_linearlayout);
            TextView getText = (TextView)customView.findViewById(R.id.get_text);
            getText.setText(getResources().getString(R.string.you_get));
            /**
             * check package available
             */
            packagesLinearlayout_.setVisibility(View.GONE);
            subscriptionView.setVisibility(View.GONE);
            subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
            packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.grey));
            subscriptionView.setVisibility(View.GONE);
            packagesView_.setVisibility(View.VISIBLE);
            packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            // When the VOD packages module (vodPackages, read in onCreate) is "0", the packages
            // tab button and content are hidden.
            if(vodPackages.equals("0")){
                packageBtnrelativeLayout.setVisibility(View.GONE);
                subscriptionView.setVisibility(View.GONE);
                packagesLinearlayout_.setVisibility(View.GONE);
            }
            dialogTitle = (TextView) customView.findViewById(R.id.dialogtitle);
            // pkgItems holds every package regardless of type. When any exist, the title gets the
            // "or" prefix.
            if(pkgItems.size()>0){
                // contentType "0" means clips, "1" movies, "2" episodes and "3" plays. Any other
                // value leaves the layout's own title text.
                if(contentInfo.isMovie.equals("0")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.clips));

                }
                if(contentInfo.isMovie.equals("1")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.movies));

                }

                if(contentInfo.isMovie.equals("2")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.episodes));

                }
                if(contentInfo.isMovie.equals("3")){
                    dialogTitle.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.plays));

                }
            }else {
                if(contentInfo.isMovie.equals("0")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.clips));

                }
                if(contentInfo.isMovie.equals("1")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.movies));

                }

                if(contentInfo.isMovie.equals("2")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.episodes));

                }
                if(contentInfo.isMovie.equals("3")){
                    dialogTitle.setText(getResources().getString(R.string.subscribe_to_access)+" "+videoInfo1.size()+" "
                            +getResources().getString(R.string.plays));

                }
            }
            videoDatabase.close();
            final ListView mainList;
            final TextView buybundletext;

            buybundletext =(TextView)customView.findViewById(R.id.buyinbundle);
            buybundletext.setVisibility(View.GONE);
            mainList = (ListView) customView.findViewById(R.id.priceslist);

            TextView purchaseTitle = (TextView)customView.findViewById(R.id.packagetitle);
            purchaseTitle.setText(getResources().getString(R.string.purchased_packages));
            final HorizontalListView listView=(HorizontalListView)customView.findViewById(R.id.packagelist);
            final LinearLayout packageSelectedLinearlayout = (LinearLayout)customView.findViewById(R.id.package_linearlayout_clicked);
            final LinearLayout packageUnclickedLinearlayout = (LinearLayout)customView.findViewById(R.id.package_linearlayout_not_clicked);
            final GridView gridView = (GridView)customView.findViewById(R.id.packages_gridview);
            final TextView validFor = (TextView)customView.findViewById(R.id.duration);
            final Button buy = (Button)customView.findViewById(R.id.buy);
            packageUnclickedLinearlayout.setVisibility(View.VISIBLE);
            packageSelectedLinearlayout.setVisibility(View.GONE);

            ServicesPricesStore servicesPricesStore=new ServicesPricesStore(this);
            servicesPricesStore.open();

            // This is refilled in place from ServicesPricesStore for the current service.
            ArrayList<ServiceItem> serviceItemArrayList=servicesPricesStore.getBasicServicePrices(contextId);
            bundleList.clear();
            bundleList.addAll(serviceItemArrayList);
            packageList=vodPackageDao.getPackagesByType(contentInfo.isMovie);

            activePackages.clear();
            // Reassigning after clear means the clear only empties the previous list instance. The
            // same holds for clipList below.
            activePackages = vodPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.isMovie);
            /**
             * show bundles
             */
            HorizontalScrollView horizontalScroll =(HorizontalScrollView)customView.findViewById(R.id.horizontalscrollview);
            horizontalScroll.setVisibility(View.VISIBLE);
            LinearLayout gallery =(LinearLayout) customView.findViewById(R.id.gallery);
            gallery.removeAllViewsInLayout();
            // With no subscription prices for this service, bundles are the only offer. The
            // caption invites buying from a bundle, and tapping one opens its details.
            if(bundleList.size()<=0){
                if(audioTracks.size()>0) {
                    buybundletext.setVisibility(View.VISIBLE);
                    buybundletext.setText(getResources().getString(R.string.by_vod_from_bundle_rowscrol));
                }else{
                    buybundletext.setVisibility(View.GONE);
                }
                for(int z=0;z<audioTracks.size();z++){

                    View avDataView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                    final TextView bundleId=(TextView)avDataView.findViewById(R.id.bundleid);
                    bundleId.setText(audioTracks.get(z).id);
                    TextView bundleName = (TextView)avDataView.findViewById(R.id.bundlename);
                    bundleName.setText(audioTracks.get(z).name);
                    ImageView imageview = (ImageView)avDataView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(audioTracks.get(z).logo, imageview, MainActivity.displayOptions);
                    gallery.addView(avDataView);
                    avDataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            creditDialog.dismiss();

                            Bundle parameters=new Bundle();
                            parameters.putString("bundleid",bundleId.getText().toString());
                            // bundleList is read when the row is tapped, not when it is built.
                            if(bundleList.size()<=0) {
                                parameters.putString("opensubscriptiondialog", "1");
                            }
                            parameters.putString("service_id",contextId);

                            Intent popupIntent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                            popupIntent.putExtras(parameters);
                            // This activity finishes right after starting the bundle details
                            // screen. Both bundle galleries use request code 4000.
                            startActivityForResult(popupIntent,4000);
                            finish();

                        }
                    });

                }
            }else if(bundleList.size()>0){

                if(audioTracks.size()>0) {
                    buybundletext.setVisibility(View.VISIBLE);
                    buybundletext.setText(getResources().getString(R.string.buyinbundle));
                    for(int z=0;z<audioTracks.size();z++){

                        View avDataView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
                        final TextView bundleId=(TextView)avDataView.findViewById(R.id.bundleid);
                        bundleId.setText(audioTracks.get(z).id);
                        TextView bundleName = (TextView)avDataView.findViewById(R.id.bundlename);
                        bundleName.setText(audioTracks.get(z).name);
                        ImageView imageview = (ImageView)avDataView.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.displayImage(audioTracks.get(z).logo, imageview, MainActivity.displayOptions);
                        gallery.addView(avDataView);
                        avDataView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                creditDialog.dismiss();

                                Bundle parameters=new Bundle();
                                parameters.putString("bundleid",bundleId.getText().toString());
                                // When subscription prices exist, the details screen is always
                                // asked to open its subscription dialog.
                                parameters.putString("opensubscriptiondialog", "1");
                                parameters.putString("service_id",contextId);

                                Intent popupIntent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                                popupIntent.putExtras(parameters);
                                startActivityForResult(popupIntent,4000);
                                finish();

                            }
                        });

                    }
                }
                else{
                    // With subscription prices but no bundles, the gallery lists the service's
                    // videos instead. These rows only show a title and image and have no click
                    // listener.
                    buybundletext.setVisibility(View.GONE);
                    for (int z = 0; z < videoInfo1.size(); z++) {

                        View avDataView = getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);

                        TextView curr = (TextView) avDataView.findViewById(R.id.bundleid);
                        curr.setText(videoInfo1.get(z).videoId);
                        TextView bundleName = (TextView) avDataView.findViewById(R.id.bundlename);
                        bundleName.setText(videoInfo1.get(z).videoTitle);

                        ImageView imageview = (ImageView) avDataView.findViewById(R.id.bundlebutton);
                        MainActivity.imageLoader.displayImage(videoInfo1.get(z).logo, imageview, MainActivity.displayOptions);

                        gallery.addView(avDataView);
                    }
                }
            }

            // purchasable is true only when getPackagesByType returned nothing for this content
            // type. In that case the list is refilled with unpurchased packages that are offered
            // for sale. When packages of this type exist, the bundle gallery, price list and title
            // are hidden, and both lists are read again before the dialog is dismissed further
            // down.
            final boolean purchasable;
            if(packageList.size()>0){

                horizontalScroll.setVisibility(View.GONE);
                purchaseTitle.setText(getResources().getString(R.string.owenedpackages));
                mainList.setVisibility(View.GONE);
                dialogTitle.setVisibility(View.GONE);

                channelList.clear();

                packageList = vodPackageDao.getPackagesByType(contentInfo.isMovie);
                activePackages.clear();
                activePackages = vodPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.isMovie);
                purchasable = false;
            }else{
                purchaseTitle.setText(getResources().getString(R.string.purchased_packages));
                horizontalScroll.setVisibility(View.VISIBLE);
                channelList.clear();
                packageList =vodPackageDao.getUnpurchasedPackagesByType(contentInfo.isMovie);
                activePackages.clear();
                activePackages = vodPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.isMovie);
                purchasable = true;
            }

            // When there is nothing to list under packages, that tab's button and content are
            // hidden and the subscription view is shown. Both packageButton.performClick calls
            // below need a non-empty channelList, so they are skipped.
            if(packageList.size()<=0){
                packageBtnrelativeLayout.setVisibility(View.GONE);
                packagesLinearlayout_.setVisibility(View.GONE);
                subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.grey));
                subscriptionView.setVisibility(View.VISIBLE);
                packagesView_.setVisibility(View.GONE);
                packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }

            vodPackageDao.close();


            // The price list is built on bundleList, so the tap handler below can index it
            // directly.
            durationPriceAdapter=new DurationPriceAdapter(VideoPlayerEXOWatchSeries.this, bundleList, autoplay);
            mainList.setAdapter(durationPriceAdapter);

            // channelList was cleared above and now mirrors packageList. listView positions map
            // straight into it.
            channelList.addAll(packageList);

            if(purchasable) {
                packageListVodAdapter=new PackageListAdapter(VideoPlayerEXOWatchSeries.this,channelList,purchasable);
                listView.setAdapter(packageListVodAdapter);

            }
            else{
                // Packages of this content type already exist, so the dialog closes at once and
                // the player opens. finishAfterLoad is a one-shot flag: when it is set, it is
                // cleared and the method returns before any purchase flow or listener setup.
                // Otherwise purchasePackage runs when activePackages is non-empty and
                // showPurchasedPlanDialog runs when it is empty. After that, the listener setup
                // below still runs on the dismissed dialog.
                creditDialog.dismiss();
                openVideoPlayer();
                if(finishAfterLoad){

                    finishAfterLoad=false;
                    return;

                }
                if(activePackages.size()>0) {
                    purchasePackage();

                }else {
                    showPurchasedPlanDialog();
                }
            }
            // The active tab's button is kept disabled and the other one enabled. The subscription
            // tab starts as the active one.
            subscriptionButton.setEnabled(false);

            subscriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageButton.setEnabled(true);
                    subscriptionButton.setEnabled(false);
                    subscriptionLinearlayout_.setVisibility(View.VISIBLE);
                    packagesLinearlayout_.setVisibility(View.GONE);
                    subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));
                    packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.grey));
                    subscriptionView.setVisibility(View.GONE);
                    packagesView_.setVisibility(View.VISIBLE);
                    packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));

                    durationPriceAdapter.notifyDataSetChanged();


                }
            });

            // A listener attached here runs after this method returns when the user taps it. The
            // outer try/catch covers it only for the performClick calls made inside this method. A
            // parse failure from a real tap is thrown on the UI thread and is not caught here.
            packageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageButton.setEnabled(false);
                    subscriptionButton.setEnabled(true);
                    // Index 0 exists because the packages tab is hidden when channelList is empty,
                    // and code clicks it only when the list has entries. An id that is not a plain
                    // integer makes parseInt throw.
                    selectedPackage = channelList.get(0);
                    for(int i=0;i<channelList.size();i++) {
                        channelList.get(i).selected = false;
                        String id=channelList.get(i).packageId;
                        if(id.equals(channelList.get(0).packageId)){
                            channelList.get(i).selected=true;
                            selectedPackageId=Integer.parseInt(id);
                        }
                    }

                    // The whole channelList is appended on every selection, so after several taps
                    // selectedPackages holds repeated entries.
                    selectedPackages.addAll(channelList);
                    packageListVodAdapter=new PackageListAdapter(VideoPlayerEXOWatchSeries.this,channelList,purchasable);
                    listView.setAdapter(packageListVodAdapter);
                    VodPackageTypeDao packageTypeDao=new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

                    packageTypeDao.open();
                    clipList.clear();

                    // The types are read for the selected package alone, without a user filter,
                    // and feed the grid.
                    clipList= packageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
                    packageTypeDao.close();
                    clipListAdapter=new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
                    gridView.setAdapter(clipListAdapter);

                    packageUnclickedLinearlayout.setVisibility(View.GONE);
                    packageSelectedLinearlayout.setVisibility(View.VISIBLE);
                    // duration holds hours as text. Dividing by 24 gives days: the integer part is
                    // the day count, and the fraction times 24 is the remaining hours. For
                    // example, "36" gives 1.5, shown as 1 day and 12 hours. "12" gives 0.5, shown
                    // as 12 hours. "48" gives 2 days with no hours part. "0" means permanent
                    // access.
                    float mins=Float.parseFloat(selectedPackage.duration)/24;
                    int hours_=(int) mins;
                    String dayyy=String.valueOf(hours_);
                    float val2=(mins-hours_)*24;
                    // "%.0f" rounds to the nearest whole hour, which also absorbs float error, so
                    // 11.999 becomes 12. String.format without a Locale formats digits in the
                    // device's default locale.
                    String hours=String.format("%.0f",val2);

                    if(mins==0){
                        validFor.setText(getResources().getString(R.string.permanent_access));

                    }

                    else if(mins<1){

                        String str = getResources().getString(R.string.valid_for)+" ";
                        String str2 = " "+getResources().getString(R.string.hours);
                        SpannableString spannable = new SpannableString(str + hours + str2 );
                        spannable.setSpan(new RelativeSizeSpan(1.25f), str.length(), str.length() + hours.length(), 0);

                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                        validFor.setText(spannable);
                    }

                    else if(mins>=1){
                        if(val2>0){
                            String strr = getResources().getString(R.string.valid_for) + " ";
                            String strr2 = " "+ getResources().getString(R.string.days) + " ";
                            String strr3 = " "+ getResources().getString(R.string.hours);
                            SpannableString spannable_ = new SpannableString(strr + dayyy + strr2 + hours + strr3);
                            spannable_.setSpan(new RelativeSizeSpan(1.25f), strr.length(), strr.length() + dayyy.length(), 0);
                            spannable_.setSpan(new RelativeSizeSpan(1.25f), strr.length() + dayyy.length() + strr2.length(), strr.length() + dayyy.length() + strr2.length() + hours.length(), 0);

                            spannable_.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);

                            validFor.setText(spannable_);

                        }
                        else{

                            String strr_ = getResources().getString(R.string.valid_for) +" ";
                            String strrs_ = " "+getResources().getString(R.string.days);
                            SpannableString spannable2_ = new SpannableString(strr_ + dayyy + strrs_);
                            spannable2_.setSpan(new RelativeSizeSpan(1.25f), strr_.length(), strr_.length() + dayyy.length(), 0);

                            spannable2_.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);
                            validFor.setText(spannable2_);
                        }

                    }
                    String str0 = getResources().getString(R.string.buy) + " " +"\n";
                    String amount = selectedPackage.price;
                    String currency = " " + getResources().getString(R.string.currency);
                    SpannableString spannable20 = new SpannableString(str0 + amount + currency);

                    // The size span covers exactly the price, which starts right after the "buy"
                    // line. Its end is the start plus amount.length().
                    spannable20.setSpan(new RelativeSizeSpan(1.5f), str0.length(), str0.length() + amount.length(), 0);

                    spannable20.setSpan(new ForegroundColorSpan(Color.WHITE), 0, amount.length(), 0);
                    buy.setText(spannable20);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            creditDialog.dismiss();

                            // When AppConfig.SETTING_ONE is "1", a confirmation step asks for the
                            // payment mode and renewal. Any other value buys at once with only id,
                            // price and duration, and sends no is_renew or payment_mode.
                            if (AppConfig.SETTING_ONE.equals("1")) {
                                final SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                                // The stored language is applied before inflating, so the
                                // confirmation's strings use it.
                                setAppLocale(sharedPreferences.getString(AppConfig.LANGUAGES_KEY, ""));
                                AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                View customView_confirm = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                confirmationDialogBuilder.setView(customView_confirm);
                                final AlertDialog confirmationDialog = confirmationDialogBuilder.create();
                                confirmationDialog.setCanceledOnTouchOutside(true);
                                confirmationDialog.show();

                                TextView confirmationDescription = (TextView) customView_confirm.findViewById(R.id.icon_type_description);
                                TextView confirmationName = (TextView) customView_confirm.findViewById(R.id.name);
                                confirmationDescription.setText(getResources().getString(R.string.ServiceName)+" "+selectedPackage.label+".");
                                confirmationName.setText(R.string.Question1);


                                TextView currbalance = (TextView) customView_confirm.findViewById(R.id.titlee);
                                TextView currbalancetext = (TextView) customView_confirm.findViewById(R.id.titleee);
                                TextView bal = (TextView) customView_confirm.findViewById(R.id.titleeee);
                                TextView duration = (TextView) customView_confirm.findViewById(R.id.duration);
                                TextView access=(TextView) customView_confirm.findViewById(R.id.access_once);
                                access.setText(getResources().getString(R.string.access_once));
                                TextView balance = (TextView) customView_confirm.findViewById(R.id.balance);
                                TextView warning = (TextView) customView_confirm.findViewById(R.id.warning);
                                RelativeLayout paymentOptionsLayout = (RelativeLayout) customView_confirm.findViewById(R.id.charging_option_relativelayout);
                                paymentOptionsLayout.setVisibility(View.GONE);

                                final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.airtime_checkbox);
                                final AppCompatCheckBox mobileMoneyCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.mobilemoney_checkbox);
                                final String mobileMoneyFlag = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                // The default mode is airtime "0". The checked box is disabled and
                                // the other one enabled.
                                airtimeCheckBox.setChecked(true);
                                mobileMoneyCheckBox.setChecked(false);

                                paymentMode = "0";
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckBox.setEnabled(true);

                                if (mobileMoneyFlag.equals("1")) {
                                    paymentOptionsLayout.setVisibility(View.VISIBLE);
                                    mobileMoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                                } else {
                                    paymentOptionsLayout.setVisibility(View.GONE);
                                }

                                // The two boxes act as one radio pair, and the checked box is
                                // disabled so a tap cannot clear it. Calling setChecked on the
                                // other box runs that box's listener again with isChecked false.
                                // Its first two lines flip the enabled states, and its last branch
                                // flips them back when that box is not the current mode. After a
                                // switch, the newly checked box is disabled and the other one is
                                // enabled.
                                airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(false);
                                        mobileMoneyCheckBox.setEnabled(true);
                                        // If a box is cleared while paymentMode still names it, it
                                        // is checked again, so the pair never ends up with neither
                                        // box checked.
                                        if (isChecked) {
                                            paymentMode = "0";
                                            mobileMoneyCheckBox.setChecked(false);
                                            airtimeCheckBox.setChecked(true);
                                        } else if (paymentMode.equals("0")) {
                                            airtimeCheckBox.setChecked(true);
                                        } else {
                                            airtimeCheckBox.setEnabled(true);
                                            mobileMoneyCheckBox.setEnabled(false);
                                        }
                                    }
                                });

                                // This mirrors the airtime listener with "1" as its mode. A tap
                                // here sets paymentMode to "1" and clears airtime through the
                                // airtime listener, leaving mobile money checked and disabled.
                                mobileMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        airtimeCheckBox.setEnabled(true);
                                        mobileMoneyCheckBox.setEnabled(false);
                                        if (isChecked) {
                                            paymentMode = "1";
                                            airtimeCheckBox.setChecked(false);
                                            mobileMoneyCheckBox.setChecked(true);
                                        } else if (paymentMode.equals("1")) {
                                            mobileMoneyCheckBox.setChecked(true);
                                        } else {
                                            airtimeCheckBox.setEnabled(false);
                                            mobileMoneyCheckBox.setEnabled(true);
                                        }
                                    }
                                });


                                final RelativeLayout autoRenewLayout = (RelativeLayout) customView_confirm.findViewById(R.id.autorenew_linearlayout);
                                final TextView autoRenewLabel = (TextView) customView_confirm.findViewById(R.id.autorenew_label);
                                final SwitchCompat autoRenewSwitch = (SwitchCompat) customView_confirm.findViewById(R.id.switch1);

                                autoRenewLayout.setVisibility(View.VISIBLE);
                                autoRenewSwitch.setChecked(true);

                                // For a non-renewable package the switch is hidden and forced off,
                                // so confirming sends is_renew as "0".
                                if (selectedPackage.oneTime.equals("1")) {
                                    autoRenewSwitch.setVisibility(View.GONE);
                                    autoRenewSwitch.setChecked(false);
                                    autoRenewLabel.setText(getResources()
                                            .getString(R.string.not_renewed));
                                }

                                if (AppConfig.STATUS_ON.equals("1")) {
                                    balance.setVisibility(View.GONE);
                                } else {
                                    balance.setVisibility(View.VISIBLE);
                                }


                                final Button cancel = (Button) customView_confirm.findViewById(R.id.cancel);
                                final Button confirmd = (Button) customView_confirm.findViewById(R.id.confirmed);

                                final Button recharge = (Button) customView_confirm.findViewById(R.id.recharge);
                                recharge.setVisibility(View.GONE);

                                float mins_ = Float.parseFloat(selectedPackage.duration) / 24;
                                int hours_2 = (int) mins_;
                                String dayy = String.valueOf(hours_2);
                                BigDecimal newValue_ = new BigDecimal(mins_);
                                float val_2 = mins_ - hours_2;
                                float val2_ = val_2 * 24;
                                String hours = String.format("%.0f", val2_);

                                currbalance.setText(getResources().getString(R.string.userbalance) + " ");
                                currbalancetext.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));
                                bal.setText(" " + getResources().getString(R.string.one_time_access));
                                bal.setVisibility(View.GONE);
                                // A zero duration means access with no time limit, so the validity
                                // line is hidden and the access-once label is shown. Any other
                                // duration hides that label just below.
                                if (mins_ == 0) {
                                    duration.setVisibility(View.GONE);
                                    access.setVisibility(View.VISIBLE);
                                } else if (mins_ < 1) {

                                    duration.setText(getResources().getString(R.string.validity) + " " + hours + " " + getResources().getString(R.string.hours));


                                } else if (mins_ >= 1) {
                                    if (val2_ > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days) + " " + hours + " " + getResources().getString(R.string.hours));
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days));
                                    }
                                }
                                if(mins_!= 0){
                                    access.setVisibility(View.GONE);
                                }


                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmationDialog.dismiss();
                                    }
                                });
                                confirmd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmationDialog.dismiss();
                                        String autoReniuval;
                                        // is_renew is "1" or "0" following the switch. A hidden
                                        // switch is always off at this point.
                                        if (autoRenewSwitch.isChecked()) {

                                            autoReniuval = "1";
                                        } else {

                                            autoReniuval = "0";
                                        }

                                        // paymentMode is a field shared by every confirmation
                                        // dialog, so it is rebuilt from the mobile money box at
                                        // confirm time. The value sent therefore matches what is
                                        // on screen.
                                        if(mobileMoneyCheckBox.isChecked()){
                                            paymentMode="1";
                                        }else  {
                                            paymentMode="0";
                                        }

                                        MakeServicePurchaseCall makeServicePurchaseCall;
                                        makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                        // Each argument is a key/value pair of strings for the
                                        // server call. The activity is passed twice to the
                                        // constructor and implements the callback interfaces.
                                        makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"is_renew", autoReniuval},new String[]{"payment_mode", paymentMode});

                                    }
                                });


                            } else {
                                MakeServicePurchaseCall makeServicePurchaseCall;
                                makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                // This is the same call without the confirmation step, so no
                                // is_renew or payment_mode is sent.
                                makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration});
                            }
                        }
                    });


                    packageUnclickedLinearlayout.setVisibility(View.GONE);
                    packageSelectedLinearlayout.setVisibility(View.VISIBLE);

                    subscriptionLinearlayout_.setVisibility(View.GONE);
                    packagesLinearlayout_.setVisibility(View.VISIBLE);
                    subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                    packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.white));
                    packagesView_.setVisibility(View.GONE);
                    subscriptionView.setVisibility(View.VISIBLE);

                    subscriptionView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));

                }

            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    selectedPackage = channelList.get(i);
                    if(selectedPackage.isPurchased.equals("1")){
                        // already owned package: watch the video from it
                        packageUserId=selectedPackage.packageUserId;
                        // A package marked purchased "1" is not bought again. The video is
                        // requested against its userPackageId, together with the current videoId
                        // and contextId. packageUserId keeps that same user package id.
                        WatchVodFromPackageCall watchVodFromPackageCall;
                        watchVodFromPackageCall = new WatchVodFromPackageCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                        watchVodFromPackageCall.execute(new String[]{"pkg_usr_id_fk", selectedPackage.packageUserId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"video_id", videoId}, new String[]{"service_id", contextId});
                    }else {
                        // Only the tapped package is marked selected, and the detail view is
                        // rebuilt the same way the packages button does it for the first package.
                        // notifyDataSetChanged needs packageListVodAdapter to be set on listView
                        // already, which the purchasable branch and the packages button both do.
                        String id = channelList.get(i).packageId;
                        for (int k = 0; k < channelList.size(); k++) {
                            channelList.get(k).selected = false;
                            String id_ = channelList.get(k).packageId;
                            if (id_.equals(id)) {
                                channelList.get(k).selected = true;
                                selectedPackageId=Integer.parseInt(id_);
                            }
                        }

                        selectedPackages.addAll(channelList);
                        packageListVodAdapter.notifyDataSetChanged();


                        VodPackageTypeDao packageTypeDao=new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

                        packageTypeDao.open();
                        clipList.clear();
                        clipList= packageTypeDao.getTypesByPackageIdWithoutUser(selectedPackage.packageId);
                        packageTypeDao.close();
                        clipListAdapter=new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
                        gridView.setAdapter(clipListAdapter);



                        packageUnclickedLinearlayout.setVisibility(View.GONE);
                        packageSelectedLinearlayout.setVisibility(View.VISIBLE);
                        float mins = Float.parseFloat(selectedPackage.duration) / 24;
                        int hours_ = (int) mins;
                        String dayyy = String.valueOf(hours_);
                        float val2 = (mins - hours_) * 24;
                        String hours = String.format("%.0f", val2);
                        if (mins == 0) {
                            validFor.setText(getResources().getString(R.string.permanent_access));

                        } else if (mins < 1) {
                            String strrs = getResources().getString(R.string.valid_for) + " ";
                            String strrs2 = " " + getResources().getString(R.string.hours);
                            SpannableString spannable2 = new SpannableString(strrs + hours + strrs2);
                            spannable2.setSpan(new RelativeSizeSpan(1.25f), strrs.length(), strrs.length() + hours.length(), 0);

                            spannable2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                            validFor.setText(spannable2);

                        } else if (mins >= 1) {
                            if (val2 > 0) {
                                String strr = getResources().getString(R.string.valid_for) + " ";
                                String strr2 = " " + getResources().getString(R.string.days) + " ";
                                String strr3 = " " + getResources().getString(R.string.hours);
                                SpannableString spannable = new SpannableString(strr + dayyy + strr2 + hours + strr3);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), strr.length(), strr.length() + dayyy.length(), 0);
                                spannable.setSpan(new RelativeSizeSpan(1.25f), strr.length() + dayyy.length() + strr2.length(), strr.length() + dayyy.length() + strr2.length() + hours.length(), 0);

                                spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);
                                validFor.setText(spannable);
                            } else {
                                String strr_ = getResources().getString(R.string.valid_for) + " ";
                                String strrs_ = " " + getResources().getString(R.string.days);
                                SpannableString spannable2_ = new SpannableString(strr_ + dayyy + strrs_);
                                spannable2_.setSpan(new RelativeSizeSpan(1.25f), strr_.length(), strr_.length() + dayyy.length(), 0);

                                spannable2_.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dayyy.length(), 0);
                                validFor.setText(spannable2_);
                            }

                        }
                        String str0 = getResources().getString(R.string.buy) + " " + "\n";
                        String amount = selectedPackage.price;
                        String currency = " " + getResources().getString(R.string.currency);
                        SpannableString spannable20 = new SpannableString(str0 + amount + currency);

                        spannable20.setSpan(new RelativeSizeSpan(1.5f), str0.length(), str0.length() + amount.length(), 0);
                        spannable20.setSpan(new ForegroundColorSpan(Color.WHITE), 0, amount.length(), 0);
                        buy.setText(spannable20);
                        buy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                creditDialog.dismiss();

                                if (AppConfig.SETTING_ONE.equals("1")) {
                                    final SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                                    setAppLocale(sharedPreferences.getString(AppConfig.LANGUAGES_KEY, ""));
                                    AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                                    View customView_confirm = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                                    confirmationDialogBuilder.setView(customView_confirm);
                                    final AlertDialog confirmationDialog = confirmationDialogBuilder.create();
                                    confirmationDialog.setCanceledOnTouchOutside(true);
                                    confirmationDialog.show();

                                    TextView confirmationDescription = (TextView) customView_confirm.findViewById(R.id.icon_type_description);
                                    TextView confirmationName = (TextView) customView_confirm.findViewById(R.id.name);
                                    confirmationDescription.setText(getResources().getString(R.string.ServiceName)+" "+selectedPackage.label+".");
                                    confirmationName.setText(R.string.Question1);


                                    TextView currbalance = (TextView) customView_confirm.findViewById(R.id.titlee);
                                    TextView currbalancetext = (TextView) customView_confirm.findViewById(R.id.titleee);
                                    TextView bal = (TextView) customView_confirm.findViewById(R.id.titleeee);
                                    TextView duration = (TextView) customView_confirm.findViewById(R.id.duration);
                                    TextView access=(TextView) customView_confirm.findViewById(R.id.access_once);
                                    access.setText(getResources().getString(R.string.access_once));
                                    TextView balance = (TextView) customView_confirm.findViewById(R.id.balance);
                                    TextView warning = (TextView) customView_confirm.findViewById(R.id.warning);
                                    RelativeLayout paymentOptionsLayout = (RelativeLayout) customView_confirm.findViewById(R.id.charging_option_relativelayout);
                                    paymentOptionsLayout.setVisibility(View.GONE);
                                    final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.airtime_checkbox);
                                    final AppCompatCheckBox mobileMoneyCheckBox = (AppCompatCheckBox) customView_confirm.findViewById(R.id.mobilemoney_checkbox);
                                    final String mobileMoneyFlag = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                                    airtimeCheckBox.setChecked(true);
                                    mobileMoneyCheckBox.setChecked(false);
                                    paymentMode = "0";
                                    airtimeCheckBox.setEnabled(false);
                                    mobileMoneyCheckBox.setEnabled(true);

                                    if (mobileMoneyFlag.equals("1")) {
                                        paymentOptionsLayout.setVisibility(View.VISIBLE);
                                        mobileMoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                                    } else {
                                        paymentOptionsLayout.setVisibility(View.GONE);
                                    }

                                    airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(false);
                                            mobileMoneyCheckBox.setEnabled(true);
                                            if (isChecked) {
                                                paymentMode = "0";
                                                mobileMoneyCheckBox.setChecked(false);
                                                airtimeCheckBox.setChecked(true);
                                            } else if (paymentMode.equals("0")) {
                                                airtimeCheckBox.setChecked(true);
                                            } else {
                                                airtimeCheckBox.setEnabled(true);
                                                mobileMoneyCheckBox.setEnabled(false);
                                            }
                                        }
                                    });

                                    mobileMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            airtimeCheckBox.setEnabled(true);
                                            mobileMoneyCheckBox.setEnabled(false);
                                            if (isChecked) {
                                                paymentMode = "1";
                                                airtimeCheckBox.setChecked(false);
                                                mobileMoneyCheckBox.setChecked(true);
                                            } else if (paymentMode.equals("1")) {
                                                mobileMoneyCheckBox.setChecked(true);
                                            } else {
                                                airtimeCheckBox.setEnabled(false);
                                                mobileMoneyCheckBox.setEnabled(true);
                                            }
                                        }
                                    });


                                    final RelativeLayout autoRenewLayout = (RelativeLayout) customView_confirm.findViewById(R.id.autorenew_linearlayout);
                                    final TextView autoRenewLabel = (TextView) customView_confirm.findViewById(R.id.autorenew_label);
                                    final SwitchCompat autoRenewSwitch = (SwitchCompat) customView_confirm.findViewById(R.id.switch1);

                                    autoRenewLayout.setVisibility(View.VISIBLE);
                                    autoRenewSwitch.setChecked(true);
                                    if (selectedPackage.oneTime.equals("1")) {
                                        autoRenewSwitch.setVisibility(View.GONE);
                                        autoRenewSwitch.setChecked(false);
                                        autoRenewLabel.setText(getResources()
                                                .getString(R.string.not_renewed));
                                    }

                                    if (AppConfig.STATUS_ON.equals("1")) {
                                        balance.setVisibility(View.GONE);
                                    } else {
                                        balance.setVisibility(View.VISIBLE);
                                    }


                                    final Button cancel = (Button) customView_confirm.findViewById(R.id.cancel);
                                    final Button confirmd = (Button) customView_confirm.findViewById(R.id.confirmed);

                                    final Button recharge = (Button) customView_confirm.findViewById(R.id.recharge);
                                    recharge.setVisibility(View.GONE);

                                    float mins_ = Float.parseFloat(selectedPackage.duration) / 24;
                                    int hours_2 = (int) mins_;
                                    String dayy = String.valueOf(hours_2);
                                    BigDecimal newValue_ = new BigDecimal(mins_);
                                    float val_2 = mins_ - hours_2;
                                    float val2_ = val_2 * 24;
                                    String hours = String.format("%.0f", val2_);

                                    currbalance.setText(getResources().getString(R.string.userbalance) + " ");
                                    currbalancetext.setText(selectedPackage.price + " " + getResources().getString(R.string.currency));
                                    bal.setText(" " + getResources().getString(R.string.one_time_access));
                                    bal.setVisibility(View.GONE);
                                    if (mins_ == 0) {
                                        duration.setVisibility(View.GONE);
                                        access.setVisibility(View.VISIBLE);
                                    } else if (mins_ < 1) {

                                        duration.setText(getResources().getString(R.string.validity) + " " + hours + " " + getResources().getString(R.string.hours));


                                    } else if (mins_ >= 1) {
                                        if (val2_ > 0) {
                                            duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days) + " " + hours + " " + getResources().getString(R.string.hours));
                                        } else {
                                            duration.setText(getResources().getString(R.string.validity) + " " + dayy + " " + getResources().getString(R.string.days));
                                        }
                                    }
                                    if(mins_!= 0){
                                        access.setVisibility(View.GONE);
                                    }


                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmationDialog.dismiss();
                                        }
                                    });
                                    confirmd.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            confirmationDialog.dismiss();
                                            String autoReniuval;
                                            if (autoRenewSwitch.isChecked()) {

                                                autoReniuval = "1";
                                            } else {

                                                autoReniuval = "0";
                                            }
                                            if(mobileMoneyCheckBox.isChecked()){
                                                paymentMode="1";
                                            }else  {
                                                paymentMode="0";
                                            }

                                            MakeServicePurchaseCall makeServicePurchaseCall;
                                            makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                            makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration}, new String[]{"is_renew", autoReniuval},new String[]{"payment_mode", paymentMode});

                                        }
                                    });


                                } else {
                                    MakeServicePurchaseCall makeServicePurchaseCall;
                                    makeServicePurchaseCall = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                    makeServicePurchaseCall.execute(new String[]{"pkg_id", selectedPackage.packageId}, new String[]{"pkg_price", selectedPackage.price}, new String[]{"pkg_duration", selectedPackage.duration});
                                }
                            }
                        });

                    }

                }
            });
            // With no subscription prices but some packages, the packages tab opens directly. The
            // subscription button stays visible only when bundles exist, because without prices
            // that tab holds just the bundle gallery.
            if(bundleList.size()==0 && channelList.size()>0) {
                if (audioTracks.size() > 0) {
                    subscriptionBtnrelativeLayout.setVisibility(View.VISIBLE);
                    subscriptionButton.setVisibility(View.VISIBLE);
                } else {
                    subscriptionBtnrelativeLayout.setVisibility(View.GONE);
                    subscriptionButton.setVisibility(View.GONE);
                }

                packageButton.setEnabled(false);
                subscriptionButton.setEnabled(true);
                // performClick runs the listener even though the button was just disabled, so the
                // packages tab is filled here. The listener sets the same enabled states that were
                // set just before it.
                packageButton.performClick();
                packageUnclickedLinearlayout.setVisibility(View.GONE);
                packageSelectedLinearlayout.setVisibility(View.VISIBLE);

                subscriptionLinearlayout_.setVisibility(View.GONE);
                packagesLinearlayout_.setVisibility(View.VISIBLE);

                subscriptionButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.grey));
                packageButton.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,  R.color.white));
                subscriptionView.setVisibility(View.GONE);
                subscriptionView.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.white));

                packagesView_.setVisibility(View.VISIBLE);
                packagesView_.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this, R.color.background_primary));
            }

            mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("InflateParams")
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    creditDialog.dismiss();

                    // Row i maps straight into bundleList because DurationPriceAdapter was built
                    // on that list.
                    currentSubscription = bundleList.get(i);
                    if (AppConfig.SETTING_ONE.equals("1")) {
                        SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                        setAppLocale(sharedPreferences.getString(AppConfig.LANGUAGES_KEY, ""));
                        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                        View customView_ = getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                        confirmationDialogBuilder.setView(customView_);
                        // The dialog is kept in the audioDialog field, unlike the package
                        // confirmations, which use a local. The cancel and confirm handlers
                        // dismiss it through that field.
                        audioDialog = confirmationDialogBuilder.create();
                        audioDialog.setCanceledOnTouchOutside(true);
                        audioDialog.show();

                        TextView confirmationDescription = (TextView) customView_.findViewById(R.id.icon_type_description);
                        TextView confirmationName = (TextView) customView_.findViewById(R.id.name);
                        confirmationDescription.setText(getResources().getString(R.string.ServiceName) +" "+ contentInfo.name+".");
                        confirmationName.setText(R.string.Question1);


                        TextView currbalance = (TextView) customView_.findViewById(R.id.titlee);
                        TextView currbalancetext = (TextView) customView_.findViewById(R.id.titleee);
                        TextView bal = (TextView) customView_.findViewById(R.id.titleeee);
                        TextView duration = (TextView) customView_.findViewById(R.id.duration);
                        TextView access=(TextView) customView_.findViewById(R.id.access_once);
                        access.setText(getResources().getString(R.string.access_once));
                        TextView balance = (TextView) customView_.findViewById(R.id.balance);
                        TextView warning = (TextView) customView_.findViewById(R.id.warning);
                        RelativeLayout paymentOptionsLayout = (RelativeLayout) customView_.findViewById(R.id.charging_option_relativelayout);
                        paymentOptionsLayout.setVisibility(View.GONE);
                        final AppCompatCheckBox airtimeCheckBox = (AppCompatCheckBox) customView_.findViewById(R.id.airtime_checkbox);
                        final AppCompatCheckBox mobileMoneyCheckBox = (AppCompatCheckBox) customView_.findViewById(R.id.mobilemoney_checkbox);
                        String mobileMoneyFlag = sharedPreferences.getString(AppConfig.MOBILE_MONEY_KEY, "");
                        airtimeCheckBox.setChecked(true);
                        mobileMoneyCheckBox.setChecked(false);
                        paymentMode = "0";
                        airtimeCheckBox.setEnabled(false);
                        mobileMoneyCheckBox.setEnabled(true);

                        if (mobileMoneyFlag.equals("1")) {
                            paymentOptionsLayout.setVisibility(View.VISIBLE);
                            mobileMoneyCheckBox.setText(getResources().getString(R.string.frommobilemony));
                        } else {
                            paymentOptionsLayout.setVisibility(View.GONE);
                        }

                        airtimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(false);
                                mobileMoneyCheckBox.setEnabled(true);
                                if (isChecked) {
                                    paymentMode = "0";
                                    mobileMoneyCheckBox.setChecked(false);
                                    airtimeCheckBox.setChecked(true);
                                } else if (paymentMode.equals("0")) {
                                    airtimeCheckBox.setChecked(true);
                                } else {
                                    airtimeCheckBox.setEnabled(true);
                                    mobileMoneyCheckBox.setEnabled(false);
                                }
                            }
                        });

                        mobileMoneyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                airtimeCheckBox.setEnabled(true);
                                mobileMoneyCheckBox.setEnabled(false);
                                if (isChecked) {
                                    paymentMode = "1";
                                    airtimeCheckBox.setChecked(false);
                                    mobileMoneyCheckBox.setChecked(true);
                                } else if (paymentMode.equals("1")) {
                                    mobileMoneyCheckBox.setChecked(true);
                                } else {
                                    airtimeCheckBox.setEnabled(false);
                                    mobileMoneyCheckBox.setEnabled(true);
                                }
                            }
                        });


                        final RelativeLayout autoRenewLayout = (RelativeLayout) customView_.findViewById(R.id.autorenew_linearlayout);
                        final TextView autoRenewLabel = (TextView) customView_.findViewById(R.id.autorenew_label);
                        final SwitchCompat autoRenewSwitch = (SwitchCompat) customView_.findViewById(R.id.switch1);

                        autoRenewLayout.setVisibility(View.VISIBLE);
                        autoRenewSwitch.setChecked(true);
                        if (currentSubscription.oneTime.equals("1")) {
                            autoRenewSwitch.setVisibility(View.GONE);
                            autoRenewSwitch.setChecked(false);
                            autoRenewLabel.setText(getResources()
                                    .getString(R.string.not_renewed));
                        }

                        if (AppConfig.STATUS_ON.equals("1")) {
                            balance.setVisibility(View.GONE);
                        } else {
                            balance.setVisibility(View.VISIBLE);
                        }


                        final Button cancel = (Button) customView_.findViewById(R.id.cancel);
                        final Button confirmd = (Button) customView_.findViewById(R.id.confirmed);

                        final Button recharge = (Button) customView_.findViewById(R.id.recharge);
                        recharge.setVisibility(View.GONE);

                        // This is the same hours-to-days split as for packages, applied to the
                        // selected subscription row's duration.
                        float mins_ = Float.parseFloat(currentSubscription.duration) / 24;
                        BigDecimal newValue_ = new BigDecimal(mins_);
                        String dayyy = String.format("%.0f", mins_);
                        float val_2 = mins_ - (int) mins_;
                        float val2_ = val_2 * 24;
                        String hours = String.format("%.0f", val2_);

                        currbalance.setText(getResources().getString(R.string.userbalance) + " ");
                        currbalancetext.setText(currentSubscription.balance + " " + getResources().getString(R.string.currency));
                        bal.setText(" " + getResources().getString(R.string.one_time_access));
                        bal.setVisibility(View.GONE);
                        // A zero duration hides the validity line.
                        if (mins_ == 0) {
                            duration.setVisibility(View.GONE);
                        } else if (mins_ < 1) {

                            duration.setText(getResources().getString(R.string.validity) + " " + hours + " " + getResources().getString(R.string.hours));


                        } else if (mins_ >= 1) {
                            if (val2_ > 0) {
                                duration.setText(getResources().getString(R.string.validity) + " " + dayyy + " " + getResources().getString(R.string.days) + " " + hours + " " + getResources().getString(R.string.hours));
                            } else {
                                duration.setText(getResources().getString(R.string.validity) + " " + dayyy + " " + getResources().getString(R.string.days));
                            }
                        }
                        // Subscriptions never show the access-once label, whatever the duration.
                        access.setVisibility(View.GONE);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                audioDialog.dismiss();
                            }
                        });
                        confirmd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                audioDialog.dismiss();
                                String autoReniuval;
                                if (autoRenewSwitch.isChecked()) {

                                    autoReniuval = "1";
                                } else {

                                    autoReniuval = "0";
                                }
                                if(mobileMoneyCheckBox.isChecked()){
                                    paymentMode="1";
                                }else  {
                                    paymentMode="0";
                                }
                                ServicePurchaseTask servicePurchaseTask;
                                servicePurchaseTask = new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                                // A subscription goes through ServicePurchaseTask, keyed by
                                // service_id. The price is sent as balance, along with the row's
                                // disconnectTime. Packages use MakeServicePurchaseCall keyed by
                                // pkg_id instead.
                                servicePurchaseTask.execute(new String[]{"service_id", contextId}, new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.balance}, new String[]{"disconnect_time", currentSubscription.disconnectTime}, new String[]{"is_renew", autoReniuval},new String[]{"payment_mode", paymentMode});
                            }
                        });


                    } else {

                        // Without the confirmation step, no is_renew or payment_mode is sent.
                        ServicePurchaseTask servicePurchaseTask;
                        servicePurchaseTask = new ServicePurchaseTask(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
                        servicePurchaseTask.execute(new String[]{"service_id", contextId}, new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.balance}, new String[]{"disconnect_time", currentSubscription.disconnectTime});
                    }

                }
            });

            // This chooses the starting tab. When AppConfig.SETTING_THREE is "1", packages open if
            // any are listed. In every other case the subscription tab opens. Both performClick
            // calls run even if the button they target is disabled.
            if (AppConfig.SETTING_THREE.equals("1")) {
                if (channelList.size() > 0) {
                    packageButton.performClick();
                } else {
                    subscriptionButton.performClick();
                }
            } else {
                subscriptionButton.performClick();

            }
        } catch (Exception e){
            // Only the message is logged. Any failure in this method, such as a parse error or a
            // null field, ends it quietly, and the dialog may be left partly filled.
            Log.v("Exception ", ""+e.getMessage());
        }



    }

    LinearLayout controlsLayout;
    ImageView bufferingIcon;
    FrameLayout controlsContainer;
    Button nextButton;
    SharedPreferences sharedPrefs;
    private boolean playerFailed;

    private int retryCount2;
    private long lastPosition;
    private boolean pendingRestart;

    /**
     * Passing the meter makes transfers through this factory count toward bandwidth estimates.
     * null leaves them out.
     */
    private DataSource.Factory getDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }
    private HttpDataSource.Factory getHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((ApplicationClass) getApplication())
                .buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private MediaSource createMediaSource(String mediaUrl) {

        // Only 3 and 2 are handled. Since preparePlayer sets retryLimit to 2 first, sources built
        // there are always HLS. Any other value falls through to a progressive
        // ExtractorMediaSource.
        switch (retryLimit) {
            case 3:
                mediaUri = Uri.parse(mediaUrl);
                return new ExtractorMediaSource(
                        mediaUri,
                        dataSourceFactory,
                        new DefaultExtractorsFactory(),
                        handler,
                        VideoPlayerEXOWatchSeries.this);
            case 2:
                mediaUri = Uri.parse(mediaUrl);
                Log.v("HlsMediaSource", "" + mediaUri);
                return new HlsMediaSource(
                        mediaUri,

                        dataSourceFactory,

                        handler,
                        /* eventListener= */ VideoPlayerEXOWatchSeries.this);


        }
        mediaUri = Uri.parse(mediaUrl);
        return new ExtractorMediaSource(
                mediaUri,
                dataSourceFactory,
                new DefaultExtractorsFactory(),
                handler,
                VideoPlayerEXOWatchSeries.this);
    }


    /**
     * Clears the saved window and position, so the next preparePlayer starts from the source's
     * default position.
     */
    private void resetResumePosition() {
        retryCount2 = -1;
        lastPosition = C.TIME_UNSET;
    }

    private void displayErrorMessage() //playback retry method
    {

        try {

            // Without a network no retry is attempted. The Wi-Fi dialog is shown instead.
            if (!AppUtils.isNetworkConnected(VideoPlayerEXOWatchSeries.this)) {
                AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchSeries.this);
            } else {
                // retryCount caps the rebuilds. Counts 0 and 1 release and re-prepare the player.
                // At 2 the retry stops, and since nothing raises the count past 2, every later
                // error also lands in the final branch.
                if (retryCount <= 2) {

                    // autoRenew blocks re-entry while a retry is in progress. It is cleared again
                    // before the method returns.
                    if (!autoRenew)
                    {
                        autoRenew = true;
                        saveCurrentPosition();
                        Log.v("displayErrorMessage", "1");

                        Log.v("displayErrorMessage", "nbtries : " + retryCount);
                        // Final attempt. Episode playback shows the error dialog. During a preview,
                        // the controls are hidden and their timer is dropped instead.
                        if (retryCount == 2) {
                            Log.v("displayErrorMessage", "nbtries == 2");
                            if (castUrl.equals("")) {
                                showErrorDialog(VideoPlayerEXOWatchSeries.this);
                            } else if (!castUrl.equals("")) {

                                if (hideControlsTimer != null) {
                                    controlsContainer.setVisibility(View.GONE);
                                    lastPositionMs = 0;
                                    hideControlsTimer.cancel();
                                    hideControlsTimer = null;
                                }
                            }
                        } else {


                            Log.v("displayErrorMessage", "nbtries < 2");

                            releasePlayer();

                            // The rebuild is skipped when storage permission has to be requested,
                            // but retryCount is still increased below.
                            if (!checkStoragePermission()) {
                                paused = true;
                                if (castUrl.equals("")) {
                                    // Requires selectedIndex to point into episodes. Its initial
                                    // value of -1 would make get throw, and the catch below would
                                    // swallow that.
                                    preparePlayer(episodes.get(selectedIndex).url);
                                    if (seekPosition > 0) {
                                        player.seekTo(seekPosition);
                                    }
                                } else if (!castUrl.equals("")) {
                                    preparePlayer(castUrl);
                                }

                            }
                            retryCount++;
                            Log.v("displayErrorMessage", "3");
                        }

                        autoRenew = false;

                        // A failed attempt also cancels the channel timer and resets its elapsed
                        // time.
                        if (channelTimer != null) {
                            elapsedTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.v("Exception", e.getMessage());
        }
    }

    /**
     * CaptioningManager exists from API 19, so callers must check the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    /**
     * Only source errors can be behind-live-window. The whole cause chain is checked because the
     * exception may be wrapped.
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

    @TargetApi(23)
    private boolean checkStoragePermission() {
        if (!needsStoragePermission(mediaUri)) {
            return false;
        }
        requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        return true;
    }

    private void preparePlayer(String videoUrl) {

        // Does nothing while a player exists, so callers that want a new source must call
        // releasePlayer first.
        if (player == null) {

            dialogsRestored = false;
            bitrateSet = false;
            backButton.setVisibility(View.VISIBLE);
            retryLimit = 2;
            String userAgent = Util.getUserAgent(this, AppConfig.APP_NAME);
            new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl();
            castHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            player.addListener(this);
            player.setAudioDebugListener(this);
            player.setVideoDebugListener(this);
            player.setMetadataOutput(this);
            new DefaultBandwidthMeter();
            dataSourceFactory =
                    new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);
            MediaSource mediaSource = createMediaSource(videoUrl);
            playerView.setPlayer(player);
            // Carries the play/pause state saved by releasePlayer over to the new player.
            player.setPlayWhenReady(pendingRestart);
            // When permission is being requested, the new player is left unprepared and the
            // controller and timers are not set up.
            if (checkStoragePermission()) {
                return;
            }
            // retryCount2 holds a window index, not a retry count. C.INDEX_UNSET, the value
            // resetResumePosition stores, means there is no saved position.
            boolean haveResumePosition = retryCount2 != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(retryCount2, lastPosition);
            }
            // Reset the position only when there is no saved window and position to resume.
            player.prepare(mediaSource, !haveResumePosition, false);
            playerFailed = false;
            controllerHidden = false;
            playerView.showController();
            isConnectionAvailable(VideoPlayerEXOWatchSeries.this);
            if (castUrl.equals(""))
            {
                controlsLayout.setVisibility(View.VISIBLE);
                bufferingIcon.setVisibility(View.VISIBLE);
            }

            // Hides the controls, buffering icon and player controller 4 seconds after preparing.
            // onTick is empty, so the 1 second interval does no work.
            controlsTimer = new CountDownTimer(4000, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public void onFinish()
                {
                    controllerHidden = true;
                    controlsLayout.setVisibility(View.GONE);
                    playerView.hideController();
                    bufferingIcon.setVisibility(View.GONE);
                }
            }.start();

            sharedPrefs = getSharedPreferences (AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (castUrl.equals(""))
            {
                // The last watched item is stored under one key. It holds the episode name when
                // playing an episode and videoId during a preview.
                editor.putString("lastchannelnameSeries", episodes.get(selectedIndex).videoName);
            }
            else if (!castUrl.equals("")) {editor.putString("lastchannelnameSeries", videoId);}

            // commit writes synchronously on the calling thread.
            editor.commit();
        }

    }


    private void releasePlayer() {
        if (player != null) {
            bookmarkPosition  = 0;
            // Keep the play-when-ready flag so the next preparePlayer resumes in the same state.
            pendingRestart = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
            castHelper = null;
        }
    }

    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        // Below API 23 permissions are granted at install, so nothing is requested.
        return Util.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    private void savePlaybackPosition() {
        retryCount2 = player.getCurrentWindowIndex();
        // Unseekable windows, such as live streams, store C.TIME_UNSET so nothing is resumed.
        // Negative positions are clamped to 0.
        lastPosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }




    void showChannelList()
    {
        bottomBar.setVisibility(View.VISIBLE);
        // setSelection places the row immediately, and smoothScrollToPosition then animates to it.
        channelListView.setSelection(selectedIndex);
        channelListView.smoothScrollToPosition(selectedIndex);
        controlsShown = true;

    }

    Button channelsButton;
    ArrayList<PackageItem> packages = new ArrayList<>();
    private AsyncTask loadTask;
    private String streamUrl;
    boolean loaded = false;
    boolean started = false;
    boolean resumed = false;
    long startTime = 0L;

    PowerManager powerManager;
    ServicePricesAdapter adapter;

    /**
     * Shows the bundle's channels and prices so the user can buy access to keep watching. Without
     * a network connection it only shows the Wi-Fi prompt and builds no dialog.
     */
    public void showContinueWatchingDialog() {
        if (AppUtils.isNetworkConnected(this)) {
            AlertDialog.Builder alertadd = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
            LayoutInflater factory = getLayoutInflater();
            final View view = factory.inflate(R.layout.choose_code_activation, null);
            alertadd.setView(view);
            activationDialog = alertadd.create();
            //set cancel to be false
            activationDialog.setCanceledOnTouchOutside(false);
            activationDialog.show();
            // Cancelling means no purchase: playback is retried and this activity is closed.
            activationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activationDialog.dismiss();
                    releasePlayer(VideoPlayerEXOWatchSeries.this);
                    VideoPlayerEXOWatchSeries.this.finish();

                }
            });

            // The database is closed right after reading; the returned list stays usable for
            // building the gallery below.
            ServicesDao db = new ServicesDao(VideoPlayerEXOWatchSeries.this);
            db.open();
            ArrayList<ServiceInfo> services = db.getServicesOfBundle(bundleId);
            int size = services.size();

            TextView txtViewTitle = (TextView) view.findViewById(R.id.dialogtitle);
            txtViewTitle.setText(getResources().getString(R.string.continue_watching_channel) + " " + size + " " + getResources().getString(R.string.channels));
            db.close();
            TextView view2 = (TextView) view.findViewById(R.id.buyinbundle);
            view2.setVisibility(View.GONE);
            final ListView listview = (ListView) view.findViewById(R.id.priceslist);

            // Getting ScrollView
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalscrollview);
            // Making ScrollView visible
            horizontalScrollView.setVisibility(View.VISIBLE);

            LinearLayout gallery = (LinearLayout) view.findViewById(R.id.gallery);
            //empty the gallery
            gallery.removeAllViewsInLayout();
            // Creating views for ScrollView
            try {
                for (int i = 0; i < services.size(); i++) {
                    View serviceView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);
                    TextView bundleid = (TextView) serviceView.findViewById(R.id.bundleid);
                    bundleid.setText(services.get(i).id);
                    TextView bundlename = (TextView) serviceView.findViewById(R.id.bundlename);
                    bundlename.setText(services.get(i).name);

                    String testtop = services.get(i).name;
                    Log.v("services.get(i).name", "" + services.get(i).name);

                    ImageView bundleButton = (ImageView) serviceView.findViewById(R.id.bundlebutton);
                    MainActivity.imageLoader.displayImage(services.get(i).logo, bundleButton, MainActivity.displayOptions);
                    gallery.addView(serviceView);
                }
            } catch (Exception ex) {
                Log.v("ppppppp Exception", "" + ex.getMessage());
            }

            BundlePriceDao bundleprice = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
            bundleprice.open();
            ArrayList<BundlePrice> channellist = bundleprice.getPricesForBundle(bundleId);
            // The click handler indexes this list with the row position, so it must hold exactly
            // the rows given to the adapter.
            channels.clear();
            channels.addAll(channellist);
            bundleprice.close();
            adapter = new ServicePricesAdapter(VideoPlayerEXOWatchSeries.this, channels, false);
            // Assign adapter to ListView
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    try {
                        // dismiss() does not run the cancel listener, so choosing a price keeps
                        // the activity open.
                        activationDialog.dismiss();
                        pendingItem = channels.get(i);
                        /**Purchase confirmation with a choice between airtime and mobile money*/
                        if (AppConfig.SETTING_ONE.equals("1")) {
                            BundleDao daoBUndle = new BundleDao(VideoPlayerEXOWatchSeries.this);
                            daoBUndle.open();
                            final BundleInfo bundle = daoBUndle.getBundle(bundleId);
                            daoBUndle.close();
                            SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
                            String lang = settings.getString(AppConfig.LANGUAGES_KEY, "");
                            // The stored language is applied before inflating, so the confirmation
                            // text uses it. An unset language is passed as "".
                            setAppLocale(lang);
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                            LayoutInflater factory = getLayoutInflater();
                            final View view = factory.inflate(R.layout.purchase_confirmation, null);
                            alertadd.setView(view);
                            final AlertDialog dialog = alertadd.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                            TextView icon_type_description = (TextView) view.findViewById(R.id.icon_type_description);
                            TextView name = (TextView) view.findViewById(R.id.name);

                            icon_type_description.setText(getResources().getString(R.string.ServiceName) + " " + bundle.name + ".");
                            name.setText(R.string.Question1);
                            TextView titleee = (TextView) view.findViewById(R.id.titlee);
                            TextView titleee2 = (TextView) view.findViewById(R.id.titleee);
                            TextView titleee3 = (TextView) view.findViewById(R.id.titleeee);
                            TextView duration = (TextView) view.findViewById(R.id.duration);
                            TextView access_once = (TextView) view.findViewById(R.id.access_once);
                                        /**show once for one time access*/
                            access_once.setText(getResources().getString(R.string.access_once));
                            TextView balance = (TextView) view.findViewById(R.id.balance);

                            final TextView toastMessage = (TextView) view.findViewById(R.id.warning);
                            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.charging_option_relativelayout);
                            relativeLayout.setVisibility(View.GONE);
                            final AppCompatCheckBox airtimebox = (AppCompatCheckBox) view.findViewById(R.id.airtime_checkbox);
                            final AppCompatCheckBox mobilemoneybox = (AppCompatCheckBox) view.findViewById(R.id.mobilemoney_checkbox);
                            String mobile_money_status = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                            //set both default states to payment by airtime instead of mobile money
                            airtimebox.setChecked(true);
                            mobilemoneybox.setChecked(false);
                            // Airtime ("0") is the default. The boxes are set before their
                            // listeners are attached, so these calls fire no callbacks.
                            paymentMode = "0";

                            //set initial states to payment by airtime
                            airtimebox.setEnabled(false);
                            mobilemoneybox.setEnabled(true);

                            /**Show the relative layout if mobile money is enabled*/
                            if (mobile_money_status.equals("1")) {
                                relativeLayout.setVisibility(View.VISIBLE);
                                mobilemoneybox.setText(getResources().getString(R.string.frommobilemony));
                            } else {
                                relativeLayout.setVisibility(View.GONE);
                            }

                            // perform setOnCheckedChangeListener event on checkbox
                            airtimebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtimebox.setEnabled(false);
                                    mobilemoneybox.setEnabled(true);
                                    if (isChecked) {
                                        // paymentMode must be set before unchecking the other box.
                                        // That setChecked call runs the other listener at once,
                                        // and it reads paymentMode to decide which box stays
                                        // enabled.
                                        paymentMode = "0";
                                        mobilemoneybox.setChecked(false);
                                        airtimebox.setChecked(true);
                                    } else {
                                        // Unchecking while airtime is still the choice re-checks
                                        // it, so airtime cannot end up unchecked with nothing
                                        // selected.
                                        if (paymentMode.equals("0")) {
                                            airtimebox.setChecked(true);
                                        } else {
                                            airtimebox.setEnabled(true);
                                            mobilemoneybox.setEnabled(false);

                                        }
                                    }
                                }
                            });


                            // perform setOnCheckedChangeListener event on checkbox
                            mobilemoneybox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    airtimebox.setEnabled(true);
                                    mobilemoneybox.setEnabled(false);

                                    // Mirrors the airtime listener: assign paymentMode first,
                                    // because unchecking airtime below re-enters that listener.
                                    if (isChecked) {
                                        paymentMode = "1";
                                        airtimebox.setChecked(false);
                                        mobilemoneybox.setChecked(true);
                                    } else {
                                        // Unchecking while mobile money is still the choice
                                        // re-checks it, so one option always stays selected.
                                        if (paymentMode.equals("1")) {
                                            mobilemoneybox.setChecked(true);
                                        } else {
                                            airtimebox.setEnabled(false);
                                            mobilemoneybox.setEnabled(true);
                                        }
                                    }
                                }
                            });


                          /**Show auto-renewal toggle button*/
                            RelativeLayout autorenew_layout = (RelativeLayout) view.findViewById(R.id.autorenew_linearlayout);
                            TextView autorenew_label = (TextView) view.findViewById(R.id.autorenew_label);
                            final SwitchCompat autorenew = (SwitchCompat) view.findViewById(R.id.switch1);
                            autorenew_layout.setVisibility(View.VISIBLE);
                            //default to ON on auto renew
                            autorenew.setChecked(true);
                            // A non-renewable price hides the switch and forces it off, so
                            // is_renew is sent as "0".
                            if (pendingItem.oneTime.equals("1")) {
                                autorenew.setVisibility(View.GONE);
                                autorenew.setChecked(false);
                                autorenew_label.setText(getResources().getString(R.string.not_renewed));
                            }

                            // The balance line is hidden when STATUS_ON is "1".
                            if (AppConfig.STATUS_ON.equals("1")) {
                                balance.setVisibility(View.GONE);
                            } else {
                                balance.setVisibility(View.VISIBLE);
                            }
                            Button cancel = (Button) view.findViewById(R.id.cancel);
                            Button confirmed = (Button) view.findViewById(R.id.confirmed);
                            final Button recharge = (Button) view.findViewById(R.id.recharge);
                            //hide how to recharge
                            recharge.setVisibility(View.GONE);

                            // pendingItem.duration is in hours; dividing by 24 gives days. A
                            // non-numeric duration throws here, and the exception is only logged
                            // by the catch below.
                            float doubleduration = Float.parseFloat(pendingItem.duration) / 24;
                            BigDecimal bd = new BigDecimal(doubleduration);

                            // calculating time and days
                            String days = String.format("%.0f", Math.floor(doubleduration));
                            int integeddoubleduration = (int) doubleduration;
                            // The fraction of a day is turned back into hours. For example, "30"
                            // gives 1.25 days, so days is "1" and hours is 6 ("1 days 6 hours").
                            // "12" gives 0.5 days and shows "12 hours". "48" gives 2.0 days, hours
                            // is 0, and it shows "2 days".
                            float hours = (doubleduration - integeddoubleduration) * 24;
                            String hours_units = String.format("%.0f", hours);
                            titleee.setText(getResources().getString(R.string.userbalance) + " ");
                            titleee2.setText(pendingItem.balance + " " + getResources().getString(R.string.currency));
                            titleee3.setText(" " + getResources().getString(R.string.one_time_access));
                            titleee3.setVisibility(View.GONE);
                            String validity_info = "";
                            // Extra validity text is appended only when it is not blank.
                            if (!pendingItem.doublePlay.trim().isEmpty()) {
                                validity_info = pendingItem.doublePlay;
                            }
                            // A duration of zero hides the validity line completely.
                            if (doubleduration == 0) {
                                duration.setVisibility(View.GONE);
                            } else {
                                /**If the duration is less than 1 day, use hours else use days*/
                                if (doubleduration < 1) {
                                    duration.setText(getResources().getString(R.string.validity) + " " + hours_units + " " + getResources().getString(R.string.hours) + " " + validity_info);
                                } else if (doubleduration >= 1) {
                                    // This tests the unrounded hours, so the hours part appears
                                    // only when the duration is not a whole number of days.
                                    if (hours > 0) {
                                        duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " + hours_units + " " + getResources().getString(R.string.hours) + " " + validity_info);
                                    } else {
                                        duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " +validity_info);
                                    }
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
                                    String isAutorenew = "0";
                                    /**Notify to renew our purchase automatically*/
                                    if (autorenew.isChecked()) {
                                        isAutorenew = "1";
                                    }
                                    // paymentMode is read again from the checkbox at confirm time,
                                    // so the value sent matches what the user sees.
                                    if (mobilemoneybox.isChecked()) {
                                        paymentMode = "1";
                                    } else {
                                        paymentMode = "0";
                                    }
                                    // Each array is a name/value pair for the request. This path
                                    // also sends is_renew and payment_mode. The activity is passed
                                    // as both arguments, so its callback methods receive the
                                    // result.
                                    AsyncTask task = new ApiAccess(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.balance}, new String[]{"duration", pendingItem.duration}, new String[]{"disconnect_time", pendingItem.disconnectTime}, new String[]{"is_renew", isAutorenew}, new String[]{"payment_mode", paymentMode});
                                }
                            });
                        } else {
                            // Without the confirmation step, only bundle, price, duration and
                            // disconnect time are sent; no renewal flag or payment mode is
                            // included.
                            AsyncTask asyncTask = new ApiAccess(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this).execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.balance}, new String[]{"duration", pendingItem.duration}, new String[]{"disconnect_time", pendingItem.disconnectTime});
                        }

                    } catch (Exception ex) {
                        Log.v("onItemclick", "" + ex.getMessage());
                    }
                }
            });
        } else {
            AppUtils.showWifiFirstAccessDialog(this);
        }
    }

	ImageView logoView;
	Button firstButton;
	Button secondButton;
	private TextView messageText;
	VideoInfo videoInfo;
	private String currentUrl;
	String episodeId;
	ListView episodeListView;
	ServicesPricesListViewAdapter serviceAdapter;
	/**
	 * Package currently selected in the packages tab. Every purchase button and confirmation reads
	 * its id, price and duration.
	 */
	PackageItem currentChannel;
	private int playerMode = 2;
	ArrayList<String> urls = new ArrayList<>();
	boolean fullScreen = false;
	String seasonId = "";
	boolean completed = false;
	boolean casting = false;
	ArrayList<PackageItem> purchasedPackages = new ArrayList<>();
	ArrayList<BundleInfo> bundles = new ArrayList<>();
	String packageType = "";

	// Offers extra-time plans for the bundle and unpurchased packages once the watch limit is reached;
	// without a connection the Wi-Fi dialog is shown instead.
	public void showPurchaseDialog()
	{
		if (AppUtils.isNetworkConnected(this))
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater =  this.getLayoutInflater();
			final View dialogView = inflater.inflate(R.layout.tab_layout_new_subscription, null);
			builder.setView(dialogView);
			activationDialog = builder.create();
			activationDialog.setCanceledOnTouchOutside(true);
			activationDialog.show();
			// The service database stays open until the title text is set, and is closed further
			// down.
			ServicesDao serviceDatabase = new ServicesDao(VideoPlayerEXOWatchSeries.this);
			serviceDatabase.open();
			final ArrayList<ServiceInfo> services = serviceDatabase.getServicesOfBundle(bundleId);

			final LinearLayout subscribe_btn_linearlayout = (LinearLayout) dialogView.findViewById(R.id.subscription_btn_linearlayout);
			Button subscription_btn = (Button)dialogView.findViewById(R.id.subscription);
			subscription_btn.setText(getResources().getString(R.string.watchnow_limit_reached));


			final Button package_btn = (Button)dialogView.findViewById(R.id.package_btn);

			final View view1 = dialogView.findViewById(R.id.subscription_view);
			final View view2 = dialogView.findViewById(R.id.package_view);
			final LinearLayout package_btn_linearlayout = (LinearLayout)dialogView.findViewById(R.id.package_btn_linearlayout);
			final LinearLayout subscription_linearlayout = (LinearLayout)dialogView.findViewById(R.id.subscription_linearlayout);
			final LinearLayout packages_linearlayout = (LinearLayout)dialogView.findViewById(R.id.packages_linearlayout);
			TextView gettxt = (TextView)dialogView.findViewById(R.id.get_text);

			TextView autorenew = (TextView)dialogView.findViewById(R.id.autorenew);
			autorenew.setText(getResources().getString(R.string.limit_reached_description));

			gettxt.setText(getResources().getString(R.string.you_get));
			// Default state: the subscription tab is styled active (white) and the package tab
			// inactive (grey). The checks below may switch this around.
			package_btn.setVisibility(View.VISIBLE);
			packages_linearlayout.setVisibility(View.VISIBLE);
			package_btn_linearlayout.setVisibility(View.VISIBLE);
			subscription_btn.setText(getResources().getString(R.string.additional_time));
			subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
			package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));

			VodPackageDao vodPackageDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
			vodPackageDao.open();
			final ArrayList<PackageItem> packages = vodPackageDao.getAllPackages();
			vodPackageDao.close();

			// With the VOD packages module off, hides the package row and section whatever packages
			// exist. The unpurchased-package check later can hide them too, but never shows them again.
			if(vodPackages.equals("0"))
			{
				package_btn_linearlayout.setVisibility(View.GONE);
				view1.setVisibility(View.GONE);
				packages_linearlayout.setVisibility(View.GONE);
			}

			TextView title = (TextView) dialogView.findViewById(R.id.dialogtitle);


			// When any package exists, the title starts with "or", since the dialog then offers
			// packages as an alternative to extra time.
			if(packages.size() > 0 )
			{
				// Only contentType "0" to "3" set a title, as clips, movies, episodes or plays.
				// Any other value leaves the layout's default text. The count shown is
				// episodes.size().
				if(contentInfo.isMovie.equals("0"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.clips));
				}

				if(contentInfo.isMovie.equals("1"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.movies));
				}

				if(contentInfo.isMovie.equals("2"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.episodes));
				}
				if(contentInfo.isMovie.equals("3"))
				{
					title.setText(getResources().getString(R.string.or)+" "+getResources().getString(R.string.subscribe_to_access) +" "+ episodes.size()+" "+getResources().getString(R.string.plays));
				}
			}
			else
			{
				if(contentInfo.isMovie.equals("0"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) +" "+ episodes.size()+" "+getResources().getString(R.string.clips));
				}

				if(contentInfo.isMovie.equals("1"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.movies));
				}

				if(contentInfo.isMovie.equals("2"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) + " " +episodes.size()+" "+getResources().getString(R.string.episodes));
				}
				if(contentInfo.isMovie.equals("3"))
				{
					title.setText(getResources().getString(R.string.subscribe_to_access) +" "+ episodes.size()+" "+getResources().getString(R.string.plays));
				}

			}

			serviceDatabase.close();

			final TextView restrict_access = (TextView) dialogView.findViewById(R.id.buyinbundle);
			restrict_access.setVisibility(View.GONE);

			final ListView serviceListView = (ListView) dialogView.findViewById(R.id.priceslist);
			final TextView packagetitle = (TextView)dialogView.findViewById(R.id.packagetitle);
			packagetitle.setText(getResources().getString(R.string.purchased_packages));
			final HorizontalListView horizontalListView = (HorizontalListView)dialogView.findViewById(R.id.packagelist);

			final LinearLayout package_linearlayout_clicked = (LinearLayout)dialogView.findViewById(R.id.package_linearlayout_clicked);
			final LinearLayout package_linearlayout_not_clicked = (LinearLayout)dialogView.findViewById(R.id.package_linearlayout_not_clicked);

			final GridView gridView = (GridView)dialogView.findViewById(R.id.packages_gridview);
			final TextView duration_textview = (TextView)dialogView.findViewById(R.id.duration);
			final Button purchaseBtn = (Button)dialogView.findViewById(R.id.buy);

			package_linearlayout_not_clicked.setVisibility(View.VISIBLE);
			package_linearlayout_clicked.setVisibility(View.GONE);


			VodPackageDao vodPackageDao1 = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
			vodPackageDao1.open();
			// packageList is cleared and refilled, not replaced. packageAdapter and both selection
			// handlers hold this same list.
			final ArrayList<PackageItem> unpurchasedpackages = vodPackageDao1.getUnpurchasedPackagesByType(contentInfo.isMovie);
			packageList.clear();
			packageList.addAll(unpurchasedpackages);
			vodPackageDao1.close();

			final HorizontalScrollView horizontalScrollView = (HorizontalScrollView)dialogView.findViewById(R.id.horizontalscrollview);
			horizontalScrollView.setVisibility(View.VISIBLE);
			final LinearLayout linearLayout1 = (LinearLayout)dialogView.findViewById(R.id.gallery);
			// Clears gallery items left from an earlier dialog, so services are not listed twice.
			linearLayout1.removeAllViewsInLayout();

			// The loop sits inside the try. A failure on one service logs the message and skips
			// every service after it. Services already added stay in the gallery.
			try
			{
				for (int k = 0; k < services.size(); k+= 1)
				{

					View inflatedLayout= getLayoutInflater().inflate(R.layout.shopservicesbundleitemnew, null);
					TextView bundleid = (TextView)inflatedLayout.findViewById(R.id.bundleid);
					bundleid.setText(services.get(k).id);
					TextView bundlename = (TextView)inflatedLayout.findViewById(R.id.bundlename);
					bundlename.setText(services.get(k).name);
					String bundleonName = services.get(k).name;
					Log.v("services.get(i).name",""+services.get(k).name);
					ImageView servicelogo = (ImageView)inflatedLayout.findViewById(R.id.bundlebutton);
					MainActivity.imageLoader.displayImage(services.get(k).logo,
							servicelogo, MainActivity.displayOptions);
					linearLayout1.addView(inflatedLayout);
				}

			}catch(Exception e)
			{
				Log.v("ppppppp Exception",""+e.getMessage());
			}



			BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchSeries.this);
			bundlePriceDao.open();
			final ArrayList<BundlePrice> bundlePrices = bundlePriceDao.getAltPlanPrices(bundleId);
			// channels is refilled in place, so serviceAdapter and the list's click handler see
			// the same rows.
			channels.clear();
			channels.addAll(bundlePrices);
			bundlePriceDao.close();

			serviceAdapter = new ServicesPricesListViewAdapter(VideoPlayerEXOWatchSeries.this, channels,false);
			serviceListView.setAdapter(serviceAdapter);

			// No unpurchased packages: the package tab and section are hidden, and the
			// subscription tab is shown as the only option.
			if(unpurchasedpackages.size() <= 0)
			{
				package_btn_linearlayout.setVisibility(View.GONE);
				packages_linearlayout.setVisibility(View.GONE);
				subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
				package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
				view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));
			}


			vodPackageDao.close();
			packageAdapter = new PackageListAdapter(VideoPlayerEXOWatchSeries.this,packageList,true);
			horizontalListView.setAdapter(packageAdapter);


			// The enabled flags mark the tabs. The active tab's button is disabled and the other
			// one can be clicked. This button starts disabled as if active; the clicks at the end
			// of the method settle the real state.
			subscription_btn.setEnabled(false);
			subscription_btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View p1)
				{
					package_btn.setEnabled(true);
					subscription_btn.setEnabled(false);
					subscription_linearlayout.setVisibility(View.VISIBLE);
					packages_linearlayout.setVisibility(View.GONE);

					subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
					package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));
					serviceAdapter.notifyDataSetChanged();
				}
			});

			// Cancelling the access dialog, by back or by touching outside, calls retryPlayback
			// and then finishes the activity.
			activationDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel( DialogInterface p1) {
					activationDialog.dismiss();
					releasePlayer(VideoPlayerEXOWatchSeries.this);
					VideoPlayerEXOWatchSeries.this.finish();
				}

			});

			package_btn.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View p1)
				{
					// Switches to the packages tab: this button is disabled and the subscription
					// button becomes clickable again.
					package_btn.setEnabled(false);
					subscription_btn.setEnabled(true);
					// The first package is preselected. packageList must not be empty here. The
					// automatic clicks below check its size first, and the package row is hidden
					// when there are no unpurchased packages.
					currentChannel = packageList.get(0);
					for(int k = 0; k < packageList.size(); k+= 1)

					{
						// Clears every flag and then sets only the match, so exactly one package
						// is marked selected for the adapter.
						packageList.get(k).selected = false;
						String p_idd = packageList.get(k).packageId;

						if(p_idd.equals(currentChannel.packageId))
						{
							packageList.get(k).selected = true;
							selectedPackageId = Integer.parseInt(p_idd);
						}

					}
					channelList.addAll(packageList);
					// A new adapter is set instead of notifying the old one, so the list shows the
					// updated selected flags.
					packageAdapter = new PackageListAdapter(VideoPlayerEXOWatchSeries.this,packageList,true);
					horizontalListView.setAdapter(packageAdapter);

					VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

					vodPackageTypeDao.open();
					// Only accessType "0" loads the package's types. For any other access type the
					// grid is given an empty list.
					clipList.clear();
					if(currentChannel.isPurchased.equals("0"))
					{
						clipList = vodPackageTypeDao.getTypesByPackageIdWithoutUser(currentChannel.packageId);
					}

					vodPackageTypeDao.close();

					clipAdapter = new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
					gridView.setAdapter(clipAdapter);

					package_linearlayout_not_clicked.setVisibility(View.GONE);
					package_linearlayout_clicked.setVisibility(View.VISIBLE);


					// Duration is in hours and must parse as a float. a is the number of days, c
					// the whole days, and hours the remainder in hours, rounded for display.
					// Example: "60" gives a = 2.5, c = 2 and hours = 12, shown as 2 days 12 hours.
					// "48" gives 2 days and no hours. "6" gives a = 0.25, shown as 6 hours.
					float duration = Float.parseFloat(currentChannel.duration);
					float a = duration/24;

					int c = (int) a;
					String days = String.valueOf(c);

					float b = a-c;
					float hours = b * 24;
					String hours_integer = String.format("%.0f", hours);

					// A zero duration means permanent access rather than zero time.
					if(a == 0)
					{
						duration_textview.setText(getResources().getString(R.string.permanent_access));
					} else if(a < 1)
					{
						String part1 = getResources().getString(R.string.valid_for)+ " ";
						String part2 = " "+getResources().getString(R.string.hours);
						SpannableString ss1=  new SpannableString(part1+ hours_integer +part2);
						ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + hours_integer.length(), 0);
						ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours_integer.length(), 0);
						duration_textview.setText(ss1);
					} else if(a >= 1)
					{
						if(hours > 0)
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days)+" ";
							String part3 = " "+getResources().getString(R.string.hours);
							SpannableString ss1=  new SpannableString(part1+ days +part2+hours_integer+part3);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length() + days.length() + part2.length(), part1.length() + days.length() + part2.length() + hours_integer.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						} else
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days);
							SpannableString ss1=  new SpannableString(part1+ days +part2);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						}
					}


					// Button text is "buy", a line break, then price and currency. The price part
					// is drawn 1.5 times larger.
					String part1 = getResources().getString(R.string.buy)+ " \n";
					String part2 = currentChannel.price;
					String part3 = " "+getResources().getString(R.string.currency);
					SpannableString ss1=  new SpannableString(part1+ part2 +part3);
					ss1.setSpan(new RelativeSizeSpan(1.5f), part1.length(), part1.length() + part2.length(), 0);
					ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part2.length(), 0);

					purchaseBtn.setText(ss1);

					// Replaces any earlier listener, so the button always buys the package
					// selected most recently.
					purchaseBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View p1)
						{
							// The access dialog is dismissed before the next step, so at most one
							// of the two dialogs is on screen.
							activationDialog.dismiss();

							// SETTING_ONE "1" asks for confirmation and a payment method first.
							// Otherwise the purchase is sent at once, with no is_renew or
							// payment_mode.
							if(AppConfig.SETTING_ONE.equals("1"))
							{
								SharedPreferences mPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
								// Applies the saved language before the confirmation layout is
								// inflated, so its strings use that locale.
								setAppLocale(mPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

								final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
								LayoutInflater inflater = getLayoutInflater();
								final View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
								builder.setView(dialogView);
								final AlertDialog purchaseDialog = builder.create();
								purchaseDialog.setCanceledOnTouchOutside(true);
								purchaseDialog.show();

								final TextView typedescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
								final TextView type = (TextView) dialogView.findViewById(R.id.name);
								typedescription.setText(getResources().getString(R.string.ServiceName)+" "+currentChannel.label+".");
								type.setText(R.string.Question1);

								final TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
								final TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
								final TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);

								final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
								final TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
								access_once.setText(getResources().getString(R.string.access_once));

								final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
								final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
								final RelativeLayout charging_option_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
								charging_option_linearlayout.setVisibility(View.GONE);
								final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);
								final AppCompatCheckBox mobilemony_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

								String mobile_mony = mPrefs.getString(AppConfig.MOBILE_MONEY_KEY,"");

								// Airtime is the default. The checked box is disabled so it cannot
								// be unchecked by tapping it. This makes the two boxes behave like
								// radio buttons.
								airtime_checkbox.setChecked(true);
								mobilemony_checkbox.setChecked(false);

								paymentMode = "0";
								airtime_checkbox.setEnabled(false);
								mobilemony_checkbox.setEnabled(true);

								// The payment choice row is shown only when mobile money is
								// enabled in the preferences. Otherwise airtime stays the only,
								// preset option.
								if(mobile_mony.equals("1"))
								{
									charging_option_linearlayout.setVisibility(View.VISIBLE);
									mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
								} else
								{
									charging_option_linearlayout.setVisibility(View.GONE);
								}

								// paymentMode is set before the other box is unchecked. The other
								// box's listener then sees the new mode and leaves this box
								// checked and disabled. Swapping these steps would re-check the
								// box that was just cleared.
								airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(false);
										mobilemony_checkbox.setEnabled(true);
										if (isChecked)
										{
											paymentMode = "0";
											mobilemony_checkbox.setChecked(false);
											airtime_checkbox.setChecked(true);
										} else
										{
											// Still "0" means this box was cleared while the other
											// was not checked, so it is checked again. This keeps
											// exactly one method selected.
											if (paymentMode.equals("0"))
											{
												airtime_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(true);
												mobilemony_checkbox.setEnabled(false);
											}
										}
									}
								});

								mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(true);
										mobilemony_checkbox.setEnabled(false);
										if (isChecked)
										{
											paymentMode = "1";
											airtime_checkbox.setChecked(false);
											mobilemony_checkbox.setChecked(true);
										} else
										{
											if (paymentMode.equals("1"))
											{
												mobilemony_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(false);
												mobilemony_checkbox.setEnabled(true);
											}
										}
									}
								});

								final RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
								final TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
								final SwitchCompat autorenew = (SwitchCompat) dialogView.findViewById(R.id.switch1);
								autorenew_linearlayout.setVisibility(View.VISIBLE);
								autorenew.setChecked(true);

								// Non-renewable packages hide the switch and force it off, so
								// is_renew is sent as "0". The label explains that the package
								// will not renew.
								if (currentChannel.oneTime.equals("1"))
								{
									autorenew_linearlayout.setVisibility(View.VISIBLE);
									autorenew.setVisibility(View.GONE);
									autorenew.setChecked(false);
									autorenew_label.setText(getResources().getString(R.string.not_renewed));
								}

								// STATUS_ON "1" hides the balance line.
								if (AppConfig.STATUS_ON.equals("1"))
								{
									balance.setVisibility(View.GONE);
								} else
								{
									balance.setVisibility(View.VISIBLE);
								}

								final Button cancle = (Button) dialogView.findViewById(R.id.cancel);
								final Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
								final Button recharge = (Button) dialogView.findViewById(R.id.recharge);

								recharge.setVisibility(View.GONE);

								// Same day and hour split as the package view, for example "60"
								// gives 2 days 12 hours. The duration line is filled only when a
								// is not 0.
								float duration1 = Float.parseFloat(currentChannel.duration);

								float a = duration1 / 24;

								int c = (int) a;
								String days = String.valueOf(c);

								BigDecimal x = new BigDecimal(a);

								float b = a - c;
								float hours = b * 24;
								String hours_integer = String.format("%.0f", hours);

								titlee.setText(getResources().getString(R.string.userbalance) + " ");
								titleee.setText(currentChannel.price + " " + getResources().getString(R.string.currency));

								titleeee.setText(" " + getResources().getString(R.string.one_time_access));
								titleeee.setVisibility(View.GONE);

								if (a != 0 && a < 1)
								{
									duration.setText(getResources().getString(R.string.validity) + " " + hours_integer + " " + getResources().getString(R.string.hours));
								} else if (a >= 1)
								{
									if (hours > 0)
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " + hours_integer + " " + getResources().getString(R.string.hours));
									} else
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days));
									}
								}

								// Zero duration shows the one-time access text in place of a
								// validity line.
								if (a != 0)
								{
									access_once.setVisibility(View.GONE);
								} else
								{
									duration.setVisibility(View.GONE);
									access_once.setVisibility(View.VISIBLE);
								}

								// Cancelling or pressing cancel on this confirmation also calls
								// retryPlayback and finishes the activity.
								purchaseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
								{

									@Override
									public void onCancel(DialogInterface p1) {
										purchaseDialog.dismiss();
										releasePlayer(VideoPlayerEXOWatchSeries.this);
										VideoPlayerEXOWatchSeries.this.finish();
									}

								});

								cancle.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();
										releasePlayer(VideoPlayerEXOWatchSeries.this);
										VideoPlayerEXOWatchSeries.this.finish();
									}

								});

								confirm.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();

										String isAutorenew;
										if (autorenew.isChecked())
										{
											isAutorenew = "1";
										} else
										{
											isAutorenew = "0";
										}

										// The payment mode is read again from the box at confirm
										// time, so the value sent matches what is on screen.
										if (mobilemony_checkbox.isChecked())
										{
											paymentMode = "1";
										} else
										{
											paymentMode = "0";
										}

										MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
										// Sends the purchase as key and value pairs. This activity
										// is passed as both constructor arguments.
										call.execute(new String[]{"pkg_id", currentChannel.packageId},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration},new String[]{"is_renew", isAutorenew},new String[]{"payment_mode", paymentMode});

									}
								});

							} else
							{
								MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
								call.execute(new String[]{"pkg_id", currentChannel.packageId},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration});
							}

						}
					});



					package_linearlayout_not_clicked.setVisibility(View.GONE);
					package_linearlayout_clicked.setVisibility(View.VISIBLE);
					subscription_linearlayout.setVisibility(View.GONE);
					packages_linearlayout.setVisibility(View.VISIBLE);
					subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
					package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
					view2.setVisibility(View.GONE);
					view1.setVisibility(View.VISIBLE);
					view1.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));

				}

			});

			// There are no extra-time plans but there are packages. The subscription row is hidden
			// and the packages tab is opened directly.
			if(channels.size() == 0 && packageList.size() > 0)
			{
				subscribe_btn_linearlayout.setVisibility(View.GONE);
				subscription_btn.setVisibility(View.VISIBLE);
				package_btn.setEnabled(false);

				subscription_btn.setEnabled(true);
				// performClick runs the package listener at once. It selects the first package and
				// fills the grid before the layout below is adjusted.
				package_btn.performClick();

				package_linearlayout_not_clicked.setVisibility(View.GONE);
				package_linearlayout_clicked.setVisibility(View.VISIBLE);

				subscription_linearlayout.setVisibility(View.GONE);
				packages_linearlayout.setVisibility(View.VISIBLE);
				subscription_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.grey));
				package_btn.setTextColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
				view1.setVisibility(View.GONE);
				view1.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.white));
				view2.setVisibility(View.VISIBLE);
				view2.setBackgroundColor(ContextCompat.getColor(VideoPlayerEXOWatchSeries.this,R.color.background_primary));
			}


			// Selecting a package marks only that item, reloads its types into the grid and
			// rebinds the purchase button to it.
			horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick( AdapterView<?> adapterView, View view, int i, long l)
				{
					// Position i indexes packageList, the list this adapter displays.
					currentChannel = packageList.get(i);

					String current_p_id = currentChannel.packageId;
					String clicked_pid = packageList.get(i).packageId;


					for(int k = 0; k < packageList.size(); k+= 1)

					{
						packageList.get(k).selected = false;
						String p_idd = packageList.get(k).packageId;

						if(p_idd.equals(clicked_pid))
						{
							packageList.get(k).selected = true;
							selectedPackageId = Integer.parseInt(p_idd);
						}

					}
					channelList.addAll(packageList);
					// The adapter holds packageList itself, so notifying it is enough to redraw
					// the selection.
					packageAdapter.notifyDataSetChanged();

					VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(VideoPlayerEXOWatchSeries.this);

					vodPackageTypeDao.open();
					clipList.clear();
					if(currentChannel.isPurchased.equals("0"))
					{
						clipList = vodPackageTypeDao.getTypesByPackageIdWithoutUser(currentChannel.packageId);
					}

					vodPackageTypeDao.close();

					clipAdapter = new EpisodeAdapter(VideoPlayerEXOWatchSeries.this,clipList);
					gridView.setAdapter(clipAdapter);

					package_linearlayout_not_clicked.setVisibility(View.GONE);
					package_linearlayout_clicked.setVisibility(View.VISIBLE);


					// Same conversion as above: duration in hours, a in days, for example "30"
					// gives 1 day 6 hours.
					float duration = Float.parseFloat(currentChannel.duration);
					float a = duration/24;

					int c = (int) a;
					String days = String.valueOf(c);

					float b = a-c;
					float hours = b * 24;
					String hours_integer = String.format("%.0f", hours);

					if(a == 0)
					{
						duration_textview.setText(getResources().getString(R.string.permanent_access));
					} else if(a < 1)
					{
						String part1 = getResources().getString(R.string.valid_for)+ " ";
						String part2 = " "+getResources().getString(R.string.hours);
						SpannableString ss1=  new SpannableString(part1+ hours_integer +part2);
						ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + hours_integer.length(), 0);
						ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours_integer.length(), 0);
						duration_textview.setText(ss1);
					} else if(a >= 1)
					{
						if(hours > 0)
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days)+" ";
							String part3 = " "+getResources().getString(R.string.hours);
							SpannableString ss1=  new SpannableString(part1+ days +part2+hours_integer+part3);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length() + days.length() + part2.length(), part1.length() + days.length() + part2.length() + hours_integer.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						} else
						{
							String part1 = getResources().getString(R.string.valid_for)+ " ";
							String part2 = " "+getResources().getString(R.string.days);
							SpannableString ss1=  new SpannableString(part1+ days +part2);
							ss1.setSpan(new RelativeSizeSpan(1.25f), part1.length(), part1.length() + days.length(), 0);
							ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);
							duration_textview.setText(ss1);
						}
					}


					String part1 = getResources().getString(R.string.buy)+ " \n";
					String part2 = currentChannel.price;
					String part3 = " "+getResources().getString(R.string.currency);
					SpannableString ss1=  new SpannableString(part1+ part2 +part3);
					ss1.setSpan(new RelativeSizeSpan(1.5f), part1.length(), part1.length() + part2.length(), 0);
					ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, part2.length(), 0);

					purchaseBtn.setText(ss1);

					purchaseBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View p1)
						{
							activationDialog.dismiss();

							if(AppConfig.SETTING_ONE.equals("1"))
							{
								SharedPreferences mPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
								setAppLocale(mPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

								final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
								LayoutInflater inflater = getLayoutInflater();
								final View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
								builder.setView(dialogView);
								final AlertDialog purchaseDialog = builder.create();
								purchaseDialog.setCanceledOnTouchOutside(true);
								purchaseDialog.show();

								final TextView typedescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
								final TextView type = (TextView) dialogView.findViewById(R.id.name);
								typedescription.setText(getResources().getString(R.string.ServiceName)+" "+currentChannel.label+".");
								type.setText(R.string.Question1);

								final TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
								final TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
								final TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);

								final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
								final TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
								access_once.setText(getResources().getString(R.string.access_once));

								final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
								final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
								final RelativeLayout charging_option_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
								charging_option_linearlayout.setVisibility(View.GONE);
								final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);
								final AppCompatCheckBox mobilemony_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

								String mobile_mony = mPrefs.getString(AppConfig.MOBILE_MONEY_KEY,"");

								airtime_checkbox.setChecked(true);
								mobilemony_checkbox.setChecked(false);

								paymentMode = "0";
								airtime_checkbox.setEnabled(false);
								mobilemony_checkbox.setEnabled(true);

								if(mobile_mony.equals("1"))
								{
									charging_option_linearlayout.setVisibility(View.VISIBLE);
									mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
								} else
								{
									charging_option_linearlayout.setVisibility(View.GONE);
								}

								airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(false);
										mobilemony_checkbox.setEnabled(true);
										if (isChecked)
										{
											paymentMode = "0";
											mobilemony_checkbox.setChecked(false);
											airtime_checkbox.setChecked(true);
										} else
										{
											if (paymentMode.equals("0"))
											{
												airtime_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(true);
												mobilemony_checkbox.setEnabled(false);
											}
										}
									}
								});

								mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										airtime_checkbox.setEnabled(true);
										mobilemony_checkbox.setEnabled(false);
										if (isChecked)
										{
											paymentMode = "1";
											airtime_checkbox.setChecked(false);
											mobilemony_checkbox.setChecked(true);
										} else
										{
											if (paymentMode.equals("1"))
											{
												mobilemony_checkbox.setChecked(true);
											} else
											{
												airtime_checkbox.setEnabled(false);
												mobilemony_checkbox.setEnabled(true);
											}
										}
									}
								});

								final RelativeLayout autorenew_linearlayout = (RelativeLayout) dialogView.findViewById(R.id.autorenew_linearlayout);
								final TextView autorenew_label = (TextView) dialogView.findViewById(R.id.autorenew_label);
								final SwitchCompat autorenew = (SwitchCompat) dialogView.findViewById(R.id.switch1);

								if (currentChannel.oneTime.equals("1"))
								{
									autorenew_linearlayout.setVisibility(View.VISIBLE);
									autorenew.setVisibility(View.GONE);
									autorenew.setChecked(false);
									autorenew_label.setText(getResources().getString(R.string.not_renewed));
								}

								if (AppConfig.STATUS_ON.equals("1"))
								{
									balance.setVisibility(View.GONE);
								} else
								{
									balance.setVisibility(View.VISIBLE);
								}

								final Button cancle = (Button) dialogView.findViewById(R.id.cancel);
								final Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
								final Button recharge = (Button) dialogView.findViewById(R.id.recharge);

								recharge.setVisibility(View.GONE);

								float duration1 = Float.parseFloat(currentChannel.duration);

								float a = duration1 / 24;

								int c = (int) a;
								String days = String.valueOf(c);

								BigDecimal x = new BigDecimal(a);

								float b = a - c;
								float hours = b * 24;
								String hours_integer = String.format("%.0f", hours);

								titlee.setText(getResources().getString(R.string.userbalance) + " ");
								titleee.setText(currentChannel.price + " " + getResources().getString(R.string.currency));
								titleeee.setText(" " + getResources().getString(R.string.one_time_access));
								titleeee.setVisibility(View.GONE);

								if (a != 0 && a < 1)
								{
									duration.setText(getResources().getString(R.string.validity) + " " + hours_integer + " " + getResources().getString(R.string.hours));
								} else if (a >= 1)
								{
									if (hours > 0)
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days) + " " + hours_integer + " " + getResources().getString(R.string.hours));
									} else
									{
										duration.setText(getResources().getString(R.string.validity) + " " + days + " " + getResources().getString(R.string.days));
									}
								}

								if (a != 0)
								{
									access_once.setVisibility(View.GONE);
								} else
								{
									duration.setVisibility(View.GONE);
									access_once.setVisibility(View.VISIBLE);
								}

								// In this path, cancel only closes the confirmation. The activity
								// keeps running and no playback retry happens.
								cancle.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();
									}

								});

								confirm.setOnClickListener(new View.OnClickListener()
								{

									public void onClick(View p1)
									{
										purchaseDialog.dismiss();

										String isAutorenew;
										if (autorenew.isChecked())
										{
											isAutorenew = "1";
										} else
										{
											isAutorenew = "0";
										}

										if (mobilemony_checkbox.isChecked())
										{
											paymentMode = "1";
										} else
										{
											paymentMode = "0";
										}

										MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this);
										call.execute(new String[]{"pkg_id", currentChannel.packageId},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration},new String[]{"is_renew", isAutorenew},new String[]{"payment_mode", paymentMode});

									}
								});

							} else
							{
								MakeServicePurchaseCall call = new MakeServicePurchaseCall(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
								call.execute(new String[]{"pkg_id", currentChannel.packageId},new String[]{"pkg_price", currentChannel.price},new String[]{"pkg_duration", currentChannel.duration});
							}

						}
					});


				}
			});



			// Buying extra time: position p3 indexes channels. Any exception in this handler is
			// only logged, and the access dialog is already dismissed by then.
			serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
					try
					{

						activationDialog.dismiss();
						pendingItem = channels.get(p3);
						BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
						bundleDao.open();
						// Only the bundle name is used, for the confirmation text.
						final BundleInfo bundleInfo = bundleDao.getBundle(bundleId);
						bundleDao.close();


						if(AppConfig.SETTING_ONE.equals("1"))
						{
							SharedPreferences mPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
							setAppLocale(mPrefs.getString(AppConfig.LANGUAGES_KEY, ""));

							final AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
							LayoutInflater inflater = getLayoutInflater();
							final View dialogView = inflater.inflate(R.layout.purchase_confirmation, null);
							builder.setView(dialogView);
							final AlertDialog purchaseDialog = builder.create();
							purchaseDialog.setCanceledOnTouchOutside(true);
							purchaseDialog.show();

							final TextView typedescription = (TextView) dialogView.findViewById(R.id.icon_type_description);
							final TextView type = (TextView) dialogView.findViewById(R.id.name);
							typedescription.setText(getResources().getString(R.string.ServiceName)+" "+bundleInfo.name+".");
							// Unlike the package confirmation, this one states that the watch
							// limit was reached.
							type.setText(R.string.watchnow_limit_reached);

							final TextView titlee = (TextView) dialogView.findViewById(R.id.titlee);
							final TextView titleee = (TextView) dialogView.findViewById(R.id.titleee);
							final TextView titleeee = (TextView) dialogView.findViewById(R.id.titleeee);

							final TextView duration = (TextView) dialogView.findViewById(R.id.duration);
							final TextView access_once = (TextView) dialogView.findViewById(R.id.access_once);
							access_once.setText(getResources().getString(R.string.access_once));

							final TextView balance = (TextView) dialogView.findViewById(R.id.balance);
							final TextView warning = (TextView) dialogView.findViewById(R.id.warning);
							final RelativeLayout charging_option_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.charging_option_relativelayout);
							charging_option_linearlayout.setVisibility(View.GONE);
							final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.airtime_checkbox);
							final AppCompatCheckBox mobilemony_checkbox = (AppCompatCheckBox)dialogView.findViewById(R.id.mobilemoney_checkbox);

							String mobile_mony = mPrefs.getString(AppConfig.MOBILE_MONEY_KEY,"");

							airtime_checkbox.setChecked(true);
							mobilemony_checkbox.setChecked(false);

							paymentMode = "0";
							airtime_checkbox.setEnabled(false);
							mobilemony_checkbox.setEnabled(true);

							if(mobile_mony.equals("1"))
							{
								charging_option_linearlayout.setVisibility(View.VISIBLE);
								mobilemony_checkbox.setText(getResources().getString(R.string.frommobilemony));
							} else
							{
								charging_option_linearlayout.setVisibility(View.GONE);
							}

							airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

									airtime_checkbox.setEnabled(false);
									mobilemony_checkbox.setEnabled(true);
									if (isChecked)
									{
										paymentMode = "0";
										mobilemony_checkbox.setChecked(false);
										airtime_checkbox.setChecked(true);
									} else
									{
										if (paymentMode.equals("0"))
										{
											airtime_checkbox.setChecked(true);
										} else
										{
											airtime_checkbox.setEnabled(true);
											mobilemony_checkbox.setEnabled(false);
										}
									}
								}
							});

							mobilemony_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

									airtime_checkbox.setEnabled(true);
									mobilemony_checkbox.setEnabled(false);
									if (isChecked)
									{
										paymentMode = "1";
										airtime_checkbox.setChecked(false);
										mobilemony_checkbox.setChecked(true);
									} else
									{
										if (paymentMode.equals("1"))
										{
											mobilemony_checkbox.setChecked(true);
										} else
										{
											airtime_checkbox.setEnabled(false);
											mobilemony_checkbox.setEnabled(true);
										}
									}
								}
							});

							final RelativeLayout autorenew_linearlayout = (RelativeLayout)dialogView.findViewById(R.id.autorenew_linearlayout);
							final TextView autorenew_label = (TextView)dialogView.findViewById(R.id.autorenew_label);
							final SwitchCompat autorenew = (SwitchCompat)dialogView.findViewById(R.id.switch1);

							// Extra-time plans have no auto-renew, so the row is hidden and the
							// switch left off.
							autorenew_linearlayout.setVisibility(View.GONE);
							autorenew.setChecked(false);

							if(AppConfig.STATUS_ON.equals("1"))
							{
								balance.setVisibility(View.GONE);
							} else
							{
								balance.setVisibility(View.VISIBLE);
							}

							final Button cancle = (Button) dialogView.findViewById(R.id.cancel);
							final Button confirm = (Button) dialogView.findViewById(R.id.confirmed);
							final Button recharge = (Button) dialogView.findViewById(R.id.recharge);

							recharge.setVisibility(View.GONE);

							// disconnectTime is in seconds and must parse as a float. Under one
							// hour it is shown in whole minutes, otherwise in hours to one
							// decimal. Example: "1800" shows 30 minutes. "5400" gives 1.5 hours.
							// "4000" gives 1.11 hours, rounded through 11 tenths to "1.1".
							float duration1 = Float.parseFloat(pendingItem.disconnectTime);
							float disconnect_time_hours = duration1/3600;

							String disconnect_time_minutes = String.valueOf(Math.round(duration1/60));

							int after_digit1 = Math.round(disconnect_time_hours * 10);

							double required_decimal1 = (double) after_digit1 / 10;
							String disconnect_time = String.valueOf(required_decimal1);

							Log.v("Service disconnect_time",""+disconnect_time);


							// Plan duration is in hours, split into days and hours as elsewhere.
							// For example "36" gives 1 day 12 hours.
							float a = Float.parseFloat(pendingItem.duration)/24;
							BigDecimal x = new BigDecimal(a);

							int c = (int) a;
							String days = String.valueOf(c);

							float b = a-c;
							float hours = b * 24;
							String hours_integer = String.format("%.0f", hours);



							titlee.setText(getResources().getString(R.string.userbalance)+" ");
							titleee.setText(pendingItem.balance+" "+getResources().getString(R.string.currency));

							titleeee.setText(" "+getResources().getString(R.string.one_time_access));
							titleeee.setVisibility(View.GONE);

							// A disconnect time of "0" means the plan grants validity time, shown
							// in days and hours, or as permanent when the duration is also zero.
							// Any other value shows the extra disconnect time.
							if(pendingItem.disconnectTime.equals("0"))
							{
								if(a == 0)
								{
									duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+getResources().getString(R.string.permanent_access));
								}else if (a < 1)
								{
									duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+ hours_integer + " " + getResources().getString(R.string.hours));
								}else  if (a >= 1)
								{
									if (hours > 0)
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+days + " " + getResources().getString(R.string.days) + " " + hours_integer + " " + getResources().getString(R.string.hours));
									} else
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time)+" "+days + " " + getResources().getString(R.string.days));
									}
								}
							} else
							{
								if(pendingItem.duration.equals("0"))
								{
									if (disconnect_time_hours < 1)
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_minutes + " " + getResources().getString(R.string.minutes));
									} else
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
									}
								}else
								{
									if (disconnect_time_hours < 1)
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time_minutes + " " + getResources().getString(R.string.minutes));
									} else
									{
										duration.setText(getResources().getString(R.string.additional_disconnect_time) + " " + disconnect_time + " " + getResources().getString(R.string.hours));
									}
								}
							}

							// The one-time access line never applies to extra-time plans.
							access_once.setVisibility(View.GONE);

							purchaseDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{

								@Override
								public void onCancel(DialogInterface p1) {
									purchaseDialog.dismiss();
									releasePlayer(VideoPlayerEXOWatchSeries.this);
									VideoPlayerEXOWatchSeries.this.finish();
								}

							});

							cancle.setOnClickListener(new View.OnClickListener()
							{

								public void onClick(View p1)
								{
									purchaseDialog.dismiss();
								}

							});

							confirm.setOnClickListener(new View.OnClickListener()
							{

								public void onClick(View p1)
								{

									purchaseDialog.dismiss();

									// The payment mode is taken from the box state at confirm
									// time, as in the package confirmation.
									if(mobilemony_checkbox.isChecked())
									{
										paymentMode = "1";
									}else
									{
										paymentMode = "0";
									}

									ApiAccess apiAccess = new ApiAccess(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
									// Sends the plan for bundleId: the price as balance, plus
									// duration, disconnect time and payment mode. This activity
									// receives the result.
									apiAccess.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.balance},new String[]{"duration", pendingItem.duration},new String[]{"disconnect_time", pendingItem.disconnectTime},new String[]{"payment_mode", paymentMode});
								}
							});




						} else
						{
							ApiAccess apiAccess = new ApiAccess(VideoPlayerEXOWatchSeries.this,VideoPlayerEXOWatchSeries.this);
							// Without confirmation the request has the same fields but no
							// payment_mode.
							apiAccess.execute(new String[]{"bundle_id", bundleId}, new String[]{"balance", pendingItem.balance},new String[]{"duration", pendingItem.duration},new String[]{"disconnect_time", pendingItem.disconnectTime});
						}

					}
					catch (Exception e)
					{
						Log.v("onItemclick",""+e.getMessage());
					}
				}
			});

			// With SETTING_THREE "1" the dialog opens on the packages tab whenever packages are
			// listed. Otherwise it opens on the extra-time plans. The click runs that tab's
			// listener immediately.
			if(AppConfig.SETTING_THREE.equals("1"))
			{
				if(packageList.size() > 0)
				{
					package_btn.performClick();
				}else
				{
					subscription_btn.performClick();
				}
			} else
			{
				subscription_btn.performClick();
			}
		} else
		{
			// Without a connection no purchase dialog is built. The Wi-Fi dialog is shown instead.
			AppUtils.showWifiFirstAccessDialog(VideoPlayerEXOWatchSeries.this);
		}
	}

    Button actionButton;
    int castSessionState;
    private TextView debugTextView;
    private Handler mainHandler;
    private int resumeWindow;
    ServiceInfo currentContent;
    DurationPriceAdapter priceListAdapter;



    /**
     * Builds the price dialog for serviceId from the locally stored prices. Tapping a price starts
     * a purchase, either directly or after a confirmation dialog. Tapping a bundle tile leaves
     * this player for the bundle details screen.
     */
    void showSubscriptionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView =
                this.getLayoutInflater().inflate(R.layout.tab_layout_new_subscription, null);
        builder.setView(dialogView);
        // The dialog is kept in a field so the item and tile listeners can dismiss it. Each call
        // overwrites the previous reference.
        audioDialog = builder.create();
        audioDialog.setCanceledOnTouchOutside(true);
        audioDialog.show();

        ServicesPricesStore store1 = new ServicesPricesStore(this);

        store1.open();
        ArrayList<ServiceItem> tempPricesList4 = store1.getPremiumServicePrices(serviceId);

        // The list is cleared and refilled in place, not replaced. The adapter below and the click
        // handlers both read this same instance.
        bundleList.clear();
        bundleList.addAll(tempPricesList4);

        store1.close();

        Button subscriptiontab =(Button) dialogView.findViewById(R.id.subscription);

        Button packagestab =(Button) dialogView.findViewById(R.id.package_btn);

        packagestab.setVisibility(View.GONE);

        View subscriptionline = (View)dialogView.findViewById(R.id.subscription_view);
        View packageline = (View)dialogView.findViewById(R.id.package_view);

        LinearLayout packagetablinearlayout = (LinearLayout)dialogView.findViewById(R.id.package_btn_linearlayout);
        LinearLayout subscriptiontablinearlayout =  (LinearLayout)dialogView.findViewById(R.id.subscription_linearlayout);
        LinearLayout packagesbundlestablinearlayout =  (LinearLayout)dialogView.findViewById(R.id.packages_linearlayout);

        TextView getText = (TextView)dialogView.findViewById(R.id.get_text);
        getText.setText(this.getResources().getString(R.string.you_get));

        packagesbundlestablinearlayout.setVisibility(View.GONE);
        packagetablinearlayout.setVisibility(View.GONE);
        subscriptiontablinearlayout.setVisibility(View.VISIBLE);

        subscriptiontab.setText(this.getResources().getString(R.string.watchnow_limit_reached));

        subscriptiontab.setTextColor(ContextCompat.getColor(this, R.color.white));
        packagestab.setTextColor(ContextCompat.getColor(this, R.color.grey));

        subscriptionline.setVisibility(View.GONE);
        packageline.setVisibility(View.GONE);

        packageline.setBackgroundColor(ContextCompat.getColor(this, R.color.background_primary));

        ServicesDao myDb = new ServicesDao(this);
        myDb.open();

        // This runs every time the dialog opens, before the user has picked anything.
        myDb.unlockService(serviceId);

        myDb.close();

        TextView dialogtitle =(TextView) dialogView.findViewById(R.id.dialogtitle);
        dialogtitle.setText(this.getResources().getString(R.string.watchnow_limit_reached));

        TextView autor =(TextView) dialogView.findViewById(R.id.autorenew);
        autor.setVisibility(View.GONE);

        TextView buyinbundle =(TextView) dialogView.findViewById(R.id.buyinbundle);

        final ListView pricesList = (ListView)dialogView.findViewById(R.id.priceslist);

        priceListAdapter =
                new DurationPriceAdapter(this, bundleList, false);
        pricesList.setAdapter(priceListAdapter);

        // Each entry becomes one tile in the gallery layout. The tile carries its id in a text
        // view, which the click listener reads back.
        if (audioTracks.size() > 0) {

            buyinbundle.setVisibility(View.GONE);

            HorizontalScrollView sv = (HorizontalScrollView) dialogView.findViewById(R.id.horizontalscrollview);

            sv.setVisibility(View.GONE);

            LinearLayout l = (LinearLayout) dialogView.findViewById(R.id.gallery);

            l.removeAllViewsInLayout();

            for (int i = 0; i < audioTracks.size(); i++) {
                View bundleView = getLayoutInflater().inflate(R.layout.shopservicesbundleitem, null);

                final TextView bundleIdText = (TextView) bundleView.findViewById(R.id.bundleid);

                bundleIdText.setText(audioTracks.get(i).id);

                TextView bundleNameText = (TextView) bundleView.findViewById(R.id.bundlename);
                bundleNameText.setText(audioTracks.get(i).name);

                ImageView bundleImage = (ImageView) bundleView.findViewById(R.id.bundlebutton);

                MainActivity.imageLoader.displayImage(audioTracks.get(i).logo, bundleImage, MainActivity.displayOptions);

                l.addView(bundleView);

                bundleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioDialog.dismiss();

                        Bundle args = new Bundle();
                        args.putString("bundleid", bundleIdText.getText().toString());

                        // The details screen is asked to open the subscription dialog only when no
                        // prices were found for this service.
                        if (bundleList.size() <= 0){

                            args.putString("opensubscriptiondialog","1");

                        }

                        args.putString("service_id", serviceId);

                        Intent bundlesinfoIntent = new Intent(VideoPlayerEXOWatchSeries.this, ShopBundlesDetailsActivity.class);
                        bundlesinfoIntent.putExtras(args);

                        startActivity(bundlesinfoIntent);

                        // The player activity ends after handing off to the bundle details screen.
                        finish();

                    }
                });

            }

        } else{

            buyinbundle.setVisibility(View.GONE);
        }

        pricesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                audioDialog.dismiss();

                // position indexes bundleList directly. This holds because the adapter was built
                // over the same list, which is only refilled when the dialog is rebuilt.
                currentSubscription = bundleList.get(position);

                // When SETTING_ONE is "1", a confirmation dialog with a payment choice comes
                // first. Otherwise the purchase request is sent as soon as a price is tapped.
                if (AppConfig.SETTING_ONE.equals("1")) {

                    SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(VideoPlayerEXOWatchSeries.this);
                    final View dialogView2 =
                            getLayoutInflater().inflate(R.layout.purchase_confirmation, null);
                    builder2.setView(dialogView2);
                    final AlertDialog dialog = builder2.create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();


                    TextView icontypedescription = (TextView) dialogView2.findViewById(R.id.icon_type_description);
                    TextView name = (TextView) dialogView2.findViewById(R.id.name);

                    icontypedescription.setText(getResources().getString(R.string.ServiceName) + " " + icontypedescription + ".");

                    name.setText(R.string.watchnow_limit_reached);

                    TextView userBalanceText = (TextView) dialogView2.findViewById(R.id.titlee);
                    TextView amountText = (TextView) dialogView2.findViewById(R.id.titleee);
                    TextView currencyText = (TextView) dialogView2.findViewById(R.id.titleeee);
                    TextView messageText = (TextView) dialogView2.findViewById(R.id.duration);
                    TextView oneTime = (TextView) dialogView2.findViewById(R.id.access_once);
                    oneTime.setText(getResources().getString(R.string.access_once));

                    TextView balanceText = (TextView) dialogView2.findViewById(R.id.balance);
                    TextView confirmationText = (TextView) dialogView2.findViewById(R.id.warning);

                    RelativeLayout chargingOption = (RelativeLayout) dialogView2.findViewById(R.id.charging_option_relativelayout);
                    chargingOption.setVisibility(View.GONE);

                    final AppCompatCheckBox airtime_checkbox = (AppCompatCheckBox)dialogView2.findViewById(R.id.airtime_checkbox);
                    final AppCompatCheckBox moneymobile_checkbox = (AppCompatCheckBox) dialogView2.findViewById(R.id.mobilemoney_checkbox);

                    String str = settings.getString(AppConfig.MOBILE_MONEY_KEY, "");

                    // Airtime is the default payment mode
                    airtime_checkbox.setChecked(true);
                    moneymobile_checkbox.setChecked(false);
                    paymentMode = "0";

                    // The checked box is disabled so a tap cannot clear it, which makes the two
                    // checkboxes behave like a radio pair. Only the unchecked box can be tapped,
                    // and the listeners swap the enabled state on every change.
                    airtime_checkbox.setEnabled(false);
                    moneymobile_checkbox.setEnabled(true);


                    // The mobile money option is only shown when the stored flag is exactly "1".
                    // Otherwise airtime stays the only visible mode.
                    if (str.equals("1")) {
                        // mobile money option is enabled
                        chargingOption.setVisibility(View.VISIBLE);
                        moneymobile_checkbox.setText(getResources().getString(R.string.frommobilemony));

                    } else {

                        chargingOption.setVisibility(View.GONE);
                    }


                    airtime_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            airtime_checkbox.setEnabled(false);
                            moneymobile_checkbox.setEnabled(true);

                            if (isChecked) {

                                paymentMode = "0";
                                // paymentMode is set before the other box is unchecked because
                                // that uncheck fires the mobile money listener at once, and that
                                // listener reads paymentMode to decide which box to enable.
                                moneymobile_checkbox.setChecked(false);
                                airtime_checkbox.setChecked(true);

                            } else {

                                // An uncheck while this box is still the current mode is undone
                                // here. An uncheck caused by choosing mobile money falls through
                                // and re-enables this box instead.
                                if (paymentMode.equals("0")) {

                                    airtime_checkbox.setChecked(true);

                                } else {
                                    airtime_checkbox.setEnabled(true);
                                    moneymobile_checkbox.setEnabled(false);
                                }

                            }

                        }

                    });


                    moneymobile_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            airtime_checkbox.setEnabled(true);
                            moneymobile_checkbox.setEnabled(false);

                            if (isChecked) {

                                paymentMode = "1";
                                airtime_checkbox.setChecked(false);
                                moneymobile_checkbox.setChecked(true);

                            } else {

                                if (paymentMode.equals("1")) {
                                    moneymobile_checkbox.setChecked(true);

                                } else {

                                    airtime_checkbox.setEnabled(false);
                                    moneymobile_checkbox.setEnabled(true);

                                }

                            }

                        }

                    });

                    RelativeLayout autoRenewLayout1 = (RelativeLayout) dialogView2.findViewById(R.id.autorenew_linearlayout);
                    TextView autoRenewText1 = (TextView) dialogView2.findViewById(R.id.autorenew_label);

                    final SwitchCompat autoRenewCheckbox = (SwitchCompat) dialogView2.findViewById(R.id.switch1);

                    autoRenewLayout1.setVisibility(View.GONE);
                    autoRenewCheckbox.setChecked(false);
                    // When STATUS_ON is "1" the balance line is hidden. For any other value it is
                    // shown.
                    if (AppConfig.STATUS_ON.equals("1")) {
                        balanceText.setVisibility(View.GONE);


                    } else {
                        balanceText.setVisibility(View.VISIBLE);


                    }


                    Button cancel = (Button) dialogView2.findViewById(R.id.cancel);
                    final Button pin = (Button) dialogView2.findViewById(R.id.confirmed);
                    final Button recharge = (Button) dialogView2.findViewById(R.id.recharge);
                    recharge.setVisibility(View.GONE);
                    final AppCompatCheckBox finalMoneymobile_checkbox = moneymobile_checkbox;

                    float minuteVal = 0;
                    float hoursVal = 0;
                    float days = 0;

                    // disconnectTime is read as seconds and duration as hours. For disconnectTime
                    // "5400", hoursVal is 1.5 and timeInMinutes is "90". For duration "36", days
                    // is 1.5, timeInDays is 1 and dayRem is 12. A non-numeric value throws
                    // NumberFormatException, and nothing in this listener catches it.
                    minuteVal = Float.parseFloat(currentSubscription.disconnectTime);
                    hoursVal = minuteVal / 3600;
                    days = Float.parseFloat(currentSubscription.duration) / 24;

                    String timeInMinutes = String.valueOf(Math.round(minuteVal / 60));

                    // This rounds to one decimal place: hoursVal 1.54 gives 15.4, which rounds to
                    // 15, then 1.5.
                    double hoursRounded = Math.round(hoursVal * 10);
                    String timeInHours = String.valueOf((double) hoursRounded / 10);
                    Log.v("Service disconnect_time", "" + timeInHours);

                    new BigDecimal(days);
                    int timeInDays = (int) days;
                    String timeInDaysString = String.valueOf(timeInDays);
                    float dayRem = (days - timeInDays) * 24;
                    // This uses the default locale, and "%.0f" rounds half up, so a dayRem of 11.6
                    // prints "12".
                    String timeInDaysRemaining = String.format("%.0f", dayRem);

                    userBalanceText.setText(getResources().getString(R.string.userbalance) + " ");
                    String purchaseBalance = currentSubscription.balance + " " + getResources().getString(R.string.currency);
                    amountText.setText(purchaseBalance);

                    currencyText.setText(" " + getResources().getString(R.string.one_time_access));
                    currencyText.setVisibility(View.GONE);
                    // These are string comparisons, so "0.0" or "00" do not count as zero and fall
                    // through to the later branches.
                    if (currentSubscription.disconnectTime.equals("0")) {

                        if (days == 0) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + getResources().getString(R.string.permanent_access));

                        } else if (days < 1) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInDaysString + " " + getResources().getString(R.string.hours));

                        } else if (days >= 1) {


                            if (dayRem > 0) {

                                messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInDaysString + " " + getResources().getString(R.string.days) + " " + timeInDaysRemaining + " " + getResources().getString(R.string.hours));
                            } else {
                                messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInDaysString + " " + getResources().getString(R.string.hours));
                            }


                        }


                    } else if (currentSubscription.duration.equals("0")) {

                        // Below one hour the time is shown in whole minutes, otherwise in hours
                        // with one decimal.
                        if (hoursVal < 1) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInMinutes + " " + getResources().getString(R.string.minutes));

                        } else {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInHours + " " + getResources().getString(R.string.hours));

                        }

                    } else {

                        if (hoursVal < 1) {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInMinutes + " " + getResources().getString(R.string.minutes));

                        } else {
                            messageText.setText(getResources().getString(R.string.additional_disconnect_time) + " " + timeInHours + " " + getResources().getString(R.string.hours));

                        }
                    }

                    oneTime.setVisibility(View.GONE);


                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });

                    pin.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                            // The mode is taken from the mobile money box as it stands at
                            // confirmation, overriding whatever the listeners last stored.
                            if(finalMoneymobile_checkbox.isChecked()){

                                paymentMode = "1";

                            }

                            else {

                                paymentMode = "0";
                            }

                            MakeServicePurchaseLinkCall task2 =
                                    new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);

                            // Only this confirmation path sends payment_mode. The direct path
                            // further down sends the same fields without it.
                            task2.execute(new String[]{"service_id", serviceId},
                                    new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.balance}, new String[]{"disconnect_time", currentSubscription.disconnectTime},
                                    new String[]{"payment_mode", paymentMode});
                        }
                    });


                } else {


                    MakeServicePurchaseLinkCall task =
                            new MakeServicePurchaseLinkCall(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOWatchSeries.this, serviceId);

                    task.execute(new String[]{"service_id", serviceId},
                            new String[]{"duration", currentSubscription.duration}, new String[]{"balance", currentSubscription.balance}, new String[]{"disconnect_time", currentSubscription.disconnectTime});

                }

            }

        });

    }


    /**
     * Does nothing while controlsShown is true. Otherwise it hides the player controller, the
     * custom controls and the buffering icon, then shows the channel list. Any exception,
     * including one from showChannelList, is only logged.
     */
    public void hideControls(){

        try {

            if (controlsShown == false) {

                // The flag is set before the views change, so it is already true even if a later
                // step throws.
                controllerHidden = true;

                playerView.hideController();


                controlsLayout.setVisibility(View.GONE);
                bufferingIcon.setVisibility(View.GONE);

                showChannelList();

            }

        } catch (Exception e) {

            Log.v("OpenLandscapeChannels() Ex", "" + e.getMessage());
        }

    }


    /**
     * Reapplies the track choices stored in TrackSelectionHelper to its trackSelector. A fresh
     * SelectionOverride is built from the saved group and track indexes for each type. Each
     * override is applied only when its renderer sits at the expected slot: video 0, audio 1, text
     * 2. Nothing happens when trackSelector is null, and any exception is only logged.
     */
    public void restorePlayerSelection(){

        try {

            if (TrackSelectionHelper.trackSelector != null) {

                if (TrackSelectionHelper.textRendererIndex == 2) {

                    TrackSelectionHelper.textSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.textGroupIndex, TrackSelectionHelper.textTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.textRendererIndex, TrackSelectionHelper.textTrackGroups, TrackSelectionHelper.textSelectionOverride);

                }

                if (TrackSelectionHelper.audioRendererIndex == 1) {

                    TrackSelectionHelper.audioSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.audioGroupIndex, TrackSelectionHelper.audioTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.audioRendererIndex, TrackSelectionHelper.audioTrackGroups, TrackSelectionHelper.audioSelectionOverride);

                }

                if (TrackSelectionHelper.videoRendererIndex == 0) {

                    TrackSelectionHelper.videoSelectionOverride = new MappingTrackSelector.SelectionOverride(TrackSelectionHelper.fixedTrackSelectionFactory, TrackSelectionHelper.videoGroupIndex, TrackSelectionHelper.videoTrackIndex);
                    TrackSelectionHelper.trackSelector.setSelectionOverride(TrackSelectionHelper.videoRendererIndex, TrackSelectionHelper.videoTrackGroups, TrackSelectionHelper.videoSelectionOverride);
                }
            }

        } catch (Exception e) {

            Log.v("RestoringPlayerSelection Ex", "" + e.getMessage());
        }


    }


    /**
     * selectedIndex must be a valid index into episodes. An out-of-range value throws from
     * episodes.get, and that is not caught here.
     */
    @SuppressLint("InflateParams")
    void resumeChannel(int currentIndex, long currentPosition) {

        flagValue = Boolean.TRUE;

        selectedIndex = currentIndex;

        // The old player is released before a new one is prepared for the chosen episode's url.
        releasePlayer();

        preparePlayer(episodes.get(selectedIndex).url);


        Log.v("resume channel index", "index: " + selectedIndex);

        // The seek comes after preparePlayer so it applies to the new player. If no player exists
        // afterwards, the position is dropped.
        if (player != null) {

            player.seekTo(currentPosition);

        }
    }



    /**
     * Stores the current episode's name, not its index, under "lastchannelnameSeries". With
     * selectedIndex still -1 the lookup throws, the exception is logged, and nothing is saved.
     */
    public void saveLastChannelIndex(){

        try {

            sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("lastchannelnameSeries", episodes.get(selectedIndex).videoName);
            // commit() writes synchronously on the calling thread.
            editor.commit();

        } catch (Exception e) {

            Log.v("SavingLastChannelIndex Ex", "" + e.getMessage());
        }


    }

    ImageView logoImage;
    public static boolean bitrateSet = false;

    ImageView topBorderView;

    TextView titleText2;


    String seriesId = "", videoId = "", channelName, bitratePreference;

    ArrayAdapter<String> channelAdapter2;
    Button audioDisabledButton, retryButton2, playButton, buyButton;


    //show the purchased package dialog (display the list of user packages)
    void showPurchasedPlanDialog() {

        //create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        //get layout inflater
        LayoutInflater inflater = getLayoutInflater();

        //create custom alert dialog layout
        View layout = inflater.inflate(R.layout.package_purchased_plan_new_row, null);


        //set custom dialog layout
        builder.setView(layout);

        //show alert dialog

        bundleDialog = builder.create();
        // Outside touches do nothing, but the back key still cancels the dialog and fires the
        // listener below.
        bundleDialog.setCanceledOnTouchOutside(false);
        bundleDialog.show();


        // contentInfo is reloaded from the database by seriesId each time the dialog opens, so the
        // label and package type follow the stored series.
        ServicesDao contentDataSource4 = new ServicesDao(VideoPlayerEXOWatchSeries.this);
        contentDataSource4.open();
        contentInfo = contentDataSource4.getServiceById(seriesId);
        contentDataSource4.close();

        TextView packageText = (TextView) layout.findViewById(R.id.packagetext), movieText = (TextView) layout.findViewById(R.id.movie_text), movieDesc = (TextView) layout.findViewById(R.id.movie_desc);

        ImageView movieImage = (ImageView) layout.findViewById(R.id.movie_image);

        ListView packagesList = (ListView) layout.findViewById(R.id.packagelist);
        packagesList.setFocusableInTouchMode(true);
        packagesList.setFocusable(true);

        String type = "";

        // Types "0" to "3" add a label. Any other type leaves the label empty, so only the "1" is
        // shown.
        if (contentInfo.isMovie.equals("0")) {
            type += " " + getResources().getString(R.string.clips);
        }

        if (contentInfo.isMovie.equals("1")) {
            type += " " + getResources().getString(R.string.movies);
        }


        if (contentInfo.isMovie.equals("2")) {
            type += " " + getResources().getString(R.string.episodes);
        }

        if (contentInfo.isMovie.equals("3")) {
            type += " " + getResources().getString(R.string.plays);
        }


        // The leading "1" is the only enlarged white character, for example "1 Movies". The span
        // range 0..1 depends on that single-character prefix.
        String movieTitle = "1" + type;

        SpannableString sp = new SpannableString(movieTitle);
        sp.setSpan(new RelativeSizeSpan(1.5f), 0, 1, 0);
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1, 0);
        movieText.setText(sp);

        movieDesc.setText(getResources().getString(R.string.deducted_from));


        packageText.setText(getResources().getString(R.string.owenedpackages));

        VideoDatabase videoDB = new VideoDatabase(this);
        videoDB.open();
        VideoInfo movie = videoDB.getVideoById(videoId + "_" + seriesId);
        videoDB.close();


        // The video row must exist for videoId_seriesId, because its imageUrl is read without a
        // check.
        MainActivity.imageLoader.displayImage(movie.logo, movieImage, MainActivity.displayOptions);


        VodPackageDao packageDao = new VodPackageDao(this);
        packageDao.open();
        // The shown list is cleared and refilled with purchased packages of the same content type
        // as the series.
        packageList.clear();

        //retrieve the purchassed packages list for the user
        expiredPackages = packageDao.getPurchasedPackagesByType(contentInfo.isMovie);
        packageDao.close();

        packageList.addAll(expiredPackages);



        bundleAdapter = new PackagesVodAdapter(VideoPlayerEXOWatchSeries.this, packageList, VideoPlayerEXOWatchSeries.this, contentInfo.isMovie);
        packagesList.setAdapter(bundleAdapter);

        //dismiss the activity if cancel
        bundleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bundleDialog.dismiss();
                releasePlayer(VideoPlayerEXOWatchSeries.this);
                finish();
            }
        });
    }
    //restart the playback
    public void restartPlayback() {

        if (castDialog != null && castDialog.isShowing()) {
            castDialog.dismiss();
        }

        if (castDialog2 != null && castDialog2.isShowing()) {
            castDialog2.dismiss();
        }

        if (audioDialog != null && audioDialog.isShowing()) {
            audioDialog.dismiss();
        }


        // Casting is chosen only when castSessionState is 0 and a cast session with a remote media
        // client exists; otherwise the video plays locally.
        if (castSessionState == 0 && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
            startCastPlayback();
        } else {
            //release previous player
            if (player != null) {
                releasePlayer();
                // The episode URL is read by selectedIndex, so the index must already point into
                // episodes; the initial -1 would throw here.
                preparePlayer(episodes.get(selectedIndex).url);
                // The seek has to come after preparePlayer because it acts on the newly built
                // player. A position of 0 means start from the beginning.
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                }
            } else {
                releasePlayer();
                preparePlayer(episodes.get(selectedIndex).url);
                if (seekPosition > 0) {
                    player.seekTo(seekPosition);
                }
            }

            // After a restart the controller and the custom controls start hidden, then the saved
            // track selection is put back.
            controllerHidden = false;
            playerView.hideController();
            controlsLayout.setVisibility(View.GONE);
            restorePlayerSelection();
        }
    }

    public void startCastPlayback() {
        Log.v("Tuts+", "onSessionStarted");
        VideoDatabase contentDataSource4;

        //find the video from DB
        contentDataSource4 = new VideoDatabase(this);
        contentDataSource4.open();

        // An empty videoId is filled from the current episode. The database key joins both ids:
        // videoId "12" and seriesId "7" give "12_7".
        if (videoId.equals("")) {
            videoId = episodes.get(selectedIndex).videoId;
        }

        VideoInfo segment = contentDataSource4.getVideoById(videoId + "_" + seriesId);

        // If the video is not in the database, nothing is sent to the cast device.
        if (segment != null) {


            String videoCaption = segment.videoTitle, videoThumbnail = "";

            if (segment.logo.equals("")) {
                videoThumbnail = "";
            } else {
                videoThumbnail = segment.logo;
            }


            if (segment.videoTitle.equals("")) {
                videoCaption = "";
            }


            // The session is checked again here because it can end between the caller's check and
            // this point.
            if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager()
                        .getCurrentCastSession().getRemoteMediaClient();


                //define Media Metadata
                MediaMetadata remoteMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                //set title text
                remoteMediaMetadata.putString(MediaMetadata.KEY_TITLE, videoCaption);

                //set subtitle text
                remoteMediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");

                //add image url
                remoteMediaMetadata.addImage(new WebImage(Uri.parse(videoThumbnail)));

                remoteMediaMetadata.addImage(new WebImage(Uri.parse(videoThumbnail)));


                // The stream URL comes from the selected episode, not from the database row, and
                // is sent as a buffered stream.
                mediaInfo = new MediaInfo.Builder(episodes.get(selectedIndex).url).setStreamType(MediaInfo.
                        STREAM_TYPE_BUFFERED).setContentType("videos/mp4").setMetadata(remoteMediaMetadata).build();


                // The callback is registered before load so the status update from the load
                // reaches it. The first status update closes this player and opens the expanded cast
                // controls; the callback then removes itself.
                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {

                    @Override
                    public void onStatusUpdated() {
                        super.onStatusUpdated();
                        remoteMediaClient.unregisterCallback(this);

                        finish();
                        Intent intent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onMetadataUpdated() {
                        super.onMetadataUpdated();
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                        super.onQueueStatusUpdated();
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {
                    }
                });


                // Remote playback always starts at 0 with autoplay; seekPosition is not carried
                // over to the cast device.
                remoteMediaClient.load(new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaInfo)
                        .setAutoplay(true)
                        .setCurrentTime(0).build());

                contentDataSource4.close();
            }
        }
    }


    public void setAppLocale(String localeCode) {
        Resources resource = getResources();
        DisplayMetrics dmhk = resource.getDisplayMetrics();
        android.content.res.Configuration conf = resource.getConfiguration();
        // Configuration.setLocale exists from API 17; older versions set the public locale field.
        // The code is lower-cased before the Locale is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            conf.locale = new Locale(localeCode.toLowerCase());
        }
        // updateConfiguration changes this activity's Resources, so strings loaded after this call
        // use the new locale.
        resource.updateConfiguration(conf, dmhk);
    }


    @Override
    public void PlayerForwardPreviousInterface(String from) {
        // A manual skip turns ads off for the next playback.
        adsEnabled = false;
        if (from.equals("previous")) {
            // Skipping wraps around: "previous" at the first episode goes to the last, and "next"
            // at the last goes to the first. With 5 episodes, index 4 plus "next" gives 0. During a
            // preview, skipping closes the player instead.
            if (castUrl.equals("")) {
                if ((selectedIndex > 0)) {
                    selectedIndex--;
                } else if (selectedIndex == 0) {
                    selectedIndex = episodes.size() - 1;
                }
            } else if (!castUrl.equals("")) {
                releasePlayer();
                finish();
                return;
            }
        } else if (from.equals("next")) {
            if (castUrl.equals("")) {

                if ((selectedIndex + 1 < episodes.size())) {
                    selectedIndex++;
                } else if (selectedIndex + 1 == episodes.size()) {
                    selectedIndex = 0;
                }
            } else if (!castUrl.equals("")) {
                releasePlayer();
                finish();
                return;
            }
        }

        // The old player is released before the next one is prepared. The index is saved and the
        // title updated only after the switch.
        releasePlayer();
        preparePlayer(episodes.get(selectedIndex).url);
        saveLastChannelIndex();
        updateTitle();
    }


    //show the title of the current episode
    void updateTitle() {
        // If the index is out of range or the view is missing, the rating row is hidden instead of
        // the title changing.
        try {

            titleText2.setText(episodes.get(selectedIndex).videoName);

        } catch (Exception e) {
            // handle error
            rateLayout.setVisibility(View.INVISIBLE);
            Log.v("fillTitleAndRate Ex", "" + e.getMessage());
        }


    }

    //hide the player overlay
    void hideOverlay() {
        bottomBar.setVisibility(View.GONE);
        controlsShown = false;
    }

    //check for network availability
    public boolean isConnectionAvailable(Context context) {

        final NetworkInfo activeNetwork = CastManager.getActiveNetworkInfo(context);

        if (activeNetwork != null && activeNetwork.isConnected()) {
            // A connected network can still be reported as unusable, depending on its type and
            // subtype.
            return updateNetworkIcon(activeNetwork.getType(), activeNetwork.getSubtype());
        } else {
            return false;
        }
    }

    //update network icon and check for connectivity
    public boolean updateNetworkIcon(int networkType, int networkSubType) {
        //get the network type

        boolean status = false;

        // True only for Wi-Fi and the listed faster mobile subtypes. 1xRTT, CDMA, GPRS, unknown
        // subtypes and every other network type count as unavailable.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            status = true;

            //set the available ntwork icon (Wi-Fi)
            bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wifi));
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            // The icon changes only for EDGE, iDEN, HSPA, HSPA+ and LTE. Other accepted subtypes
            // keep whatever icon was shown before.
            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    status = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    status = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    status = true;

                    //set the mobile network icon (EDGE)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    status = false;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    status = true;

                    //set the mobile network icon (H)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h));
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    status = true;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    status = true;

                    //set the mobile network icon (H+)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.h_plus));
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    status = true;

                    //set the mobile network icon (EDGE)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.edge));
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    status = true;

                    //set the mobile network icon (LTE)
                    bannerView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.lte));
                    break;
                default:
                    status = false;
                    break;
            }
        } else {
            status = false;
        }

        return status;

    }


    //show error dialog
    @SuppressLint("InflateParams")
    public void showErrorDialog(final Activity activity) {


        //create alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //get layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        //create custom alert dialog layout
        View layout = inflater.inflate(R.layout.watchnow_display_error, null);

        //set custom dialog layout
        builder.setView(layout);

        //show alert dialog
        final AlertDialog dialog = builder.create();

        // The error dialog is kept in castDialog so that restartPlayback can dismiss it.
        castDialog = dialog;

        // Touches outside are ignored, so the user has to pick retry or exit; the back key can
        // still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        //set the error message

        TextView errorMessage = (TextView) layout.findViewById(R.id.icon_type_description);
        errorMessage.setText(R.string.something_goes_wrong);

        final Button retryButton = (Button) layout.findViewById(R.id.retry), nextButton = (Button) layout.findViewById(R.id.next), cancelButton = (Button) layout.findViewById(R.id.cancel);
        //set retry button action listener
        nextButton.setVisibility(View.GONE);

        retryButton.setText(R.string.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castDialog.dismiss();
                adsEnabled = false;
                releasePlayer(VideoPlayerEXOWatchSeries.this);


                // The URL is handled again only when the player is not ready, and the old position
                // is restored if one was recorded.
                if (!checkStoragePermission(VideoPlayerEXOWatchSeries.this)) {
                    setPaused(VideoPlayerEXOWatchSeries.this, true);
                    preparePlayer(VideoPlayerEXOWatchSeries.this, episodes.get(selectedIndex).url);
                    if (seekPosition > 0) {
                        player.seekTo(seekPosition);
                    }
                }

                restorePlayerSelection();
            }
        });


        cancelButton.setText(R.string.options_exit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castDialog.dismiss();
                releasePlayer(VideoPlayerEXOWatchSeries.this);
                // Exit finishes the activity passed in, which may differ from this one.
                activity.finish();
            }
        });

    }


    //apply the preferred bitrate
    public void applyPreferredBitrate(TrackGroupArray trackGroups) {
        bitratePreference = preferences.getString(AppConfig.BITRATE_PREF_KEY, "");


        // An empty value or "auto" leaves the adaptive track choice alone; only "low" and "high"
        // change the selection.
        if (!bitratePreference.equals("") && !bitratePreference.equals("auto")) {

            try {


                // bitrateApplied and bitrateSet are static, so once an override is made (or has
                // failed) it is not tried again for any later video in this process until
                // something resets them.
                if (!bitrateApplied) {
                    if (!bitrateSet) {

                        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(0);
                        int index = 0;
                        int max_bitrate_track_id = 0;

                        // The minimum starts high so the first real bitrate replaces it. With
                        // tracks at 800000, 1500000 and 400000, "low" picks track 2 and "high"
                        // picks track 1. An unrecognised preference picks nothing in the loop, so
                        // track 0 is forced.
                        int minBitrate = 1000000000, maxBitrate = 0;

                        for (int trackIndex = 0; trackIndex < groups.get(index).length; trackIndex++) {

                            int trackBitrate = groups.get(index).getFormat(trackIndex).bitrate;

                            //select the minimum bitrate
                            if (bitratePreference.equals("low")) {
                                if (trackBitrate < minBitrate) {
                                    minBitrate = trackBitrate;
                                    max_bitrate_track_id = trackIndex;
                                }
                            } else if (bitratePreference.equals("high")) {
                                if (trackBitrate > maxBitrate) {
                                    maxBitrate = trackBitrate;
                                    max_bitrate_track_id = trackIndex;
                                }
                            }
                        }


                        // The override applies to renderer 0, group 0 only, so it takes effect
                        // only when that renderer holds the video tracks and all bitrates sit in
                        // the first group.
                        trackSelector.setSelectionOverride(index, groups,
                                new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), index, max_bitrate_track_id));

                        Log.v(" max_bitrate_track_id", "" + max_bitrate_track_id);

                        bitrateSet = true;
                        bitrateApplied = false;
                    }
                }
            } catch (Exception ex) {
                // A failure still marks the bitrate as set, so a stream without mapped track info
                // is not retried on every call.
                bitrateSet = true;
                Log.v("Exception", "" + ex.getMessage());
            }
        }
    }

    //get packages results; get the userPackageID and make the call
    @Override
    public void onResult(String pacakgeId, String usr_package_id, String usr_package_amount, String usr_package_days) {
        // Called when a package is picked from the list. The dialog closes first, then the server
        // call is made with the chosen package and the current video and series ids.
        bundleDialog.dismiss();
        packageUserId = usr_package_id;
        new WatchVodFromPackageCall(this, this).execute(new String[][]{{"pkg_usr_id_fk", usr_package_id}, {"pkg_price", usr_package_amount},
                {"pkg_duration", usr_package_days}, {"video_id", videoId}, {"service_id", seriesId}});
    }


    //apply the preferred subtitle
    public void applyPreferredSubtitle(TrackGroupArray trackGroups) {
        channelName = preferences.getString(AppConfig.SUBTITLE_PREF_KEY, "");
        appLanguage = preferences.getString(AppConfig.LANGUAGES_KEY, "");


        if (!channelName.equals("") && !channelName.equals("none")) {

            try {

                if (!chromecastReady) {
                    if (!dialogsRestored) {

                        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(2);

                        // Renderer 2 is taken to be the text renderer. A single track group is
                        // left alone, so a stream with one subtitle group never gets an override.
                        if (groups.length > 1) {
                            for (int j = 0; j < groups.length; j++) {
                                for (int i = 0; i < groups.get(j).length; i++) {

                                    if (groups.get(j).getFormat(i).language != null) {

                                        if (channelName.equals("arabic")) {
                                            // The contains check is followed by an exact equals
                                            // check, so only an exact three-letter code such as
                                            // "ara" selects a track. If several tracks match, the
                                            // last one scanned wins.
                                            if (groups.get(j).getFormat(i).language.contains("ara")) {
                                                if (groups.get(j).getFormat(i).language.equals("ara")) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        } else if (channelName.equals("english")) {
                                            if (groups.get(j).getFormat(i).language.contains("eng")) {
                                                if (groups.get(j).getFormat(i).language.equals("eng")) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        } else if (channelName.equals("french")) {
                                            if (groups.get(j).getFormat(i).language.contains("fra")) {
                                                if (groups.get(j).getFormat(i).language.equals("fra")) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        } else if (channelName.equals("default")) {
                                            String lang;
                                            // "default" follows the app language: ar, en and fr
                                            // map to ara, eng and fra. Any other language,
                                            // including an empty one, falls back to ara.
                                            if (appLanguage.equals("ar"))

                                                lang = "ara";
                                            else if (appLanguage.equals("en"))
                                                lang = "eng";
                                            else if (appLanguage.equals("fr"))
                                                lang = "fra";
                                            else
                                                lang = "ara";


                                            if (groups.get(j).getFormat(i).language.contains(lang)) {
                                                if (groups.get(j).getFormat(i).language.equals(lang)) {
                                                    Log.v("Subtitles", "" + i);
                                                    trackSelector.setSelectionOverride(2, groups,
                                                            new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // dialogsRestored is set whether or not a track matched, so the subtitle
                    // choice is made once per process, not once per video.
                    chromecastReady = false;
                    dialogsRestored = true;
                }
            } catch (Exception ex) {
                Log.v("Exception", "" + ex.getMessage());
                dialogsRestored = true;
            }
        } else if (channelName.equals("") && AppConfig.TRUE_STRING == "true") {
            if (!chromecastReady && !dialogsRestored) {
                try {

                    String lang;

                    // With no stored subtitle preference, the code comes from
                    // AppConfig.LANGUAGE_CODE when AppConfig.FALSE_BOXED is set; otherwise it
                    // comes from the app language, mapped as in the "default" case.
                    if (AppConfig.FALSE_BOXED) {
                        lang = AppConfig.LANGUAGE_CODE;
                    } else {

                        if (appLanguage.equals("ar")) {
                            lang = "ara";
                        } else if (appLanguage.equals("en")) {
                            lang = "eng";
                        } else if (appLanguage.equals("fr")) {
                            lang = "fra";
                        } else
                            lang = "ara";
                    }


                    DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                    TrackGroupArray groups = mappedTrackInfo.getTrackGroups(2);

                    if (groups.length > 1) {
                        for (int j = 0; j < groups.length; j++) {
                            for (int i = 0; i < groups.get(j).length; i++) {

                                if (groups.get(j).getFormat(i).language != null) {
                                    if (groups.get(j).getFormat(i).language.contains(lang)) {
                                        if (groups.get(j).getFormat(i).language.equals(lang)) {
                                            Log.v("Subtitles", "" + i);
                                            trackSelector.setSelectionOverride(2, groups,
                                                    new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), j, i));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    dialogsRestored = true;
                } catch (Exception ex) {
                    dialogsRestored = true;
                    Log.v("Exception", "" + ex.getMessage());
                }

                chromecastReady = false;
            }
        }
    }

    boolean playbackStarted;
    ImageView overlayIcon;
    String episodeTitle = "";
    long playbackPosition = 0L;

    /**
     * Toggles the player controls on a tap. Any running hide timer is cancelled first so an older
     * countdown cannot hide controls that were just shown.
     */
    @Override
    public void clickEvent(View v) {
        Log.v("clickEvent", "clickEvent");
        try {

            if (controlsTimer != null) {
                controlsTimer.cancel();
                controlsTimer = null;
            }

            controlsContainer2.removeAllViews();

            if (controllerHidden) {

                controllerHidden = false;
                playerView.showController();

                // The normal controls and buffering icon are shown only while castUrl is empty.
                // Otherwise the bottom bar and controls stay hidden.
                if (this.castUrl.equals("")) {

                    hideOverlay();
                    controlsLayout.setVisibility(View.VISIBLE);
                    bufferingIcon.setVisibility(View.VISIBLE);
                } else if (!this.castUrl.equals("")) {

                    bottomBar.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    bufferingIcon.setVisibility(View.GONE);
                }

                isConnectionAvailable(this);


                if (controlsTimer != null) {
                    controllerHidden = false;
                    controlsTimer.cancel();
                    controlsTimer = null;
                }

                // hide the controls again after three seconds
                controlsTimer = new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        controllerHidden = true;

                        controlsLayout.setVisibility(View.GONE);
                        playerView.hideController();
                        bufferingIcon.setVisibility(View.GONE);

                    }
                }.start();


            } else {
                controllerHidden = true;

                playerView.hideController();
                controlsLayout.setVisibility(View.GONE);
                bufferingIcon.setVisibility(View.GONE);

            }
        } catch (Exception error) {
            // Any failure during the toggle is only logged, so a tap never lets an exception
            // escape.
            Log.v("clickevent", "" + error.getMessage());
        }

    }

    @Override
    public void onResult(String fn, int status, String data) {

        if (fn.equals(RetrieveSeriesPlaylistTask.SERIES_PLAYLIST)) {
            backButton.setVisibility(View.VISIBLE);

            if (status == 200) {

                try {

                    if (!data.equals("")) {

                        JSONObject obj = new JSONObject(data);
                        // Only the presence of "status" is checked. The episodes come from
                        // "playlist", and if that key is missing the exception ends this branch.
                        if (!obj.isNull("status")) {

                            JSONArray statusArray = obj.getJSONArray("playlist");

                            // Both lists are cleared together so a label position always maps to
                            // the same episode position.
                            episodes.clear();
                            bundleIds.clear();
                            sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
                            // The old player is released before a new one is built for the
                            // selected episode.
                            releasePlayer();

                            if (statusArray.length() != 0) {


                                for (int i = 0; i < statusArray.length(); i++) {

                                    JSONObject playItem = statusArray.getJSONObject(i);
                                    VideoItem item = new VideoItem();
                                    item.videoId = playItem.getString("video_id");
                                    item.videoName = playItem.getString("video_name");
                                    item.url = playItem.getString("url");

                                    if (!playItem.isNull("bookmark")) {
                                        item.bookmark = playItem.getString("bookmark");
                                    }

                                    episodes.add(item);
                                    // Labels are numbered from 1, so index 0 named "Pilot" shows
                                    // as "1 - Pilot". This list stays parallel to episodes, index
                                    // for index.
                                    bundleIds.add((i + 1) + " - " + episodes.get(i).videoName);

                                    // With a mediaId the start episode is the one matching
                                    // bookmarkVideoId, otherwise the one matching videoId. If
                                    // several episodes match, the last one wins.
                                    if (!mediaId.equals("")) {
                                        if (item.videoId.equals(bookmarkVideoId)) {
                                            //set the start index
                                            selectedIndex = i;
                                        }

                                    } else {
                                        //with video id
                                        if (item.videoId.equals(videoId)) {
                                            //set the start index
                                            selectedIndex = i;
                                        }
                                    }


                                }

                                // selectedIndex is a field and is not reset before the loop. On a
                                // reload an earlier index stays unless an episode matches. Only a
                                // value still at -1 falls back to the first episode.
                                if (selectedIndex == -1) {
                                    //not set
                                    selectedIndex = 0;
                                }


                                // A non-empty bookmark must parse as a long and is used as the
                                // resume position. A non-numeric value throws, and the catch below
                                // then skips everything after this point, including the cast
                                // hand-off.
                                if (!episodes.get(selectedIndex).bookmark.equals("")) {
                                    //is bookmarked
                                    Long bookmarkPosition = Long.parseLong(episodes.get(selectedIndex).bookmark);
                                    resumeChannel(selectedIndex, bookmarkPosition);
                                } else {
                                    //not bookmarked
                                    releasePlayer();
                                    if (player == null) {
                                        if (!checkStoragePermission()) {

                                            preparePlayer(episodes.get(selectedIndex).url);
                                        }
                                    } else {

                                        preparePlayer(episodes.get(selectedIndex).url);
                                    }


                                }

                                // seekTo takes milliseconds. A zero seekPosition keeps the start
                                // position chosen above.
                                if (seekPosition > 0) {
                                    player.seekTo(seekPosition);
                                }

                                saveLastChannelIndex();

                                channelAdapter2.notifyDataSetChanged();

                                hideOverlay();

                                startWatchTimer();
                                saveLastChannelIndex();


                                updateTitle();

                                // Local playback has already been prepared at this point. When
                                // castSessionState is 0 and a cast session with a media client
                                // exists, the episode is also handed to the receiver.
                                if (castSessionState == 0) {

                                    if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {

                                        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                                            String requestedUrl = episodes.get(selectedIndex).url;

                                            RemoteMediaClient remoteMediaClient = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                                            int playerState = remoteMediaClient.getPlayerState();
                                            // media info
                                            String currentUrl = remoteMediaClient.getMediaInfo().getContentId();


                                            // If the receiver already has this URL loaded and is
                                            // not idle, loading it again would restart it, so this
                                            // only switches to the expanded controls.
                                            if (requestedUrl.equals(currentUrl) && playerState != MediaStatus.PLAYER_STATE_IDLE) {

                                                finish();
                                                Intent castIntent = new Intent(this, ExpandedControlsActivity.class);
                                                startActivity(castIntent);
                                            } else {
                                                // Video Info
                                                String imageUrl = "";
                                                String videoTitle = "";

                                                VideoDatabase videoDb = new VideoDatabase(this);
                                                videoDb.open();

                                                // When no videoId was given, the selected episode's
                                                // id is used and kept in the field for later calls.
                                                if (videoId.equals("")) {
                                                    videoId = episodes.get(selectedIndex).videoId;
                                                }


                                                // Local video rows are keyed as videoId + "_" +
                                                // serviceId. For example, video "12" in service "7"
                                                // gives the key "12_7".
                                                VideoInfo videoInfo = videoDb.getVideoById(videoId + "_" + serviceId);

                                                if (videoInfo != null) {


                                                    if (!videoInfo.logo.equals("")) {
                                                        imageUrl = videoInfo.logo;
                                                    }
                                                    if (!videoInfo.videoTitle.equals("")) {
                                                        videoTitle = videoInfo.videoTitle;
                                                    }
                                                }


                                                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                                movieMetadata.putString(MediaMetadata.KEY_TITLE, videoTitle);
                                                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
                                                movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

                                                mediaInfo = new MediaInfo.Builder(
                                                        requestedUrl)
                                                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                        .setContentType("videos/mp4")
                                                        .setMetadata(movieMetadata)
                                                        .build();

                                                // The first status update from the receiver, as the
                                                // one caused by the load below, finishes this activity
                                                // and opens the expanded controls; the callback then
                                                // removes itself.
                                                remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
                                                    @Override
                                                    public void onStatusUpdated() {
                                                        super.onStatusUpdated();
                                                        remoteMediaClient.unregisterCallback(this);

                                                        finish();
                                                        Intent castIntent = new Intent(VideoPlayerEXOWatchSeries.this, ExpandedControlsActivity.class);
                                                        startActivity(castIntent);

                                                    }

                                                    @Override
                                                    public void onMetadataUpdated() {

                                                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

                                                        movieMetadata.putString(MediaMetadata.KEY_TITLE, "");
                                                        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
                                                        movieMetadata.addImage(new WebImage(Uri.parse("")));
                                                        movieMetadata.addImage(new WebImage(Uri.parse("")));


                                                        // On metadata updates, mediaInfo is rebuilt for the
                                                        // currently selected episode with an empty title,
                                                        // subtitle and image.
                                                        mediaInfo = new MediaInfo.Builder(
                                                                episodes.get(selectedIndex).url)
                                                                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                                                                .setContentType("videos/mp4")
                                                                .setMetadata(movieMetadata)
                                                                .build();

                                                    }

                                                    @Override
                                                    public void onQueueStatusUpdated() {

                                                        super.onQueueStatusUpdated();

                                                    }

                                                    @Override
                                                    public void onPreloadStatusUpdated() {

                                                    }

                                                    @Override
                                                    public void onSendingRemoteMediaRequest() {

                                                    }

                                                    @Override
                                                    public void onAdBreakStatusUpdated() {

                                                    }
                                                });


                                                // The receiver always starts from 0 with autoplay.
                                                // Neither the bookmark nor seekPosition is sent to
                                                // it.
                                                remoteMediaClient
                                                        .load(new MediaLoadRequestData.Builder()
                                                                .setMediaInfo(mediaInfo)
                                                                .setAutoplay(true)
                                                                .setCurrentTime(0).build());


                                                // The database stays open until the load request has
                                                // been sent. The branch that only switches screens
                                                // never opens it.
                                                videoDb.close();
                                            }


                                        }
                                    }
                                }

                            } else {
                                // An empty playlist array is reported as a server issue.
                                AppUtils.showServerIssueDialog(this);

                            }
                        }
                    }


                } catch (Exception errpr) {
                    // Parse errors are only logged, and no dialog appears for them.
                    Log.v("Exception 333", "" + errpr.getMessage());
                }


            } else {
                try {
                    // Error statuses are mapped as follows: 401 sends the user to registration,
                    // 203 restarts from the splash, 400 and 500 report a server issue, and
                    // anything else is treated as no connection.
                    if (status == 401) {
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));


                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.v("Exception 333", "" + error.getMessage());
                }
            }
        } else if (fn.equals(VideoBookmarkTask.SAVE_BOOKMARK)) {

            try {
                // While casting, the caller gets result code 1111 with the original intent and
                // this screen closes. Otherwise only the local player is released and the screen
                // stays open.
                if (isCasting == true) {
                    releasePlayer();
                    setResult(1111, getIntent());
                    finish();

                } else {
                    releasePlayer();
                }
            } catch (Exception errr) {
                Log.v("SaveVideoBookmark call", "" + errr.getMessage());
            }

        } else if (fn.equals(ApiAccess.REQUEST_NAME)) {


            if (status == 200) {

                try {

                    if (!data.equals("")) {

                        JSONObject obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            if (castSessionState == 0
                                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                                    && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                                startCastPlayback();
                            } else {

                                // A non-empty castUrl means this result completes a purchase. The
                                // bundle and its services are unlocked locally, the playlist store
                                // and balance are refreshed, and the series is reloaded. Otherwise
                                // the current episode is simply restarted.
                                if (!castUrl.equals("")) {
                                    //update all records in the db

                                    BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                                    bundleDao.open();
                                    bundleDao.unlock(bundleId);
                                    bundleDao.close();

                                    ServicesDao dao = new ServicesDao(VideoPlayerEXOWatchSeries.this);
                                    dao.open();

                                    VideoDatabase videoDatabase = new VideoDatabase(this);
                                    videoDatabase.open();


                                    VideoInfo videoInfo = new VideoInfo();
                                    dao.unlockServicesOfBundle(bundleId);

                                    // A failure while unlocking videos is only logged, so the
                                    // playlist and balance refresh below still runs.
                                    try {

                                        ArrayList<ServiceInfo> serviceArrays = dao.getServicesOfBundle(bundleId);

                                        for (int k = 0; k < serviceArrays.size(); k++) {

                                            ServiceInfo info = serviceArrays.get(k);
                                            if (info.type.equals("vod")) {
                                                info.id = serviceArrays.get(k).id;
                                                ArrayList<VideoInfo> videoInfoArrays = dao.getVideosOfService(info.id);
                                                for (int j = 0; j < videoInfoArrays.size(); j++) {

                                                    videoInfo = videoInfoArrays.get(j);
                                                    videoInfo.status = "unlocked";


                                                }
                                                videoDatabase.updateVideoStatus(videoInfo);

                                            }
                                        }

                                    } catch (Exception error) {
                                        Log.v("Exc", "" + error.getMessage());
                                    }


                                    videoDatabase.close();
                                    dao.close();


                                    JSONArray statusArray = obj.getJSONArray("msg");
                                    PlaylistStore playlistStore = new PlaylistStore(VideoPlayerEXOWatchSeries.this);
                                    playlistStore.open();
                                    // The stored playlist is replaced, not merged. It is emptied
                                    // and refilled from "msg", with every channel starting at
                                    // position 0.
                                    playlistStore.clearPlaylist();


                                    for (int i = 0; i < statusArray.length(); i++) {

                                        JSONObject playItem = statusArray.getJSONObject(i);
                                        Channel channel = new Channel();
                                        channel.serviceId = playItem.getString("service_id");
                                        channel.serviceName = playItem.getString("service_name");
                                        channel.url = playItem.getString("url");
                                        channel.logo = playItem.getString("logo");
                                        channel.retryCount = 0;

                                        playlistStore.replacePlaylistItem(channel);

                                    }

                                    playlistStore.close();

                                    //Update balance
                                    SharedPreferences.Editor editor = getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).edit();

                                    // The balance is stored only when AppConfig.STATUS_ON is not
                                    // "1", while the expiry date is always stored. commit() writes
                                    // synchronously, so both values are on disk before the
                                    // playlist reload starts.
                                    if (!AppConfig.STATUS_ON.equals("1")) {
                                        editor.putString("balance", obj.getString("balance"));
                                    }
                                    //update expiry date at the same time
                                    editor.putString("expirydate", obj.getString("expires"));
                                    editor.commit();


                                    // Clearing castUrl makes the reload that follows, and later
                                    // taps, take the normal playback path instead of the purchase
                                    // path.
                                    castUrl = "";
                                    controlsLayout.setVisibility(View.VISIBLE);

                                    purchaseDone = true;

                                    // The reload comes back through onResult as SERIES_PLAYLIST,
                                    // which rebuilds the episode list and restarts playback.
                                    loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(new String[]{serviceId});
                                } else {

                                    //reload the current episode
                                    if (player != null) {
                                        releasePlayer();


                                        preparePlayer(episodes.get(selectedIndex).url);

                                        if (seekPosition > 0) {
                                            player.seekTo(seekPosition);
                                        }


                                    } else {
                                        releasePlayer();
                                        preparePlayer(episodes.get(selectedIndex).url);

                                        if (seekPosition > 0) {
                                            player.seekTo(seekPosition);
                                        }
                                    }

                                    castStarted = false;
                                    playerView.hideController();
                                    controlsLayout.setVisibility(View.GONE);


                                    restorePlayerSelection();
                                }


                                BundleDao bundleDao = new BundleDao(VideoPlayerEXOWatchSeries.this);
                                bundleDao.open();
                                BundleInfo bundleInfo = bundleDao.getBundle(bundleId);
                                bundleDao.close();

                                // The purchase event is logged after playback is set up in either
                                // branch, using the stored bundle name and pendingItem's price.
                                AppUtils.logPurchaseEvent(VideoPlayerEXOWatchSeries.this, bundleId, bundleInfo.name, getResources().getString(R.string.currency), "",
                                        preferences.getString("msisdn", ""), pendingItem.balance);
                            }


                        }
                    }
                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());

                }
            } else {
                try {
                    if (status == 401) {
                        //show registration
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {

                        // Among the error statuses of this request, only 403 uses the dialog
                        // variant that finishes the screen.
                        AppUtils.showConfirmationDialogFinish(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        // A 409 here restarts playback instead of showing an error.
                        restartPlayback();

                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());
                }
            }

        } else if (fn.equals(ServicePurchaseTask.REQUEST_NAME)) {


            if (status == 200) {

                try {

                    if (!data.equals("")) {

                        JSONObject obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            if (!castUrl.equals("")) {
                                //update all records in the db

                                ServicesDao dao = new ServicesDao(VideoPlayerEXOWatchSeries.this);
                                dao.open();

                                dao.unlockService(serviceId);

                                dao.close();

                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                videoDatabase.open();

                                // This VideoInfo carries only serviceId, an unlocked status and a
                                // price of "0"; it has no video id.
                                VideoInfo videoInfo = new VideoInfo();
                                videoInfo.status = "unlocked";
                                videoInfo.videoPrice = "0";
                                videoInfo.serviceId = serviceId;

                                videoDatabase.updateVideoStatus(videoInfo);


                                videoDatabase.close();

                                castUrl = "";
                                controlsLayout.setVisibility(View.VISIBLE);

                                purchaseDone = true;

                                loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(new String[]{serviceId});

                            } else {

                                // When a cast session can take the stream, playback moves there.
                                // The early return also skips the purchase event logged below.
                                if (castSessionState == 0
                                        && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null
                                        && CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {

                                    startCastPlayback();
                                    return;
                                }

                                if (player != null) {
                                    releasePlayer();


                                    preparePlayer(episodes.get(selectedIndex).url);

                                    if (seekPosition > 0) {
                                        player.seekTo(seekPosition);
                                    }

                                } else {
                                    releasePlayer();
                                    preparePlayer(episodes.get(selectedIndex).url);

                                    if (seekPosition > 0) {
                                        player.seekTo(seekPosition);
                                    }
                                }

                                castStarted = false;
                                playerView.hideController();

                                controlsLayout.setVisibility(View.GONE);


                                restorePlayerSelection();
                            }

                            AppUtils.logPurchaseEvent(VideoPlayerEXOWatchSeries.this, serviceId, contentInfo.name, getResources().getString(R.string.currency), "",
                                    preferences.getString("msisdn", ""), currentSubscription.balance);


                        }

                    }

                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());

                }
            } else {
                try {
                    if (status == 401) {
                        //show registration
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {

                        AppUtils.showConfirmationDialogFinish(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        restartPlayback();

                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.v("Exception", "" + error.getMessage());
                }
            }

        } else if (fn.equals(MakeServicePurchaseCall.callName)) {

            if (status == 200) {

                VodPackageDao pkg_dao = null;
                VodPackageTypeDao pkg_type_dao = null;

                JSONObject obj = null;
                try {

                    if (!data.equals("")) {

                        obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            // A 200 response can still report "status" as "Failed". In that case
                            // its "msg" is shown and no local data is touched.
                            if (obj.getString("status").equals("Failed")) {
                                //show failure message for the payment
                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), obj.getString("msg"));

                            } else {
                                //succeeded
                                pkg_dao = new VodPackageDao(this);
                                pkg_type_dao = new VodPackageTypeDao(this);
                                pkg_dao.open();
                                pkg_type_dao.open();
                                pkg_type_dao.deleteUserTypes();
                                // Both package tables are emptied before the loop, so the response
                                // fully replaces them. A malformed response leaves them partly
                                // filled.
                                pkg_dao.deletePurchased();

                                String ORDERID = "";
                                if (!obj.isNull("orderid"))
                                    ORDERID = obj.getString("orderid");

                                String pkgusrid = "";
                                String pkg_price = "";
                                String pkg_duration = "";

                                if (!obj.isNull("msg")) {

                                    JSONArray statusArray = obj.getJSONArray("msg");

                                    for (int i = 0; i < statusArray.length(); i++) {
                                        // Each package is parsed in its own try, so one bad entry
                                        // is logged and skipped while the rest are still stored.
                                        try {

                                            JSONObject todayCount = statusArray.getJSONObject(i);

                                            PackageItem pItem = new PackageItem();
                                            pItem.packageId = todayCount.getString("pkg_id_fk");
                                            pItem.packageUserId = todayCount.getString("pkg_usr_id");
                                            pItem.price = todayCount.getString("pkg_usr_price");
                                            pItem.orderidFk = todayCount.getString("orderid_fk");// order id

                                            VodPackageDao pkgDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
                                            pkgDao.open();
                                            PackageItem fromDb = pkgDao.getPackageById(pItem.packageId);
                                            pkgDao.close();

                                            pItem.label = fromDb.label;
                                            pItem.isPurchased = "1";
                                            // The created date is left unset when the response
                                            // lacks it.
                                            if (!todayCount.isNull("pkg_usr_created")) {
                                                pItem.purchaseDate = todayCount.getString("pkg_usr_created");

                                            }
                                            pItem.duration = todayCount.getString("pkg_usr_duration");

                                            // one_time defaults to "0" when the key is absent or
                                            // null.
                                            if (!todayCount.isNull("one_time")) {
                                                pItem.oneTime = todayCount.getString("one_time");
                                            } else {
                                                pItem.oneTime = "0";
                                            }

                                            // Only the package whose orderid_fk equals the
                                            // response "orderid" supplies the user package id,
                                            // price and duration for the follow-up call. With no
                                            // match, those values stay "".
                                            if (ORDERID.equals(pItem.orderidFk)) {
                                                packageUserId = pItem.packageUserId;
                                                pkgusrid = pItem.packageUserId;

                                                pkg_price = pItem.price;
                                                pkg_duration = pItem.duration;
                                            }

                                            pkg_dao.insert(pItem);


                                            // "types" is required. A missing array throws after
                                            // the package row is already inserted, which leaves
                                            // that package without type rows.
                                            JSONArray typeArray = todayCount.getJSONArray("types");
                                            for (int t = 0; t < typeArray.length(); t++) {

                                                JSONObject typeItem = typeArray.getJSONObject(t);
                                                PackageTypeModel typeModel = new PackageTypeModel();
                                                typeModel.packageId = pItem.packageId;
                                                typeModel.packageUserId = pItem.packageUserId;
                                                typeModel.type = typeItem.getString("usr_video_type_id");
                                                typeModel.vodRemaining = typeItem.getString("usr_type_remaining");
                                                typeModel.vodQuantity = typeItem.getString("usr_type_quantity");

                                                pkg_type_dao.insert(typeModel);
                                            }
                                        } catch (Exception error) {
                                            Log.v("SQLITE INSERT Packages", error.getMessage());
                                        }
                                    }
                                }
                                pkg_type_dao.close();
                                pkg_dao.close();

                                bufferingIcon.setVisibility(View.GONE);

                                castUrl = "";
                                purchaseDone = true;

                                // On success the purchase is chained to WatchVodFromPackageCall,
                                // whose result is handled further down in this method.
                                new WatchVodFromPackageCall(this, this).execute(new String[][]{{"pkg_usr_id_fk", pkgusrid}, {"pkg_price", pkg_price},
                                        {"pkg_duration", pkg_duration}, {"video_id", videoId}, {"service_id", serviceId}});

                            }
                        }
                    }

                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);

                }
            } else {
                try {
                    if (status == 401) {
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 203) {
                        AppUtils.restartToSplash(this);
                    } else if (status == 403) {
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        //already owned in past
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);
                }
            }
        } else if (fn.equals(WatchVodFromPackageCall.callName)) {

            if (status == 200) {
                VodPackageDao pkg_dao = null;
                VodPackageTypeDao pkg_type_dao = null;
                VodPackagesVideosStore pkgVodStore = null;
                JSONObject obj = null;
                try {

                    if (!data.equals("")) {

                        obj = new JSONObject(data);
                        if (!obj.isNull("status")) {

                            if (obj.getString("status").equals("Failed")) {

                                //show failure message for the payment

                                AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), obj.getString("msg"));

                            } else {

                                pkg_dao = new VodPackageDao(this);
                                pkg_type_dao = new VodPackageTypeDao(this);
                                pkgVodStore = new VodPackagesVideosStore(this);
                                pkg_dao.open();
                                pkg_type_dao.open();
                                pkgVodStore.open();
                                pkg_type_dao.deleteUserTypes();
                                pkg_dao.deletePurchased();
                                pkgVodStore.clearVodPackageVideos();


                                if (!obj.isNull("msg")) {

                                    JSONArray statusArray = obj.getJSONArray("msg");
                                    for (int i = 0; i < statusArray.length(); i++) {
                                        try {

                                            JSONObject todayCount = statusArray.getJSONObject(i);

                                            PackageItem pItem = new PackageItem();
                                            pItem.packageId = todayCount.getString("pkg_id_fk");
                                            pItem.packageUserId = todayCount.getString("pkg_usr_id");
                                            pItem.price = todayCount.getString("pkg_usr_price");
                                            //get the package name
                                            VodPackageDao pkgDao = new VodPackageDao(VideoPlayerEXOWatchSeries.this);
                                            pkgDao.open();
                                            PackageItem fromDb = pkgDao.getPackageById(pItem.packageId);
                                            pkgDao.close();

                                            pItem.label = fromDb.label;
                                            pItem.isPurchased = "1";
                                            if (!todayCount.isNull("pkg_usr_created")) {
                                                pItem.purchaseDate = todayCount.getString("pkg_usr_created");

                                            }
                                            pItem.duration = todayCount.getString("pkg_usr_duration");

                                            if (!todayCount.isNull("one_time")) {
                                                pItem.oneTime = todayCount.getString("one_time");
                                            } else {
                                                pItem.oneTime = "0";
                                            }

                                            pkg_dao.insert(pItem);


                                            // As above, the package row is already inserted when
                                            // "types" is read, so an entry without that array
                                            // keeps its row but gets no type rows.
                                            JSONArray typeArray = todayCount.getJSONArray("types");
                                            for (int t = 0; t < typeArray.length(); t++) {

                                                JSONObject typeItem = typeArray.getJSONObject(t);
                                                PackageTypeModel typeModel = new PackageTypeModel();
                                                typeModel.packageId = pItem.packageId;
                                                typeModel.packageUserId = pItem.packageUserId;
                                                typeModel.type = typeItem.getString("usr_video_type_id");
                                                typeModel.vodRemaining = typeItem.getString("usr_type_remaining");
                                                typeModel.vodQuantity = typeItem.getString("usr_type_quantity");

                                                pkg_type_dao.insert(typeModel);
                                            }
                                            // The "VOD" list is optional and is only checked for
                                            // presence. Its entries link video ids to the user
                                            // package id.
                                            if (todayCount.has("VOD")) {
                                                JSONArray vodArray = todayCount.getJSONArray("VOD");
                                                for (int t = 0; t < vodArray.length(); t++) {

                                                    JSONObject typeItem = vodArray.getJSONObject(t);
                                                    PackageModel typeModel = new PackageModel();
                                                    typeModel.packageUserId = pItem.packageUserId;
                                                    typeModel.videoId = typeItem.getString("video_id_fk");
                                                    pkgVodStore.replaceVodPackageVideo(typeModel);
                                                }
                                            }
                                        } catch (Exception error) {
                                            Log.v("SQLITE INSERT Packages", error.getMessage() + "");
                                        }
                                    }
                                }

                                pkg_type_dao.close();
                                pkg_dao.close();
                                pkgVodStore.close();
                                //start the video that was purchased
                                castUrl = "";
                                bufferingIcon.setVisibility(View.GONE);
                                purchaseDone = true;

                                // The purchased video opens in VideoPlayerEXOActivity with the ids
                                // gathered here. Because this activity finishes right away, it
                                // does not receive the result for request code 3000.
                                Intent galleryIntent = new Intent(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOActivity.class);
                                galleryIntent.putExtra("serviceid", serviceId);
                                galleryIntent.putExtra("videoname", videoName);
                                galleryIntent.putExtra("pkg_usr_id_fk", packageUserId);
                                galleryIntent.putExtra("videoid", videoId);
                                galleryIntent.putExtra("ParentServiceID", parentServiceId);
                                VideoPlayerEXOWatchSeries.this.startActivityForResult(galleryIntent, 3000);
                                finish();

                            }
                        }
                    }

                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);
                }
            } else {
                try {
                    if (status == 401) {
                        //show registration
                        AppUtils.showRegistrationRedirectDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));

                    } else if (status == 400 || status == 500) {
                        AppUtils.showConfirmationDialogNoFinish(this, getResources().getString(R.string.server_issue),
                                getResources().getString(R.string.please_try_again_later));
                    } else if (status == 403) {
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.failed), getResources().getString(R.string.no_balance));
                    } else if (status == 409) {
                        //already owned in past
                        AppUtils.showPurchaseConfirmation(this, getResources().getString(R.string.owened_content_title), getResources().getString(R.string.owened_content_subtitle));
                    } else {
                        AppUtils.showConfirmationDialogNoFinish(this,

                                getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
                    }
                } catch (Exception error) {
                    Log.e("MakeServiceVODPurchase Exception", "Error!", error);
                }
            }

        }
    }

    private boolean playbackFlag;
    private TrackSelectionHelper castHelper;
    String extraInfo;
    boolean isFinishing = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller is hidden on every key event. The activity gets first chance at the
        // event, then the player view's media-key handling.
        playerView.hideController();
        if (super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event)) {
            return true;
        } else {
            return false;
        }
    }

    void startCountdown(long time) {
        // The time is in seconds and one extra second is added to the run, so time = 5 gives a
        // 6000 ms countdown ticking once per second.
        this.hideControlsTimer = new CountDownTimer((time + 1) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                // This field receives whole seconds remaining, not milliseconds.
                lastPositionMs = second;
                if (second / 60 > 0) {
                    if (second > 0) {
                        // Minutes and seconds are not zero-padded, so 125 seconds shows as "2:5".
                        durationPreviewText.setText(second / 60 + ":" + second % 60);
                    } else if (second == 0) {
                        durationPreviewText.setText("" + second / 60);

                    }
                } else if (second / 60 <= 0) {
                    durationPreviewText.setText("" + second);
                    Log.v("DurationSec", "" + second);
                }
            }

            @Override
            public void onFinish() {
                // The position is saved before playback is retried. A back press that marked the
                // screen as finishing stops here, after the controls are hidden.
                try {
                    if (player != null) {
                        saveCurrentPosition();
                    }
                    releasePlayer(VideoPlayerEXOWatchSeries.this);
                    controlsContainer.setVisibility(View.GONE);
                    if (isFinishing) {
                        return;
                    }
                    // Playback started from a bundle asks the user about continuing; anything else
                    // only reapplies the flags.
                    if (fromBundle.equals("from_bundle")) {
                        showContinueWatchingDialog();
                    } else {
                        showPackagesDialog(VideoPlayerEXOWatchSeries.this, false, true);
                    }
                } catch (Exception e) {
                    Log.v("Exception", "" + e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void finish() {
        // Result code 200 reports a completed purchase back to the caller.
        if (this.purchaseDone) {
            setResult(200, getIntent());
        }
        super.finish();

    }

    /**
     * Precondition: player is non-null and selectedIndex points into episodes; the default of -1
     * throws.
     */
    void savePlayerVideoTime() {

        this.sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        Log.v("savePlayerVideoTime", "1");

        if (sharedPrefs.contains(serviceId)) {

            editor.remove(serviceId);
        }


        // Stored as "<episode id>_<position in ms>" under the service id
        editor.putString(serviceId, episodes.get(selectedIndex).videoId + "_" + player.getCurrentPosition());
        Log.v("savePlayerVideoTime", episodes.get(selectedIndex).videoId + "_" + player.getCurrentPosition());
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();

    }

    void saveWatchHistory(final String serviceId, final String videoId, final String lastPos, String dur) {
        final ServicesDao serviceDB = new ServicesDao(VideoPlayerEXOWatchSeries.this);
        serviceDB.open();
        // Service progress is written only when the content has a last video id. The parent
        // service, if set, gets the same value.
        if (!this.contentInfo.isBookmark.equals("")) {
            serviceDB.updateBookmark(serviceId, lastPos);
            if (!parentServiceId.equals("")) {
                serviceDB.updateBookmark(parentServiceId, lastPos);
            }
        }
        if (!videoId.equals("")) {
            final VideoDatabase videoDB = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            videoDB.open();
            // Only type "1" content updates the per-video record, keyed as
            // "<videoId>_<serviceId>".
            if (this.contentInfo.isMovie.equals("1")) {
                VideoInfo tempVid = new VideoInfo();
                tempVid = videoDB.getVideoById(videoId + "_" + serviceId);
                tempVid.serviceId = AppConfig.PLACEHOLDER_CODE;
                // "SS" formats milliseconds padded to at least two digits, so 5 ms ends in "05"
                // but 123 ms ends in "123", and the string length varies.
                tempVid.watchedDate = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
                videoDB.insertVideo(tempVid);
                if (!tempVid.isBookmark.equals("")) {
                    videoDB.updateBookmark(videoId + "_" + serviceId, lastPos);
                }
            }
            videoDB.close();
        }
        serviceDB.close();
        // The bookmark is sent whether or not any local record was updated.
        new VideoBookmarkTask(this, this, VideoBookmarkTask.SAVE_BOOKMARK).execute(serviceId, videoId, dur);
    }

    void saveCurrentPosition() {
        seekPosition = player.getCurrentPosition();
        Log.v("CCSavePosition", "" + seekPosition.toString());
    }

    @Override
    public void left2right(View view) {
        Log.v("left2right", "left2right");
        try {
            // Swipes are ignored during a preview or while the overlay is already shown.
            if (castUrl.equals("")) {
                if (!controlsShown) {
                    controllerHidden = true;
                    playerView.hideController();
                    controlsLayout.setVisibility(View.GONE);
                    bufferingIcon.setVisibility(View.GONE);

                    showChannelList();
                }
            }
        } catch (Exception e) {
            Log.v("Left2right", "" + e.getMessage());
        }
    }

    public void purchasePackage() {

        VodPackageDao tempPackageDao = new VodPackageDao(this);
        tempPackageDao.open();
        activePackages.clear();
        activePackages = tempPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.isMovie);
        tempPackageDao.close();
        String m = "";
        String id = "";
        String quantity = "";
        String duration = "";
        // Only the first package is ever picked
        for (int k = 0; k < this.activePackages.size(); k++) {
            this.activePackages.get(0).selected = false;
            id = this.activePackages.get(0).packageId;
            m = this.activePackages.get(0).packageUserId;
            quantity = this.activePackages.get(0).price;
            duration = this.activePackages.get(0).duration;

            this.activePackages.get(0).selected = true;
            // Throws NumberFormatException if the package id is not numeric. With no packages the
            // loop never runs, and empty strings are sent.
            this.selectedPackageId = Integer.parseInt(id);
        }
        packageUserId = m;

        new WatchVodFromPackageCall(this, this).execute(new String[][]{{"pkg_usr_id_fk", m}, {"pkg_price", quantity}, {"pkg_duration", duration}, {"video_id", videoId}, {"service_id", serviceId}});
    }

    @Override
    public void onBackPressed() {
        Log.v("onBackPressed", "onBackPressed");
        // The toast is cancelled so it does not stay on screen after leaving.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        saveLastChannelIndex();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        finishOnSave = true;

        // isFinishing is set only when a countdown was running.
        if (hideControlsTimer != null) {
            isFinishing = true;
            hideControlsTimer.cancel();
            hideControlsTimer = null;

        }
        // While the overlay is shown, back only hides it and does not leave the player.
        if (controlsShown == true) {
            hideOverlay();
        } else {
            Log.v("showcontroller back", "" + controllerHidden);
            playerView.hideController();
            controlsLayout.setVisibility(View.GONE);
            try {
                // Free, unlocked content records watch history and releases the player without
                // finishing here. Other content finishes at once with result 1111.
                if (this.contentInfo.isPpv.equals("0") && this.contentInfo.status.equals("0")) {
                    String videoId = episodes.get(selectedIndex).videoId;
                    // The third argument is the fixed value "1", and the current player position
                    // in ms is passed as the duration that goes to the bookmark task.
                    saveWatchHistory(this.serviceId, videoId, "1", "" + player.getCurrentPosition());
                    releasePlayer();
                } else {
                    releasePlayer();
                    setResult(1111, getIntent());
                    finish();
                }
                backButton.setVisibility(View.GONE);
            } catch (Exception e) {
                releasePlayer();
                setResult(1111, getIntent());
                finish();
                backButton.setVisibility(View.GONE);
            }
        }
    }

    private long playerPosition;
    private boolean focusGained;
    SimpleExoPlayerView simpleExoPlayerView;
    private DataSource.Factory mediaDataSourceFactory;
    FrameLayout previewLayout;


    RelativeLayout skipPreviewLayout;
    int screenWidth = 0;
    ImageView ccSettingsView;
    ImageView wifiIcon;
    Button extraButton;
    LinearLayout sideMenuLayout;
    String isTest;
    String vodPreview;
    String vodPackages;
    ServiceInfo serviceInfo = new ServiceInfo();
    int playServicesStatus;
    ImageView sdBadge;
    TextView titleTextView;
    ImageView openChannelsButton;
    ImageView loadingView;

    // open channel list
    boolean isOpenChannelList = false;
    String lastChannelIndex = "";

    String previewUrl = "";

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
                this.castUrl = extras.getString("preview_url");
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

        ServicesDao db = new ServicesDao(VideoPlayerEXOWatchSeries.this);
        db.open();
        serviceInfo = db.getServiceById(serviceId);
        db.close();



        audioTracks = AppUtils.getBundlesByServiceId(this, serviceId);
        bottomBar = (LinearLayout) findViewById(R.id.controls_root);
        sdBadge = (ImageView) findViewById(R.id.imageViewSD);
        hdBadge = (ImageView) findViewById(R.id.imageViewHD);
        sideMenuLayout = (LinearLayout) findViewById(R.id.epgsidemenuleft);
        channelListView = (ListView) findViewById(R.id.sidemenulist1);
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        playerView = simpleExoPlayerView;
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
                releasePlayer(VideoPlayerEXOWatchSeries.this);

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
                    showPackagesDialog(VideoPlayerEXOWatchSeries.this, false, true);
            }
        });


        // The preview overlay and its countdown appear only when a preview url was passed.
        if (!castUrl.equals(""))
        {
            previewLayout.setVisibility(View.VISIBLE);
            // preview_duration must be present and numeric whenever preview_url is set, or this
            // parse throws. The fraction is dropped, so "30.7" becomes 30.
            previewDuration = (long) Float.parseFloat(previewDurationText);
            startCountdown(previewDuration);
        }
        else if (castUrl.equals(""))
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
        // The other parts of this player name these views differently.
        backButton = loadingView;
        bufferingIcon = openChannelsButton;
        bannerView = wifiIcon;
        iconView = sdBadge;
        controlsContainer = previewLayout;
        controlsContainer2 = bottomBar;
        titleText2 = titleTextView;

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
                channelNameView.setText(episodes.get(index1).videoName);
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
        channelAdapter2 = channelAdapter;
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
                            releasePlayer(VideoPlayerEXOWatchSeries.this);
                            preparePlayer(VideoPlayerEXOWatchSeries.this, episodes.get(selectedIndex).url);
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
        if (castUrl.equals(""))
        {
            loadTask = new RetrieveSeriesPlaylistTask(this, this).execute(serviceId);
        }
        else if (!castUrl.equals(""))
        {
            preparePlayer(castUrl);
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

    private boolean playbackFailed;
    private long lastPosition2;



    @Override
    protected void onPause() {
        Log.v("onPause", "onPause");

        // The position is saved before release because a released player can no longer report it.
        if(player != null) {
            saveCurrentPosition();
            releasePlayer();
        }
        // Must stay paired with registerReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(notificationReceiver);

        // Dialogs are dismissed while pausing so none stays attached to a window that is going
        // away. The cast and audio dialogs are only checked once casting has started.
        if (castStarted) {
                if (castDialog != null && castDialog.isShowing()) {
                    castDialog.dismiss();
                }
                if (castDialog2 != null && castDialog2.isShowing()) {
                    castDialog2.dismiss();
                }
                if (audioDialog != null && audioDialog.isShowing()) {
                    audioDialog.dismiss();
                }


        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        if (activationDialog != null && activationDialog.isShowing()) {
            activationDialog.dismiss();
        }

        AlertDialog dialog3= TrackSelectionHelper.dialog;
        if (dialog3 != null && dialog3.isShowing()) {
            dialog3.dismiss();
        }

        lastPosition=0;

        // Nulling after cancel lets later checks treat a null timer as "none running".
        if(hideControlsTimer!=null) {
            controlsContainer.setVisibility(View.GONE);
            hideControlsTimer.cancel();
            hideControlsTimer=null;
        }
        // elapsedTime is reset together with channelTimer, so a later timer starts counting from
        // zero.
        if(channelTimer!=null) {
            elapsedTime=0;
            channelTimer.cancel();
            channelTimer=null;
        }

        super.onPause();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are handled only when castSessionState is non-zero or there is no cast session
        // with a remote media client. During an active remote session with state 0, errors are
        // ignored here.
        if (this.castSessionState != 0 || CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() == null || CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() == null) {
            String expectedDecoderErrorMessage = null;
            // Type 1 is ExoPlaybackException.TYPE_RENDERER, the only type whose renderer exception
            // can carry decoder details.
            if (error.type == 1) {
                Exception cause = error.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null decoderName means no decoder was found to try, so the message names
                    // the MIME type. Otherwise the named decoder failed to instantiate.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            expectedDecoderErrorMessage = this.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            expectedDecoderErrorMessage = this.getString(R.string.error_no_secure_decoder, new Object[]{decoderInitializationException.mimeType});
                        } else {
                            expectedDecoderErrorMessage = this.getString(R.string.error_no_decoder, new Object[]{decoderInitializationException.mimeType});
                        }
                    } else {
                        expectedDecoderErrorMessage = this.getString(R.string.error_instantiating_decoder, new Object[]{decoderInitializationException.decoderName});
                    }
                }
            }
            if (expectedDecoderErrorMessage != null) {
                this.showToast(expectedDecoderErrorMessage);
            }

            this.playbackFailed = true;
            isBehindLiveWindow(error);

            // The recovery runs 3 seconds later and is skipped if casting started meanwhile. Each
            // error replaces the controlsTimer reference with a new timer.
            this.controlsTimer = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (!VideoPlayerEXOWatchSeries.this.castStarted) {
                        displayErrorMessage(VideoPlayerEXOWatchSeries.this);
                    }

                }
            };
            this.controlsTimer.start();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // All state handling is skipped while the screen is off.
            if(AppUtils.isScreenOn(powerManager)) {
                backButton.setVisibility(View.GONE);
                String text = "playWhenReady=" + playWhenReady + ", playbackState=";
                // 4, 2 and 3 are ExoPlayer's STATE_ENDED, STATE_BUFFERING and STATE_READY. The
                // switch below only builds a log line.
                if (playbackState == 4) {
                    if (!castUrl.equals("")) {
                        if(hideControlsTimer!=null) {
                            controlsContainer.setVisibility(View.GONE);
                            lastPosition=0;
                            hideControlsTimer.cancel();
                            hideControlsTimer=null;
                        }
                        releasePlayer();
                        finish();
                        return;
                    } else {
                        // The next episode is played in place by releasing and preparing a new
                        // source. When the last one ends, nextIndex equals size, and the activity
                        // closes after saving history for that episode. With an empty list and
                        // selectedIndex -1, nextIndex is 0, so it finishes without saving.
                        int nextIndex = selectedIndex + 1;
                        if (nextIndex < episodes.size()) {
                            Log.v("onStateChanged", "1");
                            selectedIndex = nextIndex;
                            releasePlayer();
                            String source = episodes.get(selectedIndex).url;
                            preparePlayer(source);
                        } else if (nextIndex == episodes.size()) {
                            //save watch history and close the player when there are no more episodes
                            try {
                                if (episodes.size() > 0) {
                                    if (episodes.get(selectedIndex).videoId != null) {
                                        String videoId = episodes.get(selectedIndex).videoId;
                                        saveWatchHistory(serviceId, videoId, "0", "-1");
                                    }
                                }
                                releasePlayer();
                                finish();
                                Log.v("onStateChanged", "2");
                            } catch (Exception e) {
                                releasePlayer();
                                finish();
                                Log.v("Exception", "" + e.getMessage());
                            }
                        }
                    }

                    // finish() does not stop this method, so both calls still run after the
                    // non-cast branches close the activity. Only the castUrl branch returns early.
                    updateTitle();
                    hideOverlay();
                }

                // Buffering events are counted in pairs while adsEnabled is set. The first records
                // the start in whole seconds and the second logs the elapsed minutes, then resets.
                // currentTimeMillis()/1000 is long division, so fractions are dropped: a start at
                // 1000 s and a second event at 1130 s logs 130 s, which is 2 minutes.
                if (playbackState == 2) {
                    Log.v("Buffering buffer", "");
                    if (adsEnabled) {
                        if (bufferEvents == 0) {
                            bufferEvents++;
                            bufferStartTime = System.currentTimeMillis() / 1000;
                            Log.v("Time", "" + bufferStartTime);
                        } else {
                            bufferEvents++;
                        }

                        if (bufferEvents == 2) {
                            bufferEvents = 0;
                            double time2 = System.currentTimeMillis() / 1000;
                            Log.v("Time1", "" + time2);
                            Log.v("minutes", "" + TimeUnit.SECONDS.toMinutes((long) (time2 - bufferStartTime)));
                        }
                    }
                    if (!castUrl.equals("")) {
                        if(hideControlsTimer!=null) {
                            hideControlsTimer.cancel();
                            hideControlsTimer=null;
                        }
                    }else {

                        // channelTimer is paused while buffering and restarted on READY.
                        // CountDownTimer.start() always begins from the full duration again.
                        if (channelTimer != null) {
                            channelTimer.cancel();
                        }
                    }
                    backButton.setVisibility(View.VISIBLE);
                }
                if (playbackState == 3) {
                    // adsEnabled is static, so the first READY in any instance enables buffer
                    // timing for all later ones.
                    adsEnabled = true;
                    if (!castUrl.equals("")) {

                        // The preview's countdown goes on from the seconds left at its last tick.
                        startCountdown(lastPositionMs);
                    }else {

                        if (channelTimer != null) {
                            channelTimer.start();
                        }
                    }
                    backButton.setVisibility(View.GONE);
                }

                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        text += "buffering";
                        break;
                    case ExoPlayer.STATE_ENDED:
                        text += "ended";
                        break;
                    case ExoPlayer.STATE_IDLE:
                        text += "idle";
                        break;
                    case ExoPlayer.STATE_READY:
                        text += "ready";
                        break;
                    default:
                        text += "unknown";
                        break;
                }
                Log.v("onStateChanged text", "" + text);
            }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        // Playback resumes at the current episode only if the first requested permission was
        // granted. Any other result closes the player.
        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            // Permission granted
            String source = episodes.get(selectedIndex).url;
            preparePlayer(source);
        } else {
            // Display a toast if user denies permission
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.storage_access_denied),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected  void onRestart() {
        super.onRestart();
        Log.v("onRestart", "onRestart");
        try {
            if(AppUtils.isScreenOn(powerManager)) {
                // An empty castUrl means local playback. onPause released the player, so it is
                // rebuilt here for the current episode and moved to seekPosition. This requires
                // selectedIndex to point into episodes.
                if (castUrl.equals("")) {
                    if(castStarted) {
                        if (castDialog != null) {
                            if (castDialog.isShowing()) {
                                castDialog.show();
                            }
                        }

                        preparePlayer(episodes.get(selectedIndex).url);
                        player.seekTo(seekPosition);
                    }else {
                        preparePlayer(episodes.get(selectedIndex).url);
                        player.seekTo(seekPosition);
                    }
                    playerView.hideController();
                    controlsLayout.setVisibility(View.GONE);
                    // These are static flags, shared by every instance of this activity.
                    chromecastReady = true;
                    bitrateApplied = true;
                    dialogsRestored = true;
                    bitrateSet = true;
                    restorePlayerSelection();
                } else {
                    if (!castUrl.equals("")) {
                        // onPause resets lastPosition to 0, so after a pause this countdown starts
                        // from the beginning unless something else set it since.
                        if(lastPosition==0) {
                            startCountdown(lastPosition);
                        }
                    }
                }
            }

        }catch (Exception e){
            Log.v("Exception", ""+e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        Log.v("onResume", "onResume");
        super.onResume();

        // Create a new intent filter instance
        IntentFilter intentFilter = new IntentFilter();

        // Add an action to intent filter instance
        intentFilter.addAction("Action");


        // Add a category
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Register the broadcast receiver
        registerReceiver(notificationReceiver,intentFilter);


    }

    /////When a cast session is ending and the preference is "0",
    /////block screen capture again
    @Override
    public void onSessionEnding(Session session) {
        Log.v("Tuts+", "onSessionEnding");
        // Only the exact value "0" changes the flag. A missing key reads as "" and leaves the
        // window as it is.
        if(preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        Log.e("Tuts+", "onSessionResumed");
        startCastPlayback();
    }

    /////When a cast session is starting and the preference is "0",
    /////allow screen capture
    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        // Screen capture is allowed while a cast session starts and blocked again in
        // onSessionEnding, under the same preference check.
        if(preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onStop() {
        Log.v("onStop", "onStop");
        if(player != null) {
            saveCurrentPosition();
        }else {
            releasePlayer();
        }
        super.onStop();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Subtitle and bitrate preferences are reapplied on every track change, before the support
        // checks warn about unplayable tracks.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo=trackSelector.getCurrentMappedTrackInfo();
        applyPreferredSubtitle(trackGroups);
        applyPreferredBitrate(trackGroups);
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes video tracks, but none are playable by this device");
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast("Media includes audio tracks, but none are playable by this device");
            }
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged",  "width: " + width + ", height: " + height);
        // The badge shows for 3 seconds and is then hidden. Height 720 or more shows hdBadge, so
        // 1280x720 counts as HD and 854x480 shows iconView. onTick also fires right at start, so
        // the badge appears without waiting a second.
        new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
                if(height>=720){
                    iconView.setVisibility(View.GONE);
                    hdBadge.setVisibility(View.VISIBLE);
                }else {
                    iconView.setVisibility(View.VISIBLE);
                    hdBadge.setVisibility(View.GONE);
                }
            }

            public void onFinish() {
                iconView.setVisibility(View.GONE);
                hdBadge.setVisibility(View.GONE);

            }
        }.start();
    }

    @Override
    public void right2left(View v) {
        Log.v("right2left", "right2left");
        try {
            // Swiping only hides the overlay during local playback and while controls are shown.
            if (castUrl.equals("")) {
                bufferingIcon.setVisibility(View.GONE);
                if(controlsShown) {
                    hideOverlay();
                    Log.v("right2left", "right2left111111");
                }
            }
        }catch (Exception e){
            Log.v("right2left", ""+e.getMessage());
        }
    }

    Button previousButton, audioEnabledButton;
    MediaRouteButton mediaRouteButton;

    public void showTrackMenu() {
        // controllerHidden flips only when a controls timer is pending. That timer is cancelled
        // and cleared so it cannot act on controls that are hidden here.
        if (controlsTimer != null) {
            if (controllerHidden) {
                controllerHidden = false;

            } else {
                controllerHidden = true;
            }

            controlsTimer.cancel();
            controlsTimer = null;
        }
        controlsContainer2.removeAllViews();

        playerView.hideController();
        controlsLayout.setVisibility(View.GONE);
        SharedPreferences sharedPrefs = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        // The locale is applied before the dialog inflates its layout, so its texts come out in
        // the stored language. This local sharedPrefs hides the field of the same name.
        setAppLocale(sharedPrefs.getString(AppConfig.LANGUAGES_KEY, ""));


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The menu is inset from the screen by a fixed margin of 120 px in width and 140 px in
        // height, for example 1800 x 940 on a 1920 x 1080 display.
        int width = getResources().getDisplayMetrics().widthPixels - 120;
        int height = getResources().getDisplayMetrics().heightPixels - 140;
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.gravity = Gravity.CENTER;
        wlp.height = height;
        wlp.width = width;
        // A new LayoutParams replaces all of the window's attributes, not just the gravity and
        // size set here.
        window.setAttributes(wlp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cc_vod_menu_bar);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        buyButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_enabled);
        previousButton = (Button) dialog.findViewById(R.id.adaptive_bitrate_disabled);
        audioEnabledButton = (Button) dialog.findViewById(R.id.buttonaudioenabled);
        audioDisabledButton = (Button) dialog.findViewById(R.id.buttonaudiodisable);
        ccEnabledButton = (Button) dialog.findViewById(R.id.buttoncc);
        playButton = (Button) dialog.findViewById(R.id.buttonccdisable);

        // With no player, the six buttons keep the visibility set in the layout.
        if (player != null) {
            if (player.getPlaybackState() == player.STATE_IDLE || player.getPlaybackState() == player.STATE_BUFFERING) {
                buyButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
                ccEnabledButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }

            // Track groups are looked up by renderer index here
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Visibility here rests on fixed renderer positions: 2 for captions, 1 for
                // quality, 0 for audio. Captions need more than one group; the others need at
                // least one. The click handlers find renderers by type instead.
                if (mappedTrackInfo.getTrackGroups(2).length > 1) {
                    ccEnabledButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                } else {
                    ccEnabledButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
                if (mappedTrackInfo.getTrackGroups(1).length > 0) {
                    buyButton.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.GONE);
                } else {
                    buyButton.setVisibility(View.GONE);
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (mappedTrackInfo.getTrackGroups(0).length > 0) {
                    audioEnabledButton.setVisibility(View.VISIBLE);
                    audioDisabledButton.setVisibility(View.GONE);
                } else {
                    audioEnabledButton.setVisibility(View.GONE);
                    audioDisabledButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Without mapped track info, every option shows its disabled variant.
                ccEnabledButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.VISIBLE);
                audioEnabledButton.setVisibility(View.GONE);
                audioDisabledButton.setVisibility(View.VISIBLE);
            }

        }

        ccEnabledButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                // The dialog is dismissed first so it closes even when the player or track info is
                // missing. Any exception is logged with e.getMessage() + "" because the message
                // may be null.
                try {
                    dialog.dismiss();
                    if (player == null) {
                        return;
                    }
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null) {
                        return;
                    }

                    // break only leaves the switch, so the loop keeps going. Every renderer of the
                    // matching type with tracks sets the tag and opens its own selection dialog.
                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_TEXT:
                                    ccEnabledButton.setText(R.string.choose_captions);
                                    ccEnabledButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        // The tag read from buttonView was set on the line above,
                                        // since buttonView is this same button. A missing tag
                                        // would make the Integer cast fail, and the catch would
                                        // only log it.
                                        getTrackDialogHelper(VideoPlayerEXOWatchSeries.this).show(VideoPlayerEXOWatchSeries.this, ccEnabledButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) buttonView.getTag());
                                    }
                                    break;

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", e.getMessage() + "");
                }

            }
        });


        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                try {
                    dialog.dismiss();
                    if (player == null) {
                        return;
                    }
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null) {
                        return;
                    }

                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);

                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_VIDEO:
                                    buyButton.setText(R.string.quality);
                                    buyButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getTrackDialogHelper(VideoPlayerEXOWatchSeries.this).show(VideoPlayerEXOWatchSeries.this, buyButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) buttonView.getTag());
                                    }
                                    break;

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v("CCButtonEnabled", e.getMessage() + "");
                }

            }
        });

        audioEnabledButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View buttonView) {
                try {
                    dialog.dismiss();
                    if (player == null) {
                        return;
                    }
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                    if (mappedTrackInfo == null) {
                        return;
                    }


                    for (int i = 0; i < mappedTrackInfo.length; i++) {
                        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);

                        if (trackGroups.length != 0) {
                            switch (player.getRendererType(i)) {
                                case C.TRACK_TYPE_AUDIO:
                                    audioEnabledButton.setText(R.string.audio);
                                    audioEnabledButton.setTag(i);
                                    mappedTrackInfo = getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo();
                                    if (mappedTrackInfo != null) {
                                        getTrackDialogHelper(VideoPlayerEXOWatchSeries.this).show(VideoPlayerEXOWatchSeries.this, audioEnabledButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) buttonView.getTag());
                                    }
                                    break;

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
     * The store is queried by videoId, and each row's video id is checked again. Every matching
     * row starts one VideoPlayerEXOActivity with request code 3000, so packageUserId ends up
     * holding the id from the last match. A row with a null videoIdFk throws from equals().
     */
    public void openVideoPlayer() {
        VodPackagesVideosStore vodPackagesVideo = new VodPackagesVideosStore(this);
        vodPackagesVideo.open();
        ArrayList<PackageModel> vodPackageUserId = vodPackagesVideo.getVodPackageVideosByVideo(videoId);
        for (int i = 0; i < vodPackageUserId.size(); i++) {

            PackageModel packageModel = vodPackageUserId.get(i);
            String vpv_video_id_fk = packageModel.videoId;
            if (vpv_video_id_fk.equals(videoId)) {
                packageUserId = packageModel.packageUserId;
                // Marks that this screen was left for the package player. The result for request
                // 3000 is handled elsewhere.
                finishAfterLoad = true;
                Intent videoPlayerActivity = new Intent(VideoPlayerEXOWatchSeries.this, VideoPlayerEXOActivity.class);
                videoPlayerActivity.putExtra("serviceid",serviceId);
                videoPlayerActivity.putExtra("videoname", videoName);
                videoPlayerActivity.putExtra("pkg_usr_id_fk", packageUserId);
                videoPlayerActivity.putExtra("videoid", videoId);
                videoPlayerActivity.putExtra("ParentServiceID",parentServiceId);
                startActivityForResult(videoPlayerActivity, 3000);
            }
        }
        // The store is closed only when the loop finishes without throwing.
        vodPackagesVideo.close();
    }

    @SuppressLint("InflateParams")
    void showErrorDialog(String errorMsg, String packageName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Touching outside does not close the dialog, and the cancel button is hidden, so confirm
        // is the only way out. Confirm returns result code 50 with the launching intent and
        // finishes this screen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        TextView iconTypeTextView = (TextView) dialogView.findViewById(R.id.icon_type_description);
        TextView channelNameTextView = (TextView) dialogView.findViewById(R.id.name);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);
        Button confirmedBtn = (Button) dialogView.findViewById(R.id.confirmed);
        cancelBtn.setVisibility(View.GONE);
        confirmedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent= getIntent();
                setResult(50,intent);
                finish();
            }
        });
        iconTypeTextView.setText(errorMsg);
        channelNameTextView.setText(packageName);
    }

    /**
     * Starts a 30 s countdown that ticks once per second. elapsedTime counts ticks, not
     * milliseconds, so the viewership event is logged on the 29th tick, shortly before the
     * countdown would end. It is logged at most once per run, because the timer is cancelled right
     * after.
     */
    void startWatchTimer() {
        channelTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                elapsedTime = elapsedTime + 1;
                Log.v("futureFaceBookDurationSec", elapsedTime + "");
                if (elapsedTime >= 29) {
                    try {
                        String contentQuantifier = "";
                        // A contentType outside "0" to "3" leaves the quantifier empty, and the
                        // event is still logged. A null contentType throws and is handled like a
                        // failed lookup.
                        if (contentInfo.isMovie.equals("0")) {
                            contentQuantifier = getResources().getString(R.string.clips);

                        } else if (contentInfo.isMovie.equals("1")) {
                            contentQuantifier = getResources().getString(R.string.movies);

                        } else if (contentInfo.isMovie.equals("2")) {
                            contentQuantifier =  getResources().getString(R.string.series);

                        } else if (contentInfo.isMovie.equals("3")) {
                            contentQuantifier = getResources().getString(R.string.plays);

                        }

                        // With selectedIndex still -1, or any other index outside episodes, get()
                        // throws. The catch below logs it and leaves elapsedTime and the timer
                        // untouched, so every later tick tries again until the countdown ends.
                        AppUtils.logViewerShipEvent(VideoPlayerEXOWatchSeries.this, episodes.get(selectedIndex).videoName, contentQuantifier, getResources().getString(R.string.currency), preferences.getString("msisdn", ""));

                        // Resetting elapsedTime and nulling channelTimer lets a later
                        // startWatchTimer call count from zero again. onFinish does nothing, so a
                        // run that never reaches this line ends with elapsedTime left at its last
                        // value.
                        if (channelTimer != null) {
                            elapsedTime = 0;
                            channelTimer.cancel();
                            channelTimer = null;
                        }
                    } catch (Exception e) {
                        Log.v("Exception", e.getMessage() + "");
                    }
                }
                Log.v("onTick", "");
            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * These static accessors let code that holds an instance read or change its private state and
     * call its private methods.
     */
    static Boolean getFlagValue(VideoPlayerEXOWatchSeries videoPlayerEXOwatch) {
        return videoPlayerEXOwatch.flagValue;
    }

    private void showControls() {
        controlsContainer2.setVisibility(View.VISIBLE);
    }

    static int getTrackState(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        return videoPlayerEXOwatchSeries.lastErrorCode;
    }

    private void showToastResource(int resourceId) {
        showToast(getString(resourceId));
    }

    static TrackSelectionHelper getTrackDialogHelper(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        return videoPlayerEXOwatchSeries.castHelper;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    static DefaultTrackSelector getTrackSelector(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        return videoPlayerEXOwatchSeries.trackSelector;
    }

    static void setFlagValue(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, Boolean bool) {
        videoPlayerEXOwatchSeries.flagValue = bool;
    }

    static void setTrackState(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, int trackError) {
        videoPlayerEXOwatchSeries.lastErrorCode = trackError;
    }

    static void setPaused(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, boolean paused) {
        videoPlayerEXOwatchSeries.paused = paused;
    }

    /**
     * Forwards both flags unchanged to showPackagesDialog.
     */
    static void showPackagesDialog(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, boolean paused, boolean pauseRequired) {
        videoPlayerEXOwatchSeries.showPackagesDialog(paused, pauseRequired);
    }

    static void displayErrorMessage(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        videoPlayerEXOwatchSeries.displayErrorMessage();
    }

    /**
     * Returns the result of the storage permission check.
     */
    static boolean checkStoragePermission(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        return videoPlayerEXOwatchSeries.checkStoragePermission();
    }

    static void preparePlayer(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, String url) {
        videoPlayerEXOwatchSeries.preparePlayer(url);
    }

    /**
     * Only releases the player. Nothing here starts playback again.
     */
    static void releasePlayer(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        videoPlayerEXOwatchSeries.releasePlayer();
    }

    public void bottom2top(View currentView) {
        Log.v("bottom2top", "bottom2top1");
    }

    public void onAudioDecoderInitialized(String str, long l, long l1) {

    }

    public void onAudioDisabled(DecoderCounters decoderCounters) {

    }

    public void onAudioEnabled(DecoderCounters decoderCounters) {

    }

    public void onAudioInputFormatChanged(Format format) {
    }

    public void onAudioSessionId(int sessionId) {

    }

    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeederMs) {

    }

    public void onAudioTrackWriteError(AudioTrack.WriteException warning) {
    }

    @Override
    public void onCastStateChanged(int newState) {
        Log.v("Tuts+", "onCastStateChanged");
    }

    public void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException warning) {
    }

    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
                                          Object trackSelectionData, long mediaTimeMs) {
    }

    public void onDroppedFrames(int count, long elapsedMs) {

    }

    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {

    }

    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException e, boolean wasCanceled) {

    }

    public void onLoadError(IOException error) {
    }

    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

    }

    public void onLoadingChanged(boolean isLoading) {

    }

    public void onMetadata(Metadata metadata) {

    }

    /**
     * Any position discontinuity, such as a seek or a move to the next period, clears the shared
     * ads flag.
     */
    public void onPositionDiscontinuity() {
        adsEnabled = false;
    }

    public void onRenderedFirstFrame() {

    }

    public void onRenderedFirstFrame(Surface surface) {
    }


    @Override
    public void onSessionEnded(Session session, int error) {
        Log.e("Tuts+", "onSessionEnded");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        Log.e("Tuts+", "onSessionResumeFailed");
    }

    @Override
    public void onSessionResuming(Session session, String sessionId) {
        Log.e("Tuts+", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        Log.v("Tuts+", "onSessionStartFailed");
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // Casting starts as soon as a session starts. The other session callbacks only log.
        startCastPlayback();
    }

    @Override
    public void onSessionSuspended(Session session, int reason) {
        Log.e("Tuts+", "onSessionSuspended");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {

    }

    public void onVideoDecoderInitialized(String str, long l, long l1) {
    }

    public void onVideoDisabled(DecoderCounters decoderCounters) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters decoderCounters) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }


    @Override
    public void onVisibilityChange(int visibility) {
        // Keeps the extra controls row shown and hidden together with the player's own controller.
        controlsContainer2.setVisibility(visibility);
    }


    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void top2bottom(View currentView) {
        Log.v("top2bottom", "top2bottom");
    }
}
