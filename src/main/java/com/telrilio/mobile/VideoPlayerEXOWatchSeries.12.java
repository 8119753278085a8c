package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.ServiceInfo;
import model.PackageItem;
import model.VideoItem;
import model.PackageModel;
import model.BundlePrice;

import java.io.IOException;
import java.util.ArrayList;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback, SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    SharedPreferences preferences;
    SharedPreferences sharedPrefs;

    Button buyButton, previousButton, audioEnabledButton, audioDisabledButton, ccEnabledButton, playButton;
    LinearLayout controlsLayout;
    /**
     * Static, so the value is shared by every instance of this screen. onPositionDiscontinuity
     * clears it.
     */
    public static boolean adsEnabled = false;
    String seriesId;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper castHelper;
    LinearLayout bottomBar;
    LinearLayout controlsContainer2;
    CountDownTimer controlsTimer;
    MediaRouteButton mediaRouteButton;

    ArrayList<PackageItem> channelList = new ArrayList<>();
    ArrayAdapter<String> channelAdapter2;
    public Format videoFormat;
    private long lastPosition;
    private Handler handler;
    private boolean paused;
    private int retryCount2;
    private int retryLimit = 2;
    ImageView iconView;
    TextView statusText;
    AnimationDrawable loadingAnimation;
    private int lastErrorCode;
    /**
     * -1 means no episode is selected yet. Code that indexes episodes with it throws.
     */
    int selectedIndex = -1;
    ArrayList<String> bundleIds = new ArrayList<>();
    boolean controlsShown = false;
    int attemptCount = 0;
    ArrayList<VideoItem> episodes = new ArrayList<>();
    String serviceId = "", videoId = "", contentId = "";
    long bookmarkPosition = 0;
    private Boolean flagValue = true;
    boolean controllerHidden = false;
    ServiceInfo contentInfo = new ServiceInfo();
    ImageView hdBadge;
    CountDownTimer channelTimer;
    ListView channelListView;
    String packageUserId = "", videoName = "";
    ArrayList<PackageItem> activePackages = new ArrayList<>();
    long elapsedTime = 0;
    BundlePrice pendingItem;
    boolean finishAfterLoad = false;
    String parentServiceId="";

    private AsyncTask loadTask;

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
                                        getTrackDialogHelper(VideoPlayerEXOWatchSeries.this).show2(VideoPlayerEXOWatchSeries.this, ccEnabledButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) buttonView.getTag());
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
                                        getTrackDialogHelper(VideoPlayerEXOWatchSeries.this).show2(VideoPlayerEXOWatchSeries.this, buyButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) buttonView.getTag());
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
                                        getTrackDialogHelper(VideoPlayerEXOWatchSeries.this).show2(VideoPlayerEXOWatchSeries.this, audioEnabledButton.getText(), getTrackSelector(VideoPlayerEXOWatchSeries.this).getCurrentMappedTrackInfo(), (Integer) buttonView.getTag());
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
            String vpv_video_id_fk = packageModel.videoIdFk;
            if (vpv_video_id_fk.equals(videoId)) {
                packageUserId = packageModel.packageUserIdFk;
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
                        if (contentInfo.contentType.equals("0")) {
                            contentQuantifier = getResources().getString(R.string.clips);

                        } else if (contentInfo.contentType.equals("1")) {
                            contentQuantifier = getResources().getString(R.string.movies);

                        } else if (contentInfo.contentType.equals("2")) {
                            contentQuantifier =  getResources().getString(R.string.series);

                        } else if (contentInfo.contentType.equals("3")) {
                            contentQuantifier = getResources().getString(R.string.plays);

                        }

                        // With selectedIndex still -1, or any other index outside episodes, get()
                        // throws. The catch below logs it and leaves elapsedTime and the timer
                        // untouched, so every later tick tries again until the countdown ends.
                        AppUtils.logViewerShipEvent(VideoPlayerEXOWatchSeries.this, episodes.get(selectedIndex).name, contentQuantifier, getResources().getString(R.string.currency), preferences.getString("msisdn", ""));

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
    static void applyFlags(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, boolean paused, boolean pauseRequired) {
        videoPlayerEXOwatchSeries.showPackagesDialog(paused, pauseRequired);
    }

    static void refreshState(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        videoPlayerEXOwatchSeries.refreshPlayer();
    }

    /**
     * Returns the result of the storage permission check.
     */
    static boolean isReady(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
        return videoPlayerEXOwatchSeries.checkStoragePermission();
    }

    static void handleUrl(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries, String url) {
        videoPlayerEXOwatchSeries.preparePlayer(url);
    }

    /**
     * Only releases the player. Nothing here starts playback again.
     */
    static void retryPlayback(VideoPlayerEXOWatchSeries videoPlayerEXOwatchSeries) {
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
