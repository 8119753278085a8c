package com.telrilio.mobile;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;

import model.ServiceItem;
import model.PackageItem;
import model.VideoItem;
import model.BundleInfo;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback, com.telrilio.swipe.SwipeListener, StatusCallback
        , PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface
{
    LinearLayout controlsLayout,controlsContainer2;
    FrameLayout controlsContainer;
    Button playButton,nextButton,audioDisabledButton;
    ImageView bufferingIcon;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    private AsyncTask loadTask;
    private TrackSelectionHelper castHelper;
    private DefaultTrackSelector trackSelector;
    int castSessionState;
    boolean controlsShown=false;
    MediaRouteButton castButton;
    SharedPreferences preferences;
    ImageView hdBadge;
    CountDownTimer controlsTimer;
    CountDownTimer hideControlsTimer; //keep track of count down timer
    CountDownTimer channelTimer;
    /**
     * -1 means no episode has been selected yet.
     */
    int selectedIndex=-1;
    ArrayList<VideoItem> episodes=new ArrayList<>();
    String serviceId="";
    /**
     * seekPosition starts at 0, so a restart before any save begins at the start of the episode.
     */
    Long seekPosition = Long.valueOf("0");
    ImageView backButton;
    boolean controllerHidden=false;
    boolean castStarted=false;
    String appLanguage,castUrl="";
    AlertDialog castDialog;
    AlertDialog castDialog2;
    AlertDialog audioDialog;
    AlertDialog activationDialog;
    AlertDialog errorDialog;
    ArrayList<PackageItem> activePackages=new ArrayList<>();
    ImageView iconView;
    ServiceItem currentSubscription;
    public Format videoFormat;
    long elapsedTime=0;
    long lastPosition;
    private boolean playbackFailed;
    private Handler handler;
    PowerManager powerManager;
    private int retryCount2;
    public static boolean chromecastReady;
    public static boolean bitrateApplied;
    public static boolean bitrateSet;
    public static boolean dialogsRestored;
    public static boolean adsEnabled;
    private int lastErrorCode;
    private long lastPosition2;
    ArrayList<BundleInfo> audioTracks=new ArrayList<>();
    double bufferStartTime=0;
    int bufferEvents=0;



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
                        refreshState(VideoPlayerEXOWatchSeries.this);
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
                                    if (episodes.get(selectedIndex).id != null) {
                                        String videoId = episodes.get(selectedIndex).id;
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

                        startCountdown(lastPosition);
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

}
