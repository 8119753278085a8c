package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.database.BundlePriceDao;
import com.telrilio.database.BundleServiceDao;
import com.telrilio.database.ServicesPricesStore;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.BundleEntry;
import model.Channel;
import model.EpgEntry;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;

/**
 * Player activity that also receives broadcast notifications about service and bundle usage limits
 * and stops playback when the current channel is affected.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    public static String castState2 = "1";
    public static boolean castPending = false;
    View rootView;
    LinearLayout infoLayout;
    ListView channelList;
    ImageView bufferingView;
    AlertDialog networkDialog;
    ImageButton fullscreenButton;
    SharedPreferences preferences;
    ArrayList<Channel> channels;
    ArrayAdapter<Channel> channelAdapter;
    ImageView previewIcon;
    ImageView fullscreenIcon;
    SimpleExoPlayer exoPlayer;
    AlertDialog dialog;
    AlertDialog errorDialog;
    AlertDialog subscriptionDialog;
    ImageView castIconView;
    Button cancelButton;
    Button actionButton;
    ImageView thumbnailView;
    ImageView bannerView;
    int currentIndex = 0;
    int selectedIndex = 0;
    ArrayList<EpgEntry> bundles = new ArrayList<>();
    String serviceId = "";
    /**
     * Every notification first dismisses all four dialogs, so only the limit or purchase prompt
     * chosen below stays on screen.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));
            // The "type" and "Notification_type" extras are read without null checks, so a
            // broadcast missing either extra throws in the equals calls below.
            String type = intent.getExtras().getString("type");
            String Notification_type = intent.getExtras().getString("Notification_type");
            Log.v("typetypetype", " " + type);
            Log.v("Notification_type", " " + Notification_type);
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
            // A service notification only acts when its service id matches the channel at
            // currentIndex; notifications for other services are ignored.
            if (type.equals("Service")) {
                serviceId = intent.getExtras().getString("serviceid");
                // channels.get(currentIndex) assumes the list is loaded and currentIndex is in
                // range.
                if (channels.get(currentIndex).serviceId.equals(serviceId)) {

                    if (exoPlayer != null) {

                        VideoPlayerEXOWatchNow.resetPlayback(VideoPlayerEXOWatchNow.this);

                        bufferingView.setVisibility(View.GONE);

                    }
                    infoLayout.setVisibility(View.GONE);
                    // Notification_type "0" is the daily limit on free channels and "1" is the
                    // general limit; any other value leaves playback stopped with no prompt.
                    if (Notification_type.equals("0")) {
                        preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                        AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (Notification_type.equals("1")) {
                        ServicesPricesStore servicesPricesStore = new ServicesPricesStore(VideoPlayerEXOWatchNow.this);
                        servicesPricesStore.open();
                        // When the service has premium prices, the alternative-plan dialog is
                        // shown instead of the plain purchase confirmation.
                        if (servicesPricesStore.getPremiumServicePrices(serviceId).size() > 0) {
                            showLimitReachedDialog2();
                        } else {
                            preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);
                            AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.limit_reached), getResources().getString(R.string.limit_reached_description));
                        }


                    }

                }
            } else if (type.equals("Bundle")) {
                bundleId = intent.getExtras().getString("bundleid");
                BundleServiceDao bundleServiceDao = new BundleServiceDao(VideoPlayerEXOWatchNow.this);
                bundleServiceDao.open();
                // The lookup runs before close, and a null result means the channel is outside the
                // bundle, so nothing happens.
                BundleEntry bundleEntry = bundleServiceDao.findByBundleAndServiceId(bundleId, channels.get(currentIndex).serviceId);
                bundleServiceDao.close();
                if (bundleEntry != null) {
                    if (exoPlayer != null) {

                        VideoPlayerEXOWatchNow.resetPlayback(VideoPlayerEXOWatchNow.this);

                        bufferingView.setVisibility(View.GONE);

                    }
                    infoLayout.setVisibility(View.GONE);
                    if (Notification_type.equals("0")) {
                        AppUtils.showPurchaseConfirmation(VideoPlayerEXOWatchNow.this, getResources().getString(R.string.daily_limit_reached), getResources().getString(R.string.free_channels_time_limit));

                    } else if (Notification_type.equals("1")) {

                        BundlePriceDao bundlePriceDao = new BundlePriceDao(VideoPlayerEXOWatchNow.this);
                        bundlePriceDao.open();
                        // Bundles with alternative plan prices get the dedicated limit dialog, and
                        // the rest fall back to the generic confirmation.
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
    private Handler mainHandler;
    private Uri streamUri;
    private long bufferedPositionMs;

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Both fields hold "unset" markers so that the next prepare starts from the default position
     * and not a stored one.
     */
    private void clearResumePosition() {
        resumeWindowIndex = C.INDEX_UNSET;
        bufferedPositionMs = C.TIME_UNSET;
    }

    static {
        // The shared cookie manager accepts cookies only from the server that served the request.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private int resumeWindowIndex;

    private DataSource.Factory dataSourceFactory;
    private int mediaIndex;
    private int bufferLevel = 2;
    boolean autoAdvance = false;
    private Boolean autoPlay = true;
    String bundleId = "";

    /**
     * bufferLevel selects the source type: 2 (the default field value) builds an HLS source, and
     * any other value builds an extractor source for progressive streams. Every branch records the
     * parsed URI in streamUri.
     */
    private MediaSource createMediaSource(String streamUrl) {

        switch (bufferLevel) {
            case 2:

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
     * Passing the shared bandwidth meter lets the factory report transfer statistics for adaptive
     * selection, and null leaves the data source unmetered.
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
            // Below API 31 a plain-text clip with empty content overwrites the clipboard. From 31
            // on, a URI clip built from an empty URI is used instead.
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

}
