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

/**
 * Player screen for series episodes. It handles local playback, casting, swipe gestures and the
 * purchase or limit dialogs that can interrupt playback.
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
    public static boolean adsEnabled = false;

    SwipeGestureDetector swipeHelper;
    PowerManager pm;
    boolean controllerHidden;
    TextView titleText;
    TextView durationPreviewText;
    FrameLayout playerFrame;
    private int retryCount3;
    RelativeLayout rootLayout;
    LinearLayout controlsContainer;
    ImageView bannerView;
    long previewDuration;
    ImageView closeIcon;
    long lastPositionMs;
    ImageView previousButton;
    long startTimeMs;
    CountDownTimer channelTimer;
    Button nextButton2;
    Button ccEnabledButton;
    AlertDialog errorDialog;
    Button playButton;
    AlertDialog activationDialog;
    Button buyButton;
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
    BundlePrice pendingItem;
    private long resumePosition;
    private String contentUrl;
    private DataSource.Factory dataSourceFactory;
    CountDownTimer hideControlsTimer;
    LinearLayout controlsContainer2;
    String durationPrice;
    private TrackSelectionHelper trackSelectionHelper;
    String limitFlag;
    LinearLayout bottomBar;
    CountDownTimer controlsTimer;
    ListView channelListView;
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
    ArrayList<String> bundleIds = new ArrayList<>();
    boolean controlsShown = false;
    int retryCount = 0;
    ArrayList<VideoItem> episodes = new ArrayList<>();
    String serviceId = "";
    String videoId = "";
    String contentId = "";
    long bookmarkPosition = 0;
    boolean isCasting = false;
    private Boolean isFirstLoad = Boolean.TRUE;
    boolean paused = false;
    Long seekPosition = Long.valueOf("0");
    int attemptCount = 0;
    boolean purchaseDone = false;
    ServiceInfo contentInfo = new ServiceInfo();
    ArrayList<BundlePrice> channels = new ArrayList<>();
    boolean castStarted = false;
    String previewDurationText = "";
    String fromBundle = "";
    String bundleId = "";
    String packageUserId = "";
    int bufferEvents = 0;
    boolean finishOnSave = false;
    boolean bitrateSet = false;
    String videoName = "";
    String castUrl = "";
    ArrayList<PackageTypeModel> packageTypes = new ArrayList<>();
    ArrayList<ServiceItem> bundleList = new ArrayList<>();
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> activePackages = new ArrayList<>();
    ArrayList<PackageItem> expiredPackages = new ArrayList<>();
    long elapsedTime = 0;
    boolean finishAfterLoad = false;
    ArrayList<BundleInfo> bundleInfos = new ArrayList<>();
    String parentServiceId = "";
    String bookmarkVideoId = "";
    String mediaId = "";
    double bufferStartTime = 0;
    int currentPreviewIndex = 0;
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
                retryPlayback(VideoPlayerEXOWatchSeries.this);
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
                            expiredPackages = packageDao.getPurchasedPackagesByType(contentInfo.l);
                            packageList.addAll(expiredPackages);
                            activePackages.clear();
                            activePackages = packageDao.getPackagesByTypeAndMinQuantity(contentInfo.l);

                            packageDao.close();


                            // With no video id yet, the selected episode's id is used. This throws
                            // if selectedIndex is still -1 or out of range.
                            if (videoId.equals("")) {
                                videoId = episodes.get(selectedIndex).a;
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
                    ArrayList<BundlePrice> supportedCustomers = servicesPricesStore.getPremiumServicePrices(serviceId);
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


}
