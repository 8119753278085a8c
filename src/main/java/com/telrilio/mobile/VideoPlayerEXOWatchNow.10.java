package com.telrilio.mobile;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.home.adapters.ChannelListAdapter;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.Channel;
import java.util.ArrayList;

/**
 * Player activity that reacts to swipes, cast state, back presses and orientation changes by
 * showing or hiding overlays around one ExoPlayer view. The fields autoRewind and autoAdvance
 * track which slide-in panel is open, and only one path per call acts on them.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity implements SurfaceHolder.Callback, SwipeListener, StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    Dialog progressDialog;
    RelativeLayout playerContainer;
    int playerHeight;
    CountDownTimer controlsTimer;
    View blackView;
    LinearLayout bottomBar;
    CountDownTimer bufferTimer;
    CountDownTimer hideTimer;
    LinearLayout bottomLayout;
    ImageView thumbnailView;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer exoPlayer;
    Button actionButton;
    SharedPreferences preferences;
    ImageView backIcon;
    ArrayList<Channel> channels;
    Toast toast;
    ImageView fullscreenIcon;
    Toast toast2;
    ImageView playPauseButton;
    LinearLayout controlsLayout;
    RelativeLayout controlsLayout2;
    ListView episodeList;
    ImageButton smallSettingsButton;
    LinearLayout infoLayout;
    EditText messageInput;
    CountDownTimer bufferTimer2;
    LinearLayout alternateLayout;
    LinearLayout bottomLayout2;
    LinearLayout chromeLayout;
    LinearLayout channelLayout;
    LinearLayout bottomLayout3;
    Thread loaderThread;
    ListView channelList2;
    ListView queueList;
    ChannelListAdapter adapter;
    int currentIndex = 0;
    boolean autoAdvance = false;
    boolean autoRewind = false;
    ArrayList<String> history = new ArrayList<>();
    boolean controllerHidden = false;
    String alternateUrl = "";
    int selectedIndex = 0;
    boolean channelSwitching = false;


    @Override
    public void left2right(View v) {
        // Swipes only act in channel mode, meaning alternateUrl is empty, and only in landscape.
        // In every other case the gesture is ignored.
        if (alternateUrl.equals("")) {
            try {
                Log.v("left2right", "left2right");
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    bottomLayout.setVisibility(View.GONE);
                    channelLayout.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);

                    // With the side panel open the swipe does nothing. With the overlay open it
                    // closes it; otherwise it opens the channel list.
                    if (!autoRewind) {
                        if (autoAdvance) {
                            hideChannelsOverlay();
                        } else {
                            // controllerHidden is set to true the first time the controller is
                            // shown. After that, later swipes skip this block and only reopen the
                            // channel list.
                            if (!controllerHidden) {
                                controllerHidden = true;
                                playerView.showController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            }

                            showChannelList();

                        }
                    }


                }
            } catch (Exception e) {
                Log.v("left2right Ex", e.getMessage() + "");
            }
        }
    }

    @Override
    public void onBackPressed() {

        try {
            if (toast2 != null) {
                toast2.cancel();
                toast2 = null;
            }

            // The loader thread is interrupted first, and its progress dialog is dismissed only
            // when a thread was running. That keeps a pending load from reopening UI after
            // leaving.
            if (loaderThread != null) {
                loaderThread.interrupt();
                loaderThread = null;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (controlsTimer != null) {
                // The flag is set just before the controls timer is cancelled. It is only set when
                // that timer existed, which lets other code tell a deliberate stop from a natural
                // finish.
                channelSwitching = true;
                controlsTimer.cancel();
                controlsTimer = null;
            }

            if (bufferTimer != null) {
                bufferTimer.cancel();
                bufferTimer = null;
            }

            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }

            if (bufferTimer2 != null) {
                bufferTimer2.cancel();
                bufferTimer2 = null;
            }

            // Back closes the open panel first, with the side panel taking priority over the
            // overlay. The player is only released and the activity finished when no panel is
            // open.
            if (autoRewind) {
                hideSidePanel();
                slideDownChannels();
            } else if (autoAdvance) {
                hideChannelsOverlay();
            } else {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                // hideTimer was already cancelled and set to null above, so this check never fires
                // here.
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }

                // The player is released before finish() so decoding and network work stop without
                // waiting for later lifecycle callbacks.
                releasePlayer();
                this.finish();
            }
        } catch (Exception e) {
            Log.v("onBackPressed Catch", e.getMessage() + "");
        }
    }

    @Override
    public void onCastStateChanged(int state) {
        Log.v("onCastStateChanged+", "onCastStateChanged");

        switch (state) {
            case CastState.CONNECTED:
                Log.v("CastState+", "CONNECTED");
                break;

            // There is no break after CONNECTING, so a connecting state also runs the
            // NOT_CONNECTED branch below. While connecting, playback may restart locally or the
            // player may be released.
            case CastState.CONNECTING:
                Log.v("CastState+", "CONNECTING");

            case CastState.NOT_CONNECTED:
                Log.v("CastState+", "NOT_CONNECTED");

                // A player is only rebuilt while the activity is in the foreground. In the
                // background the player is released, so no local playback runs unseen.
                if (ActivityLifecycleTracker.getInstance().isForeground()) {
                    controlsLayout.setVisibility(View.GONE);

                    // The player is rebuilt only when it is null. A player that is still alive
                    // keeps playing, so repeated state callbacks do not restart the stream.
                    if (exoPlayer == null) {
                        if (alternateUrl.equals("")) {
                            // An empty alternateUrl means channel mode, and currentIndex must be a
                            // valid index into channels. An empty or null list throws here.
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
                } else {
                    controlsLayout.setVisibility(View.GONE);
                    releasePlayer();
                }
                break;

            case CastState.NO_DEVICES_AVAILABLE:
                Log.v("CastState+", "NO_DEVICES_AVAILABLE");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied on every configuration change, because the change can reset the
        // resources. An empty string is passed when no language is stored.
        setLocale(preferences.getString(AppConfig.LANGUAGES_KEY, ""));
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Landscape uses full screen with a player that matches the parent. The bars and icons
            // go away, and the keyboard is closed so it does not cover the video.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (alternateUrl.equals("")) {
                if (autoRewind) {
                    slideDownChannels();
                }

                backIcon.setVisibility(View.VISIBLE);
                fullscreenIcon.setVisibility(View.VISIBLE);

                // Back and fullscreen icons stay visible for 4000 ms, then hide. The 1000 ms tick
                // does nothing. Each rotation assigns a new timer without cancelling an earlier
                // one still running.
                hideTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                    }
                }.start();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                playerContainer.setLayoutParams(params);
                blackView.setVisibility(View.GONE);
                alternateLayout.setVisibility(View.GONE);
                episodeList.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                bottomBar.setVisibility(View.GONE);
            } else if (!alternateUrl.equals("")) {
                if (autoRewind) {
                    slideDownChannels();
                }

                // In alternate-URL mode the icons are hidden at once, so this timer's onFinish
                // only hides what is already gone.
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                hideTimer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                    }
                }.start();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                playerContainer.setLayoutParams(params);
                blackView.setVisibility(View.GONE);
                episodeList.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                bottomBar.setVisibility(View.GONE);
                alternateLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelList2.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // A dialog from Trac is closed when returning to portrait, so it is not left over the
            // resized player.
            if (Trac.dialog != null && Trac.dialog.isShowing()) {
                Trac.dialog.dismiss();
            }


            if (alternateUrl.equals("")) {
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // FLAG_FULLSCREEN is cleared both by masking the attributes and by dropping
                // LAYOUT_NO_LIMITS. This way the status bar returns and the layout stops drawing
                // under it.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                bottomBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);


                hideChannelsOverlay();
                hideSidePanel();


                blackView.setVisibility(View.VISIBLE);


                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // The player height is a 16:9 box across the screen width. For example, a width of
                // 1080 gives 1080*9/16 = 607 after integer division. playerHeight keeps that value
                // for later use.
                int height = width * 9 / 16;
                playerHeight = height;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
                playerContainer.setLayoutParams(params);

                // The episode list is only shown when a network connection is present. Offline,
                // every content list stays hidden.
                if (AppUtils.isNetworkConnected(this)) {
                    episodeList.setVisibility(View.VISIBLE);
                    bottomLayout2.setVisibility(View.GONE);
                } else {
                    alternateLayout.setVisibility(View.GONE);
                    episodeList.setVisibility(View.GONE);
                    bottomLayout2.setVisibility(View.GONE);
                }
            } else if (!alternateUrl.equals("")) {
                backIcon.setVisibility(View.GONE);
                fullscreenIcon.setVisibility(View.GONE);

                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);

                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                bottomBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);

                hideChannelsOverlay();
                hideSidePanel();


                blackView.setVisibility(View.VISIBLE);
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = width * 9 / 16;
                playerHeight = height;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
                playerContainer.setLayoutParams(params);

                alternateLayout.setVisibility(View.GONE);
                // In alternate-URL mode the episode list is shown without any network check,
                // unlike channel mode. controlsLayout2 is made visible here as well.
                episodeList.setVisibility(View.VISIBLE);
                controlsLayout2.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                bottomLayout3.setVisibility(View.GONE);
                chromeLayout.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
    }
}
