package com.telrilio.mobile;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerForwardPreviousInterface;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppConfig;
import com.telrilio.database.ServiceDatabase;
import com.telrilio.database.VideoDatabase;
import com.telrilio.database.VodPackageDao;
import com.telrilio.servercalls.WatchVodFromPackageCall;
import com.telrilio.servercalls.StringQuadCallback;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.servercalls.VideoBookmarkTask;
import com.telrilio.swipe.SwipeListener;

import model.VideoInfo;
import model.ServiceInfo;
import model.PackageItem;
import model.VideoItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoPlayerEXOWatchSeries extends AppCompatActivity implements SurfaceHolder.Callback, StringQuadCallback, SwipeListener, StatusCallback, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {
    Toast toast = null;
    SimpleExoPlayerView playerView;
    FrameLayout controlsContainer;
    LinearLayout controlsContainer2;
    LinearLayout controlsLayout;
    TextView durationPreviewText;
    ImageView backButton;
    ImageView thumbnailView;
    AnimationDrawable loadingAnimation;
    ImageView bufferingIcon;
    long lastPositionMs;
    int selectedIndex = -1;
    boolean controlsShown = false;
    SimpleExoPlayer player;
    CountDownTimer hideControlsTimer;
    SharedPreferences sharedPrefs;
    ArrayList<VideoItem> episodes = new ArrayList<>();
    String serviceId = "";
    String videoId = "";
    boolean finishOnSave = false;
    Long seekPosition = Long.valueOf("0");
    boolean controllerHidden = false;
    private AsyncTask loadTask;
    private int retryCount2;
    private boolean playbackFlag;
    private long lastPosition;
    private DataSource.Factory dataSourceFactory;
    private TrackSelectionHelper castHelper;
    int castSessionState;
    ServiceInfo contentInfo = new ServiceInfo();
    String castUrl = "";
    String fromBundle = "";
    String extraInfo;
    int selectedPackageId;
    PowerManager powerManager;
    boolean purchaseDone = false;
    boolean isFinishing = false;
    com.telrilio.swipe.SwipeGestureDetector swipeHelper;
    String packageUserId = "";
    ArrayList<PackageItem> activePackages = new ArrayList<>();
    ArrayList<PackageItem> expiredPackages = new ArrayList<>();
    String parentServiceId = "";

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
                    retryPlayback(VideoPlayerEXOWatchSeries.this);
                    controlsContainer.setVisibility(View.GONE);
                    if (isFinishing) {
                        return;
                    }
                    // Playback started from a bundle asks the user about continuing; anything else
                    // only reapplies the flags.
                    if (fromBundle.equals("from_bundle")) {
                        showContinueWatchingDialog();
                    } else {
                        applyFlags(VideoPlayerEXOWatchSeries.this, false, true);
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
        editor.putString(serviceId, episodes.get(selectedIndex).id + "_" + player.getCurrentPosition());
        Log.v("savePlayerVideoTime", episodes.get(selectedIndex).id + "_" + player.getCurrentPosition());
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();

    }

    void saveWatchHistory(final String serviceId, final String videoId, final String lastPos, String dur) {
        final ServiceDatabase serviceDB = new ServiceDatabase(VideoPlayerEXOWatchSeries.this);
        serviceDB.open();
        // Service progress is written only when the content has a last video id. The parent
        // service, if set, gets the same value.
        if (!this.contentInfo.lastVideoId.equals("")) {
            serviceDB.updateProgress(serviceId, lastPos);
            if (!parentServiceId.equals("")) {
                serviceDB.updateProgress(parentServiceId, lastPos);
            }
        }
        if (!videoId.equals("")) {
            final VideoDatabase videoDB = new VideoDatabase(VideoPlayerEXOWatchSeries.this);
            videoDB.open();
            // Only type "1" content updates the per-video record, keyed as
            // "<videoId>_<serviceId>".
            if (this.contentInfo.type.equals("1")) {
                VideoInfo tempVid = new VideoInfo();
                tempVid = videoDB.getVideo(videoId + "_" + serviceId);
                tempVid.watchStatus = AppConfig.PLACEHOLDER_CODE;
                // "SS" formats milliseconds padded to at least two digits, so 5 ms ends in "05"
                // but 123 ms ends in "123", and the string length varies.
                tempVid.updatedAt = new SimpleDateFormat("yyyyMMddHHmmssSS").format(new Date());
                videoDB.updateVideo(tempVid);
                if (!tempVid.lastPosition.equals("")) {
                    videoDB.updateProgress(videoId + "_" + serviceId, lastPos);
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
            // Swipes are ignored while casting or while the overlay is already shown.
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
        activePackages = tempPackageDao.getPackagesByTypeAndMinQuantity(contentInfo.type);
        tempPackageDao.close();
        String m = "";
        String id = "";
        String quantity = "";
        String duration = "";
        // Only the first package is ever picked
        for (int k = 0; k < this.activePackages.size(); k++) {
            this.activePackages.get(0).selected = false;
            id = this.activePackages.get(0).id;
            m = this.activePackages.get(0).userId;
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
                if (this.contentInfo.paidStatus.equals("0") && this.contentInfo.lockStatus.equals("0")) {
                    String videoId = episodes.get(selectedIndex).id;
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
}
