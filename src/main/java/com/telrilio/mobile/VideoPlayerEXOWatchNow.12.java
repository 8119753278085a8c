package com.telrilio.mobile;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.ProgressWheel;
import com.telrilio.classes.AppConfig;
import com.telrilio.servercalls.StatusCallback;

import model.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity that plays a channel list or a single alternate URL in one player, and also listens to
 * swipe, track, visibility and cast session events. An empty alternateUrl means channel mode,
 * where currentIndex selects from channels; any other value means single-URL mode.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity
        implements SurfaceHolder.Callback, com.telrilio.swipe.SwipeListener,
        StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface
{
    private Locale locale;
    LinearLayout bottomLayout;
    ListView channelList, channelList2;
    int currentIndex = 0;
    boolean autoAdvance = false;
    boolean autoRewind = false;
    boolean controllerHidden = false;
    com.telrilio.mobile.home.adapters.ChannelListAdapter adapter;
    com.telrilio.mobile.home.adapters.BundleListAdapter bundleAdapter;
    LinearLayout container, alternateLayout, channelLayout, infoLayout, chromeLayout;
    Button adaptiveBitrateOnButton, audioOnButton, actionButton;
    ImageButton fullscreenButton;
    ImageView fullscreenIcon, backIcon, batteryIcon, statusIcon, bufferingView, bannerView, artView;
    SimpleExoPlayerView playerView;
    FrameLayout overlayView;
    LinearLayout bottomBar;
    ProgressWheel progressWheel;
    Thread loaderThread;
    AlertDialog dialog, networkDialog, errorDialog, subscriptionDialog;
    AnimationDrawable loadingAnimation;
    long bufferRemaining;
    CountDownTimer bufferTimer, controlsTimer, controlsTimer2, seekTimer, bufferTimer2, messageTimer, hideTimer;
    ArrayList<Channel> channels;
    Dialog progressDialog;
    Toast toast, toast2;
    SharedPreferences preferences;
    String alternateUrl = "";
    int lastPosition = 0, castState;
    boolean bufferingPending = false;
    long bufferDurationMs = 0, lastUpdate = 0
            ,
            elapsedSeconds
            ;
    private DefaultTrackSelector trackSelector;
    private boolean isLive;
    private boolean playWhenReady;
    public static boolean castPending;
    int qualityLevel = 0;
    double playbackSpeed = 0;
    int retryCount = 0;
    ListView episodeList;

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.v("onVideoSizeChanged", "width: " + width + ", height: " + height);
        // In channel mode the current channel's state is reset to 0 and the list is refreshed so
        // the row shows it as playing. In single-URL mode the saved lastPosition is cleared
        // instead.
        if (alternateUrl.equals("")) {
            channels.get(currentIndex).state = 0;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A castState of 0 marks cast listeners as usable. Any exception from CastContext sets
            // it to -1, which makes every later cast branch in this class skip CastContext.
            if (castState == 0) {
                CastContext.getSharedInstance(this).removeCastStateListener(this);
                CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(this);
            }
        } catch (Exception e) {
            castState = -1;
        }
        // Teardown runs after super.onDestroy(), and every step is null-checked and nulled. One
        // failing step only gets logged, but it skips the remaining steps, including
        // releasePlayer().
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

    @Override
    public void onNewIntent(Intent intent) {
        // Releases the player and rewinds the position before setIntent, so the next start reads
        // the new intent with playWhenReady true and no leftover position.
        releasePlayer();
        playWhenReady = true;
        resetPlaybackPosition();
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            elapsedSeconds = 0;
            if (controlsTimer != null) {
                overlayView.setVisibility(View.GONE);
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
            // TrackSelectionHelper.dialog is static and can outlive this activity, so it is
            // dismissed here to keep it from leaking into onPause.
            if (TrackSelectionHelper.dialog != null && TrackSelectionHelper.dialog.isShowing()) {
                TrackSelectionHelper.dialog.dismiss();
            }

            Log.v("onPause watch now", "onPause");
            // These three receivers are registered in onResume, so each pause must be matched by a
            // resume. If the first unregister throws, the catch skips the rest of this method,
            // including releasePlayer().
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(networkReceiver);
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
                // A null decoderName means no decoder could be chosen; the cause is then a failed
                // codec query, a missing secure decoder, or no decoder for the mime type. A
                // non-null name means that decoder was found but failed to instantiate.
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
        // Every non-cast error marks the stream as live and schedules a reconnect. Falling behind
        // the live window restarts from the default position; other errors keep the saved
        // position.
        isLive = true;
        if (isBehindLiveWindow(error)) {
            resetPlaybackPosition();
        } else {
            savePlaybackState();
        }
        scheduleReconnect();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        bufferingView.setVisibility(View.GONE);
        // Idle and ended both stop the buffering countdown and clear bufferingPending, so a stale
        // countdown cannot fire after playback has stopped.
        if (playbackState == ExoPlayer.STATE_IDLE) {
            Log.v("STATE_IDLE", "STATE_IDLE");
            bufferingPending = false;
            if (bufferTimer != null) {
                bufferRemaining = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
        }

        if (playbackState == ExoPlayer.STATE_ENDED) {
            bufferingPending = false;
            if (bufferTimer != null) {
                bufferRemaining = 0;
                bufferTimer.cancel();
                bufferTimer = null;
            }
            // On end the player is released, rewound and restarted on the same source. In channel
            // mode that is the current channel; in single-URL mode it is alternateUrl, with the
            // surrounding panels hidden.
            releasePlayer();

            resetPlaybackPosition();

            if (alternateUrl.equals("")) {
                startPlayback(channels.get(currentIndex).url, false);
            } else {
                startPlayback(alternateUrl, false);
                alternateLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
        if (playbackState == ExoPlayer.STATE_BUFFERING) {
            // castPending is set on STATE_READY and cleared on a discontinuity. While it holds,
            // the first buffering event records a start time in whole seconds and the second logs
            // the minutes elapsed, then resets the count. For example, a start of 1000 s and a
            // second event at 1130 s give 130 s, logged as 2 minutes.
            if (castPending) {
                if (retryCount == 0) {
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
            // During buffering, single-URL mode drops controlsTimer entirely. Channel mode only
            // cancels seekTimer and keeps the reference, so STATE_READY can start it again.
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
        if (playbackState == ExoPlayer.STATE_READY) {
            // Ready ends buffering: the buffer countdown is cancelled and bufferRemaining cleared.
            // Single-URL mode then resumes its countdown from elapsedSeconds; channel mode
            // restarts the kept seekTimer.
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
                channels.get(currentIndex).state = 0;
                if (seekTimer != null) {
                    seekTimer.start();
                }
                Log.v("buffer ready", "" + bufferDurationMs);
            }
            bufferingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        castPending = false;
        // Only for streams flagged live by onPlayerError is the position saved again on each
        // discontinuity.
        if (isLive) {
            savePlaybackState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty or denied result finishes the activity. The toast uses the application context
        // so it can still show after finish().
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (alternateUrl.equals("")) {
                startPlayback(channels.get(currentIndex).url, false);
            } else {
                startPlayback(alternateUrl, false);
                alternateLayout.setVisibility(View.GONE);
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Flags are set on the static fields of VideoPlayerEXOWatchSeries so that screen reacts
        // when the app comes back.
        VideoPlayerEXOWatchSeries.restartPending = true;
        VideoPlayerEXOWatchSeries.refreshPending = true;
    }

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
        // Registered on every resume to match the unregisters in onPause. Notifications come
        // through the custom "Action" intent with the default category.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("Action");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(this.notificationReceiver, filter);
    }

    @Override
    public void onSessionEnding(Session session) {
        Log.v("onSessionEnding+", "onSessionEnding");
        // Only when the stored test flag is "0" is FLAG_SECURE toggled: it is cleared while a
        // session starts and added back when it ends, so screen capture is blocked outside
        // casting.
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {
        Log.e("Tuts+", "onSessionResumed");
        handleCastingChange();
    }

    @Override
    public void onSessionStarted(Session session, String sessionId) {
        // handleCastingChange runs only once the session actually has a remote media client.
        if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession() != null) {
            if (CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession()
                    .getRemoteMediaClient() != null) {
                handleCastingChange();
            }
        }
    }

    @Override
    public void onSessionStarting(Session session) {
        Log.e("Tuts+", "onSessionsStarting");
        if (preferences.getString(AppConfig.IS_TEST_KEY, "").equals("0")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The player is released in onStop only on API 24 and higher, in addition to the
            // release in onPause.
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
        } catch (Exception e) {
            Log.v("onStop", "" + e.getMessage());
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        selectQualityTrack(trackGroups);
        if (mappedTrackInfo != null) {
            // Warns separately for video and audio when the media has tracks of that type but none
            // the device can render. Quality selection runs first either way.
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

    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            // Controls shown in channel mode are hidden right away unless the URL contains "DVR".
            // In single-URL mode they are hidden when they go away. The container always follows
            // the controller's visibility.
            if (alternateUrl.equals("") && !channels.get(currentIndex).url.contains("DVR")) {
                playerView.hideController();
            }
        } else {
            if (!alternateUrl.equals("")) {
                playerView.hideController();
            }
        }
        container.setVisibility(visibility);
    }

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
                    bottomBar.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);
                    // Hides the back and fullscreen icons again after 4000 ms, even if something
                    // shows them in between. Each swipe replaces hideTimer without cancelling the
                    // previous one.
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
                    // With autoAdvance off, autoRewind only hides the side panel. Otherwise the
                    // controller is shown once, tracked by controllerHidden, and the current video
                    // is loaded again.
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


}
