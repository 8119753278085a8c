package com.telrilio.mobile;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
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
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.servercalls.RefreshListener;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.swipe.SwipeGestureDetector;
import com.telrilio.swipe.SwipeListener;
import model.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback, SwipeListener,
        RefreshListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface
{
    private Handler handler;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    LinearLayout controlsLayout;
    ImageView bufferingIcon;
    ListView channelListView;
    LinearLayout bottomBar;
    private Uri mediaUri;
    SwipeGestureDetector swipeHelper;
    Button ccEnabledButton;
    private DataSource.Factory dataSourceFactory;
    boolean controlsShown = false;
    CountDownTimer controlsTimer;
    FrameLayout controlsContainer;
    Button previousButton;
    Button nextButton;
    ImageView backButton;
    SharedPreferences sharedPrefs;
    SharedPreferences preferences;
    private PlayerHelper castHelper;
    /**
     * One static meter is shared by adaptive track selection and the data source factory, so
     * download speed feeds bitrate choice.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    MediaInfo mediaInfo;
    long elapsedTime = 0L;
    CountDownTimer channelTimer;
    String videoId = "";
    CountDownTimer hideControlsTimer;
    long lastPositionMs;
    Long seekPosition = Long.valueOf("0");
    boolean autoRenew = false;

    int retryCount = 0;

    boolean controllerHidden = false;

    public static boolean dialogsRestored;
    public static boolean bitrateSet;

    private boolean paused;
    private boolean playerFailed;
    String appLanguage;
    private Locale captionLocale;

    private int retryCount2;
    private long lastPosition;
    private boolean pendingRestart;
    private DefaultTrackSelector trackSelector;
    // Selects the kind of media source built in createMediaSource
    private int retryLimit = 2;
    int selectedIndex = -1;
    ArrayList<VideoItem> episodes = new ArrayList<>();
    long bookmarkPosition = 0L;

    private String castUrl = "";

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
                        // Final attempt. Local playback shows the error dialog. While casting, the
                        // controls are hidden and their timer is dropped instead.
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
                                    preparePlayer(episodes.get(selectedIndex).videoUrl);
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
            castHelper = new PlayerHelper(trackSelector, videoTrackSelectionFactory);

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
                // playing locally and videoId when casting.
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
}
