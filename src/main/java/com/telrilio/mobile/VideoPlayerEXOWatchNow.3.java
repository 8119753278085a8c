package com.telrilio.mobile;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.ProgressWheel;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import com.telrilio.mobile.home.adapters.BundleListAdapter;
import com.telrilio.mobile.home.adapters.ChannelListAdapter;
import java.security.SecureRandom;
import java.util.ArrayList;

import model.Channel;

public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback,
        SwipeListener, StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        CastStateListener, SessionManagerListener<Session>,
        PlayerForwardPreviousInterface {

    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    public static boolean castPending;
    long elapsedSeconds;
    ArrayAdapter<Channel> channelAdapter;
    CountDownTimer controlsTimer;
    TextView titleText;
    AlertDialog alert;
    ImageView bufferingView;
    private int mediaIndex;
    CountDownTimer hideTimer;
    LinearLayout bottomLayout;
    CountDownTimer seekTimer;
    SimpleExoPlayerView simpleExoPlayerView;
    ImageView progressIcon;
    SimpleExoPlayer exoPlayer;
    Button cancel;
    private DefaultTrackSelector trackSelector;
    Button action;
    Button channelBtn;
    private boolean isLive;
    private int resumeWindowIndex;
    private long bufferedPositionMs;
    Button bundleBtn;
    private DataSource.Factory mediaDataSourceFactory;
    SharedPreferences mPrefs;
    private TrackSelectionHelper adaptiveTrackSelectionHelper;
    public Format currentFormat;
    ArrayList<Channel> channels;
    ImageView fullscreenIcon;
    RelativeLayout mainlayout;
    ListView channelList;
    private Uri streamUri;
    BundleListAdapter bundleAdapter;
    ImageButton previousButton;
    ImageButton nextButton;
    ImageButton fullscreenButton;
    ImageButton replayButton;
    ProgressWheel progressWheel;
    LinearLayout infoLayout;
    CountDownTimer bufferTimer2;
    LinearLayout alternateLayout;
    LinearLayout chromeLayout;
    LinearLayout channelLayout;
    LinearLayout bottomLayout3;
    ImageButton castButton2;
    ListView episodeList;
    FrameLayout playerContainer2;
    ChannelListAdapter adapter;
    int currentIndex=0;
    String lastChannelName ="";
    private int bufferLevel= 2;
    boolean isPaused=false;
    boolean autoAdvance=false;
    boolean autoRewind=false;
    int bufferedCount=0;
    boolean isLocked=false;
    ArrayList<String> history=new ArrayList<>();
    String channelName="";
    boolean controllerHidden= false;
    long bufferDurationMs=0;
    long tickIntervalMillis=1000;
    String alternateUrl="";
    int lastPosition=0;
    long seekPosition=0;
    boolean hasPendingSeek=false;

    /**
     * Shows a countdown and then reconnects after a random delay that grows with each failed
     * attempt. It also rebinds the replay, next and previous buttons for the error screen. It
     * returns early when a countdown is already pending. Any exception is only logged.
     */
    private void scheduleReconnect () {
        try{
            boolean netStatus=AppUtils.isNetworkConnected(VideoPlayerEXOWatchNow.this);
            // Without a network, only the not-connected dialog is shown and no countdown starts. A
            // retry then depends on a later call.
            if (!netStatus)
            {

                //show dialog
                AppUtils.showNotConnectedDialog(VideoPlayerEXOWatchNow.this);

            } else if (!isPaused){
                castPending=false;
                isPaused=true;
                simpleExoPlayerView.hideController();
                infoLayout.setVisibility(View.VISIBLE);
                channelLayout.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                // A reconnect countdown is already running, so this call leaves it alone. The UI
                // has still been switched into its waiting state above.
                if (bufferTimer2 != null){
                    return;
                }
                bufferDurationMs=0;
                tickIntervalMillis=1000;

                // Each failed attempt waits a longer random delay before reconnecting
                if (alternateUrl.equals("")){

                    if (channels.get(currentIndex).retryCount ==0){
                        Log.v("CountDown","nbtries 1: "+ channels.get(currentIndex).retryCount);
                        channels.get(currentIndex).retryCount++;
                        // The first retry waits a random 3000 to 9999 ms, because nextInt(7000)
                        // yields 0 to 6999. Later retries use wider and longer ranges, so repeated
                        // failures back off further.
                        bufferDurationMs= new SecureRandom().nextInt(7000)+3000;
                        replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                        replayButton.setEnabled(false);
                    } else if (channels.get(currentIndex).retryCount ==1){
                        Log.v("CountDown","nbtries 2: "+ channels.get(currentIndex).retryCount);
                        channels.get(currentIndex).retryCount++;
                        // The second retry waits a random 4000 to 11999 ms.
                        bufferDurationMs= new SecureRandom().nextInt(8000)+4000;
                        replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                        replayButton.setEnabled(false);
                    } else if (channels.get(currentIndex).retryCount ==2){
                        Log.v("CountDown","nbtries 3: "+ channels.get(currentIndex).retryCount);
                        channels.get(currentIndex).retryCount++;
                        // The third retry waits a random 5000 to 14999 ms.
                        bufferDurationMs= new SecureRandom().nextInt(10000)+5000;
                        replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                        replayButton.setEnabled(false);
                    } else if (channels.get(currentIndex).retryCount >2){
                        channels.get(currentIndex).retryCount++;
                        infoLayout.setVisibility(View.VISIBLE);
                        channelLayout.setVisibility(View.GONE);
                    }


                }else if (!alternateUrl.equals("")){

                    if (controlsTimer != null) {
                        controlsTimer.cancel();
                        controlsTimer = null;
                    }

                    // The alternate-URL path keeps its own retry counter in lastPosition, not in
                    // the channel's retryCount, and uses shorter delay ranges. For example, the
                    // first wait is 2000 to 6999 ms.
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

                // bufferDurationMs is also the divisor in onTick, so it has to be set before the
                // timer starts.
                bufferTimer2 = new CountDownTimer(bufferDurationMs, tickIntervalMillis) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        simpleExoPlayerView.hideController();
                        // Logs the remaining share of the countdown as a percentage, for example
                        // 100*4500/9000 gives 50.
                        Log.v("CountDown","onTick: "+100L*millisUntilFinished/bufferDurationMs);
                        Log.v("CountDown","onTick: "+millisUntilFinished/bufferDurationMs);
                        progressWheel.setText((millisUntilFinished / 1000L)+" Seconds");
                        // Scales the remaining time to degrees of a full wheel: with 6000 ms left
                        // of a 12000 ms countdown, 6000*360/12000 gives 180. The long product
                        // keeps the multiply from overflowing int before the divide.
                        progressWheel.setProgress(Integer.valueOf(""+millisUntilFinished*360L/bufferDurationMs));
                    }

                    @Override
                    public void onFinish() {
                        Log.v("CountDown","onFinish");
                        infoLayout.setVisibility(View.GONE);
                        progressWheel.setText("Reconnecting...");
                        progressWheel.setProgress(0);
                        // The field is cleared before resetPlayback and the checks below run. That
                        // way bufferTimer2 != null means only a countdown that is still pending,
                        // and the next scheduleReconnect can start a new one.
                        bufferTimer2.cancel();
                        bufferTimer2 = null;
                        resetPlayback(VideoPlayerEXOWatchNow.this);

                        if (alternateUrl.equals("")){
                            // After more than three failed retries, the screen stops reconnecting
                            // on its own and leaves the retry to the user. The replay button is
                            // enabled only when no user replay is already pending, which is
                            // tracked by hasPendingSeek.
                            if (channels.get(currentIndex).retryCount >3){
                                infoLayout.setVisibility(View.VISIBLE);
                                progressWheel.setText("Reconnecting...");
                                progressWheel.setVisibility(View.VISIBLE);
                                if (bufferTimer2 != null) {
                                    progressWheel.setProgress(0);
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
                                replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                                replayButton.setEnabled(false);
                                // This restarts the same channel, and any seek countdown left from
                                // the failed stream is discarded before the watch timer starts
                                // again.
                                startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                if (seekTimer != null) {
                                    seekPosition =0;
                                    seekTimer.cancel();
                                    seekTimer = null;
                                }
                                startWatchTimer();
                            }

                        } else if (!alternateUrl.equals("")){
                            alternateLayout.setVisibility(View.GONE);
                            // Up to the fourth attempt, the alternate URL is retried. After that,
                            // the player is hidden and a subscription dialog is chosen by
                            // channelName.
                            if (lastPosition <= 3){
                                startPlayback(VideoPlayerEXOWatchNow.this, alternateUrl, false
                                );

                            } else {
                                playerContainer2.setVisibility(View.GONE);
                                if (channelName.equals("")){
                                    showSubscriptionDialog();
                                } else if (channelName.equals("from_bundle")){
                                    showSubscriptionDialog2();
                                }
                            }
                            bottomLayout.setVisibility(View.GONE);
                            bottomLayout3.setVisibility(View.GONE);
                            chromeLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            simpleExoPlayerView.hideController();
                        }

                    }

                }.start ();

                replayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        castPending = false;
                        infoLayout.setVisibility(View.GONE);
                        resetPlayback(VideoPlayerEXOWatchNow.this);
                        if (alternateUrl.equals("")){
                            replayButton.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.replay_grey));
                            replayButton.setEnabled(false);
                            // This marks that the user triggered the retry, so a later give-up in
                            // onFinish keeps the replay button disabled.
                            hasPendingSeek=true;
                            startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                            channelAdapter.notifyDataSetChanged();
                            if (seekTimer != null) {
                                seekPosition =0;
                                seekTimer.cancel();
                                seekTimer = null;
                            }
                            startWatchTimer();
                        }else if (!alternateUrl.equals("")){
                            startPlayback(VideoPlayerEXOWatchNow.this, alternateUrl,false);
                        }


                        if (bufferTimer2 != null) {
                            bufferTimer2.cancel();
                            bufferTimer2 = null;
                        }
                    }
                });

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        castPending = false;

                        if (alternateUrl.equals("")){
                            hasPendingSeek=false;
                            // The retry count of the channel being left is reset, so coming back
                            // to it starts the backoff over from the shortest delay.
                            channels.get(currentIndex).retryCount =0;
                            infoLayout.setVisibility(View.GONE);
                            // Moving past the last channel wraps around to index 0, so next always
                            // lands on a valid entry. This assumes channels is not empty.
                            if (currentIndex + 1 < channels.size()) {
                                currentIndex++;
                                resetPlayback(VideoPlayerEXOWatchNow.this);
                                startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                channelAdapter.notifyDataSetChanged();

                            } else {
                                currentIndex = 0;
                                resetPlayback(VideoPlayerEXOWatchNow.this);
                                startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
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
                                resetPlayback(VideoPlayerEXOWatchNow.this);
                                startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
                                channelAdapter.notifyDataSetChanged();

                            } else if (currentIndex == 0){
                                currentIndex=channels.size()-1;
                                resetPlayback(VideoPlayerEXOWatchNow.this);
                                startPlayback(VideoPlayerEXOWatchNow.this, channels.get(currentIndex).streamUrl, false);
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
                    channelAdapter.notifyDataSetChanged();
                }

                // The pause flag is held only while the reconnect UI and listeners are being set
                // up. Clearing it lets a later playback failure schedule another reconnect.
                isPaused=false;
            }

        }catch (Exception e){
            Log.v("Exception displayerror", ""+e.getMessage());
        }

    }

    /**
     * Reports whether a source error was caused by falling behind a live stream's window. It walks
     * the whole cause chain, because the BehindLiveWindowException may be wrapped.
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
    private boolean ensureStoragePermission() {
        if (lacksStoragePermission(streamUri)) {
            requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
            return true;
        }
        return false;
    }

    /**
     * Builds and prepares a player only when none exists, so calling this again with a live player
     * does nothing. When createNewPlayer is false, it restores and seeks to a saved position. When
     * it is true, it starts from the source's default position.
     */
    private void initPlayer(String streamUrl, boolean createNewPlayer) {


        if (exoPlayer == null) {

            VideoPlayerEXOWatchSeries.isActive =false;
            castButton2.setImageDrawable(ContextCompat.getDrawable(VideoPlayerEXOWatchNow.this, R.drawable.pause));

            isLocked=createNewPlayer;
            bufferingView.setVisibility(View.VISIBLE);
            bufferLevel=2;

            // The user agent, bandwidth meter and data source factory are shared by this player's
            // track selection and network loads, so bitrate estimates feed adaptive selection.
            final String userAgent = Util.getUserAgent(VideoPlayerEXOWatchNow.this, AppConfig.APP_NAME);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultLoadControl defaultLoadControl = new DefaultLoadControl();


            adaptiveTrackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(VideoPlayerEXOWatchNow.this, trackSelector, defaultLoadControl, null);

            exoPlayer.addListener(VideoPlayerEXOWatchNow.this);
            exoPlayer.setAudioDebugListener(VideoPlayerEXOWatchNow.this);
            exoPlayer.setVideoDebugListener(VideoPlayerEXOWatchNow.this);
            exoPlayer.setMetadataOutput(VideoPlayerEXOWatchNow.this);
            mediaDataSourceFactory = new DefaultDataSourceFactory(VideoPlayerEXOWatchNow.this, userAgent, bandwidthMeter);
            MediaSource videoSource = createMediaSource(streamUrl);
            // The view is bound and play-when-ready is set before the permission check. If that
            // check returns early, the player exists but is not prepared.
            simpleExoPlayerView.setPlayer(exoPlayer);
            exoPlayer.setPlayWhenReady(true);
            if (ensureStoragePermission()) {
                return;
            }
            if (!createNewPlayer){
                restoreResumePosition();
                // C.INDEX_UNSET means no saved position. In that case, prepare resets the position
                // to the stream's default, and otherwise it keeps the seek made just above.
                boolean haveResumePosition = resumeWindowIndex != C.INDEX_UNSET;
                if (haveResumePosition) {
                    exoPlayer.seekTo(resumeWindowIndex, bufferedPositionMs);
                }
                exoPlayer.prepare(videoSource, !haveResumePosition, false);
                isLive=false;
                savePlaybackState();
            } else if (createNewPlayer){
                // The position is not reset here, and the controller is shown at once for this new
                // playback.
                exoPlayer.prepare(videoSource, false, false);
                controllerHidden=true;
                simpleExoPlayerView.showController();
                channelLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            }

            // Streams whose URL has no "DVR" are treated as non-seekable, so the controller is
            // hidden. DVR streams show it only on the primary URL, and then auto-hide it after
            // 4000 ms.
            if (!streamUrl.contains("DVR")){
                controllerHidden=true;
                simpleExoPlayerView.hideController();
            } else {

                if (alternateUrl.equals("")){
                    controllerHidden=false;
                    simpleExoPlayerView.showController();
                } else if (!alternateUrl.equals("")){
                    controllerHidden=true;
                    simpleExoPlayerView.hideController();
                }

                channelLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                // This timer is not cancelled here. If initPlayer runs again, hideTimer is
                // overwritten while the earlier one still fires.
                hideTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        controllerHidden=true;
                        simpleExoPlayerView.hideController();
                    }

                }.start();

            }

        }

    }
}
