package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackagesVideosStore;
import com.telrilio.mobile.home.adapters.SuggestionAdapter;
import com.telrilio.mobile.home.adapters.CommentAdapter;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.VideosOfServiceTask;
import com.telrilio.swipe.OnSwipeListener;

import model.PackageItem;
import model.PackageModel;
import model.VideoInfo;
import model.ServiceInfo;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Plays a single video with ExoPlayer. It takes player, renderer, media-source and cast-session
 * callbacks and runs the timers that track how long the video is watched.
 */
@SuppressLint("ClickableViewAccessibility")
public class VideoPlayerEXOActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, StringQuadCallback, OnSwipeListener,
        StatusCallback,
        PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener,
        SessionManagerListener, CastStateListener,
        PlayerForwardPreviousInterface {

    SimpleExoPlayer player;

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private Handler handler;

    private DefaultTrackSelector trackSelector;
    Button actionButton, audioDisabledButton, captionsButton, captionsDisableButton, bitrateEnabledButton, bitrateDisabledButton;

    private long resumePosition;

    LinearLayout controlsLayout;


    public static boolean discontinuityPending = false;
    int pendingCount;
    ImageView backButton, backIcon, batteryIcon;
    ImageView bufferingView;
    String title;
    CommentAdapter channelAdapter;
    AlertDialog dialog2;
    ServiceInfo userInfo;
    FrameLayout adContainer;
    long elapsedSeconds;
    CountDownTimer durationTimer, idleTimer, countDownTimer;
    SuggestionAdapter adapter;
    ArrayList<PackageItem> entries = new ArrayList<PackageItem>();
    SharedPreferences preferences;
    String serverMessage = "";
    String serviceId = "";
    String userId = "";
    String language = "";
    String videoId = "";
    ArrayList<String[]> episodeRows = new ArrayList<String[]>();
    ArrayList<VideoInfo> bookmarks;
    boolean fetching = false;
    PowerManager powerManager;


    SimpleExoPlayerView playerView;


    boolean autoPlay2 = false;
    boolean enabled = false;
    Long seekPosition = Long.valueOf("0");
    String accessType = "";
    VideoInfo currentVideo = new VideoInfo();
    long elapsedSeconds2 = 0;
    boolean isFinished = false;

    double minuteStart = 0D;
    int bufferCount = 0;
    Bundle savedState;
    String pendingTitle = "";
    String caption = "";


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // All state handling is skipped while the screen is off. Any state change that arrives
        // then is ignored, not queued.
        if (AppUtils.isScreenOn(powerManager)) {
            bufferingView.setVisibility(View.GONE);
            // The service row is re-read on every state change, so userInfo reflects the database
            // at that moment.
            ServiceDatabase serviceDatabase = new ServiceDatabase(VideoPlayerEXOActivity.this);
            serviceDatabase.openDatabase();
            userInfo = serviceDatabase.getService(serviceId);
            serviceDatabase.closeDatabase();
            if (playbackState == ExoPlayer.STATE_ENDED) {

                // With autoPlay2 set, reaching the end closes the player before any play recording
                // or suggestion handling.
                if (autoPlay2) {
                    finish();
                    return;
                }
                // Only an access-typed session has an ad countdown. Ending clears its elapsed
                // time, so a later start begins from zero.
                if (!accessType.equals("")) {

                    if (durationTimer != null) {
                        adContainer.setVisibility(View.GONE);
                        elapsedSeconds = 0;
                        durationTimer.cancel();
                        durationTimer = null;
                    }
                }

                // End-of-play handling runs only when a language is set and no suggestion fetch is
                // in flight.
                if (!language.equals("")) {
                    if (fetching == false) {


                        recordVideoPlay(userInfo.id, videoId, "0", "-1");
                        if (userInfo != null) {
                            if (userInfo.suggestionsEnabled.equals("1")) {
                                // Setting fetching before starting the task stops repeated ENDED
                                // callbacks from starting a second fetch.
                                fetching = true;
                                new VideosOfServiceTask(this, this).execute(new String[]{serviceId});
                            } else {
                                VideoDatabase videoDatabase = new VideoDatabase(this);
                                videoDatabase.openDatabase();
                                bookmarks = videoDatabase.getVideosOfService(serviceId);
                                episodeRows.clear();

                                // After the loop, currentVideo is the last row returned for the
                                // service. If the service has no videos, currentVideo stays as it
                                // was and episodeRows is left empty.
                                for (int a = 0; a < bookmarks.size(); a++) {
                                    VideoInfo info = bookmarks.get(a);
                                    currentVideo = info;
                                    episodeRows.add(new String[]{info.id, info.title,
                                            info.imageUrl, info.videoUrl});
                                }
                                videoDatabase.closeDatabase();

                                if (userInfo.suggestionsEnabled.equals("1")) {

                                    showVodSuggestion();

                                } else {
                                    finish();
                                    return;
                                }
                            }
                        } else {
                            VideoDatabase videoDatabase = new VideoDatabase(this);
                            videoDatabase.openDatabase();
                            bookmarks = videoDatabase.getVideosOfService(serviceId);
                            episodeRows.clear();

                            for (int a = 0; a < bookmarks.size(); a++) {
                                VideoInfo info = bookmarks.get(a);
                                currentVideo = info;
                                episodeRows.add(new String[]{info.id, info.title,
                                        info.imageUrl, info.videoUrl});
                            }
                            videoDatabase.closeDatabase();

                            if (userInfo.suggestionsEnabled.equals("1")) {

                                showVodSuggestion();

                            } else {
                                finish();
                                return;
                            }
                        }
                    }
                }
            }

            // Buffering pauses whichever timer is active: the countdown is cancelled and dropped,
            // while idleTimer is only cancelled so READY can start it again. discontinuityPending
            // is static, so once any instance has reached READY, every later buffering event in
            // any instance is counted.
            if (playbackState == ExoPlayer.STATE_BUFFERING) {
                if (discontinuityPending) {
                    if (bufferCount == 0) {
                        // The division is on a long, so minuteStart holds whole seconds. Every
                        // second buffering event closes a pair. For example, a start of 1000 s and
                        // an end of 1150 s gives 150 s, which toMinutes truncates to 2 minutes.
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

            // READY resumes the countdown from elapsedSeconds, so time already counted is not lost
            // across buffering.
            if (playbackState == ExoPlayer.STATE_READY) {
                discontinuityPending = true;
                if (!accessType.equals("")) {
                    startCountdown(elapsedSeconds);
                } else {
                    // CountDownTimer.start() always runs the full 30 s again. elapsedSeconds2 is a
                    // field, though, so the 29-tick threshold counts across pauses. After the
                    // event fires, idleTimer is null and is not restarted here.
                    if (idleTimer != null) {
                        idleTimer.start();
                    }
                }
                bufferingView.setVisibility(View.GONE);
            }

            Log.v("onStateChanged", "playbackState: " + playbackState);


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as a denial and closes
        // the activity. Only the first result is checked, whatever the requestCode.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.storage_access_denied), Toast.LENGTH_SHORT).show();
            finish();

        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("onRestart", "onRestart");
        if (AppUtils.isScreenOn(powerManager)) {
            if (accessType.equals("")) {


                // A dialog left open from before the stop is closed before playback restarts.
                if (dialog2 != null) {
                    if (dialog2.isShowing()) {
                        dialog2.dismiss();
                    }
                }

                // The player is released in onStop, so it must be rebuilt here before seekTo can
                // be applied.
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
                    // The countdown is started again only if none has run yet, i.e. elapsedSeconds
                    // is still 0.
                    if (elapsedSeconds == 0) {
                        startCountdown(elapsedSeconds);
                    }
                }
            }

        }
    }

    @Override
    public void onSessionEnding(Session session) {
        Log.v("Tuts+", "onSessionEnding");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {

        onSessionStarted2();
        Log.e("Tuts+", "onSessionResumed");
    }

    /**
     * While a cast session starts, FLAG_SECURE is cleared, and onSessionEnding sets it again. Both
     * steps happen only when the IS_TEST_KEY preference is "0". The flag blocks screenshots and
     * display on non-secure screens.
     */
    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    @Override
    protected void onStop() {

        // The countdown is cancelled so it cannot tick after the activity is stopped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }


        // The position must be saved before the release, since it is read from the live player.
        if (player != null) {
            saveCurrentPosition();
            releasePlayer();
        }

        super.onStop();

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The mapping is read before subtitle and bitrate selection run. The unsupported-track
        // warnings below use that earlier snapshot.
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

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);


        // Each size change starts a new 3 s timer that is never cancelled. It ticks about once a
        // second, showing backButton for heights of 720 and above and backIcon below that, then
        // hides both.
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
     * The saved locale is applied before the dialog is inflated, so its labels use the chosen
     * language.
     */
    public void showTrackMenu() {
        SharedPreferences settings = getSharedPreferences(AppConfig.PREFS_NAME, 0);
        String languageToLoad = settings.getString(AppConfig.LANGUAGES_KEY, "");
        setAppLocale(languageToLoad);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog fills the screen minus fixed margins. For example, 1080 x 1920 px gives a 960
        // x 1780 px dialog.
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


        if (player != null) {
            // This IDLE/BUFFERING setup is overwritten below whenever a track mapping exists. If
            // player is null, the buttons keep their layout defaults.
            if (player.getPlaybackState() == ExoPlayer.STATE_IDLE || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                bitrateEnabledButton.setVisibility(View.GONE);
                bitrateDisabledButton.setVisibility(View.VISIBLE);
                captionsButton.setVisibility(View.GONE);
                captionsDisableButton.setVisibility(View.VISIBLE);
            }


            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            // The arguments below are renderer indices, not track types
            if (mappedTrackInfo != null) {
                // Captions are offered only when that renderer has more than one track group. The
                // other two buttons need at least one.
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


        captionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is dismissed before the checks, so a click closes it even when no track
                // dialog can be shown.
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

                    // Renderers with no groups, or of a type other than audio, video or text, are
                    // skipped. Only text renderers reach show2 here, once for each one if there
                    // are several.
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
                            // The tag set here is read back through view, which is this same
                            // button, so show2 receives renderer index i.
                            captionsButton.setTag(i);
                            mappedTrackInfo = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                            if (mappedTrackInfo != null) {
                                getPlayerHelper(VideoPlayerEXOActivity.this).show2(VideoPlayerEXOActivity.this, captionsButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(),
                                        (Integer) view.getTag());
                            }


                        }
                    }
                }

            }
        });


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
                            mappedTrackInfo1 = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                            if (mappedTrackInfo1 != null) {
                                getPlayerHelper(VideoPlayerEXOActivity.this).show2(VideoPlayerEXOActivity.this, bitrateEnabledButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(),
                                        (Integer) view.getTag());
                            }


                        }
                    }
                }

            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception in the audio choice is logged and swallowed, so the menu click
                // never ends the activity.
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
                                mappedTrackInfo1 = getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo();
                                if (mappedTrackInfo1 != null) {
                                    getPlayerHelper(VideoPlayerEXOActivity.this).show2(VideoPlayerEXOActivity.this, actionButton.getText(), getTrackSelector(VideoPlayerEXOActivity.this).getCurrentMappedTrackInfo(),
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


    public void resolveStream() {
        VodPackagesVideosStore vodPackagesVideosStore = new VodPackagesVideosStore(this);
        vodPackagesVideosStore.openDatabase();
        ArrayList<PackageModel> packageModels = vodPackagesVideosStore.getPackagesOfVideo(videoId);


        // One MediaLinkTask starts for each package whose videoId matches. With several matches,
        // userId ends as the last package's id. With none, nothing starts and isFinished is left
        // unchanged.
        for (int a = 0; a < packageModels.size(); a++) {
            PackageModel packageModel = packageModels.get(a);
            if (packageModel.videoId.equals(videoId)) {
                userId = packageModel.id;
                isFinished = true;
                new MediaLinkTask().execute(new String[0]);
            }
        }


        // The store is closed only after the loop, since each row is read from it first.
        vodPackagesVideosStore.closeDatabase();
    }


    @SuppressLint("InflateParams")
    void showErrorDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.exoplayer_channel_error_alertdialoge, null);
        builder.setView(dialogLayout);

        final AlertDialog dialog = builder.create();
        // Touching outside is disabled and the cancel button is hidden, so the confirm button is
        // the only way out of the dialog.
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
                // The caller receives result code 50 together with the intent that launched this
                // activity.
                setResult(50, intent);
                finish();
            }
        });

        description.setText(message);
        name.setText(title);


    }

    void startWatchTimer() {
        // The timer runs 30 s with 1 s ticks. Each tick adds one to elapsedSeconds2.
        idleTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {


                elapsedSeconds2 = elapsedSeconds2 + 1;
                Log.v("futureFaceBookDurationSec", elapsedSeconds2 + "");

                // The event is sent once, after 29 ticks. On success the count is reset and the
                // timer is cancelled and nulled. If any step throws, the timer keeps going and the
                // send is retried on each later tick, because the count stays at 29 or more.
                if (elapsedSeconds2 >= 29) {
                    try {

                        String planType = "";
                        // contentType "0" to "3" picks the plan label. Any other value sends an
                        // empty label.
                        if (userInfo.contentType.equals("0")) {
                            planType = getResources().getString(R.string.clips);
                        } else if (userInfo.contentType.equals("1")) {
                            planType = getResources().getString(R.string.movies);
                        } else if (userInfo.contentType.equals("2")) {
                            planType = getResources().getString(R.string.series);
                        } else if (userInfo.contentType.equals("3")) {
                            planType = getResources().getString(R.string.plays);
                        }

                        VideoDatabase videoDatabase = new VideoDatabase(VideoPlayerEXOActivity.this);
                        videoDatabase.openDatabase();
                        VideoInfo info = videoDatabase.getVideo(videoId + '_' + serviceId);
                        videoDatabase.closeDatabase();
                        AppUtils.logViewerShipEvent(VideoPlayerEXOActivity.this, info.title, planType, getResources().getString(R.string.currency), preferences.getString("msisdn", ""));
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

}
