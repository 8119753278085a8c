package com.telrilio.mobile;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.Log;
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
import android.widget.TextView;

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
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.telrilio.servercalls.StatusCallback;
import com.telrilio.swipe.SwipeListener;
import model.Channel;
import java.util.ArrayList;

/**
 * The activity is its own listener for surface, swipe, player, renderer, media source and cast
 * events, so all player UI state lives in these fields.
 */
public class VideoPlayerEXOWatchNow extends AppCompatActivity
        implements SurfaceHolder.Callback, SwipeListener, StatusCallback, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener,
        SimpleExoPlayer.VideoListener, AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, CastStateListener, SessionManagerListener<Session>, PlayerForwardPreviousInterface {

    LinearLayout bottomLayout, channelLayout, infoLayout, bottomLayout3, chromeLayout, bottomBar, alternateLayout,
            container;
    ImageView rotateButton, backIcon, fullscreenIcon, icon;
    ImageButton previousButton, nextButton, fullscreenButton;
    EditText messageInput;
    ArrayList<Channel> channels;
    ArrayList<String> history = new ArrayList<>();
    SimpleExoPlayer exoPlayer;
    SimpleExoPlayerView playerView;
    Button audioOffButton, actionButton;
    ListView channelList, channelList2;
    CountDownTimer hideTimer;
    int currentIndex = 0;
    String selectedValue = "";
    SharedPreferences preferences;
    TextView statusText;
    /**
     * These flags are read by clickEvent to override which panels stay visible after a tap.
     */
    boolean autoAdvance = false, autoRewind = false, isLocked = false;
    /**
     * controlsVisible tracks the custom overlay, and controllerHidden tracks the player's built-in
     * controller. Each is toggled separately.
     */
    boolean controlsVisible = false, controllerHidden = false;
    /**
     * An empty string means no alternate stream. Code compares against "" rather than null, so
     * this must never be set to null.
     */
    String alternateUrl = "";

    // Toggles the overlay controls on tap, depending on orientation and on whether a DVR stream is shown.
    @Override
    public void clickEvent(View view) {
        try {
            // The container is emptied on every tap, whatever the orientation or source.
            container.removeAllViews();
            // An empty alternateUrl means playback comes from channels at currentIndex, and the
            // channel's group decides DVR handling. A non-empty alternateUrl is matched for "DVR"
            // instead. This assumes currentIndex is a valid index into channels.
            if (alternateUrl.equals("")) {
                if (channels.get(currentIndex).group.contains("DVR")) {
                    // A pending auto-hide timer is cancelled and cleared before the controller is
                    // toggled. A stale onFinish could otherwise hide the controller right after
                    // this tap shows it.
                    if (hideTimer != null) {
                        controllerHidden = false;
                        playerView.hideController();
                        hideTimer.cancel();
                        hideTimer = null;
                    }
                    if (controllerHidden == false) {
                        controllerHidden = true;
                        playerView.showController();
                        channelLayout.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                    } else {
                        controllerHidden = false;
                        playerView.hideController();
                    }
                }
            } else {
                if (!alternateUrl.equals("")) {
                    // With an alternate URL there is no channel list to step through, so previous
                    // and next are hidden.
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);

                    if (alternateUrl.contains("DVR")) {
                        if (hideTimer != null) {
                            controllerHidden = false;
                            playerView.hideController();
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                        if (controllerHidden == false) {
                            controllerHidden = true;
                            playerView.hideController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            controllerHidden = false;
                            playerView.hideController();
                        }
                    }
                } else {
                    controllerHidden = true;
                    playerView.hideController();
                }
            }

            // Landscape and portrait use different overlay layouts. In any other orientation value
            // only the block above runs.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The soft keyboard is kept hidden in landscape so it cannot cover the full-screen
                // video.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (alternateUrl.equals("")) {
                    // controlsVisible makes each tap a toggle. The first tap shows the landscape
                    // overlay and starts the timer; the next tap hides it at once and cancels the
                    // timer.
                    if (!controlsVisible) {
                        // Any earlier timer is dropped before a new one is created. Otherwise two
                        // timers could run, and the older one would hide the overlay early.
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                        controlsVisible = true;
                        isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                        bottomLayout.setVisibility(View.VISIBLE);
                        // The channel strip appears only once the player reports STATE_READY and
                        // the info panel is gone, so it never covers buffering or the info view.
                        String playbackState = String.valueOf(exoPlayer.getPlaybackState());
                        if (Integer.parseInt(playbackState) == ExoPlayer.STATE_READY && infoLayout.getVisibility() == View.GONE)
                            channelLayout.setVisibility(View.VISIBLE);
                        // The rotate button shows the exit-rotation icon while in landscape, and
                        // the screen-rotation icon in portrait.
                        rotateButton.setImageResource(R.drawable.exit_rotation);
                        bottomBar.setVisibility(View.GONE);
                        backIcon.setVisibility(View.VISIBLE);
                        fullscreenIcon.setVisibility(View.VISIBLE);

                        // DVR channels show the player's own controller and force the channel and
                        // info panels off. Live channels keep the controller hidden so only the
                        // custom overlay shows.
                        if (channels.get(currentIndex).group.contains("DVR")) {
                            controllerHidden = false;
                            playerView.showController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            controllerHidden = true;
                            playerView.hideController();
                        }
                        hideChannelsOverlay();
                        hideSidePanel();
                        // Every path that shows the overlay arms a 4000 ms one-shot auto-hide. The
                        // 1000 ms tick interval has no effect because onTick is empty, so only
                        // onFinish matters, firing 4 s after the tap.
                        hideTimer = new CountDownTimer(4000, 1000) {
                            public void onTick(long ms) {
                            }

                            public void onFinish() {
                                controlsVisible = false;
                                bottomLayout.setVisibility(View.GONE);
                                channelLayout.setVisibility(View.GONE);
                                bottomBar.setVisibility(View.GONE);
                                backIcon.setVisibility(View.GONE);
                                fullscreenIcon.setVisibility(View.GONE);
                                controllerHidden = true;
                                playerView.hideController();
                            }
                        }.start();
                    } else {
                        controlsVisible = false;
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                        controllerHidden = true;
                        playerView.hideController();

                        // Hiding by tap also cancels the timer, so a later onFinish cannot run
                        // against a newer overlay.
                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                    }

                    // autoAdvance, autoRewind and isLocked are checked after the overlay is built,
                    // so they override what was just made visible. Only the first flag that is set
                    // applies.
                    if (autoAdvance) {
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        hideChannelsOverlay();
                    } else if (autoRewind) {
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        hideSidePanel();
                    } else if (isLocked) {
                        if (controllerHidden == false) {
                            playerView.showController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            playerView.hideController();
                        }
                    }

                } else {
                    // The alternate-URL landscape path first collapses every channel-related
                    // layout, then toggles the overlay like the channel path.
                    if (!alternateUrl.equals("")) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        alternateLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        bottomLayout3.setVisibility(View.GONE);
                        chromeLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);

                        if (!controlsVisible) {
                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                            controlsVisible = true;
                            isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                            rotateButton.setImageResource(R.drawable.exit_rotation);
                            bottomBar.setVisibility(View.GONE);
                            if (alternateUrl.contains("DVR")) {
                                controllerHidden = false;
                                playerView.hideController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            } else {
                                controllerHidden = true;
                                playerView.hideController();
                            }
                            // Same 4 s auto-hide as the channel path. Here onFinish also hides the
                            // back and fullscreen icons.
                            hideTimer = new CountDownTimer(4000, 1000) {
                                public void onTick(long ms) {
                                }

                                public void onFinish() {
                                    controlsVisible = false;
                                    bottomLayout.setVisibility(View.GONE);
                                    channelLayout.setVisibility(View.GONE);
                                    bottomBar.setVisibility(View.GONE);
                                    backIcon.setVisibility(View.GONE);
                                    fullscreenIcon.setVisibility(View.GONE);
                                    controllerHidden = true;
                                    playerView.hideController();
                                }
                            }.start();
                        } else {
                            controlsVisible = false;
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                            backIcon.setVisibility(View.GONE);
                            fullscreenIcon.setVisibility(View.GONE);
                            controllerHidden = true;
                            playerView.hideController();

                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                        }

                        if (autoAdvance) {
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            hideChannelsOverlay();
                        } else if (autoRewind) {
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            hideSidePanel();
                        } else if (isLocked) {
                            if (controllerHidden == false) {
                                playerView.hideController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            } else {
                                playerView.hideController();
                            }
                        }
                    }
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the keyboard is dismissed using the message field's window token,
                // because the chat input shares the screen with the player.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                if (alternateUrl.equals("")) {
                    // The back and fullscreen icons belong to the landscape overlay only, so
                    // portrait always hides them.
                    backIcon.setVisibility(View.GONE);
                    fullscreenIcon.setVisibility(View.GONE);
                    // When autoRewind is set, the channel list is slid down before the overlay is
                    // toggled.
                    if (autoRewind) {
                        slideDownChannels();
                    }

                    if (!controlsVisible) {
                        isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                        controlsVisible = true;
                        bottomLayout.setVisibility(View.VISIBLE);

                        String playbackState = String.valueOf(exoPlayer.getPlaybackState());
                        if (Integer.parseInt(playbackState) == ExoPlayer.STATE_READY && infoLayout.getVisibility() == View.GONE)
                            channelLayout.setVisibility(View.VISIBLE);
                        rotateButton.setImageResource(R.drawable.screen_rotation);
                        bottomBar.setVisibility(View.GONE);
                        if (channels.get(currentIndex).group.contains("DVR")) {
                            controllerHidden = false;
                            playerView.showController();
                            channelLayout.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                        } else {
                            controllerHidden = true;
                            playerView.hideController();
                        }

                        // The portrait auto-hide clears the bottom bar, bottom layout and channel
                        // strip after 4 s. It leaves the back and fullscreen icons alone, since
                        // they are already hidden here.
                        hideTimer = new CountDownTimer(4000, 1000) {
                            public void onTick(long ms) {
                            }

                            public void onFinish() {
                                controlsVisible = false;
                                bottomBar.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                channelLayout.setVisibility(View.GONE);
                                controllerHidden = true;
                                playerView.hideController();
                            }
                        }.start();
                    } else {
                        controlsVisible = false;
                        bottomBar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        controllerHidden = true;
                        playerView.hideController();

                        if (hideTimer != null) {
                            hideTimer.cancel();
                            hideTimer = null;
                        }
                    }
                } else {
                    if (!alternateUrl.equals("")) {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        alternateLayout.setVisibility(View.GONE);
                        // In portrait with an alternate URL, the status text is the one element
                        // shown while all channel layouts are collapsed.
                        statusText.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                        bottomLayout3.setVisibility(View.GONE);
                        chromeLayout.setVisibility(View.GONE);
                        channelLayout.setVisibility(View.GONE);
                        backIcon.setVisibility(View.GONE);
                        fullscreenIcon.setVisibility(View.GONE);
                        if (autoRewind) {
                            slideDownChannels();
                        }

                        if (!controlsVisible) {
                            isConnectedToNetwork(VideoPlayerEXOWatchNow.this);
                            controlsVisible = true;
                            rotateButton.setImageResource(R.drawable.screen_rotation);
                            bottomBar.setVisibility(View.GONE);
                            if (alternateUrl.contains("DVR")) {
                                controllerHidden = false;
                                playerView.hideController();
                                channelLayout.setVisibility(View.GONE);
                                infoLayout.setVisibility(View.GONE);
                            } else {
                                controllerHidden = true;
                                playerView.hideController();
                            }

                            // This timer also hides the second channel list and the chrome layout.
                            // Those can be visible only in this alternate-URL portrait view.
                            hideTimer = new CountDownTimer(4000, 1000) {
                                public void onTick(long ms) {
                                }

                                public void onFinish() {
                                    controlsVisible = false;
                                    bottomBar.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);
                                    channelLayout.setVisibility(View.GONE);
                                    controllerHidden = true;
                                    channelList2.setVisibility(View.GONE);
                                    chromeLayout.setVisibility(View.GONE);
                                    channelLayout.setVisibility(View.GONE);
                                    playerView.hideController();
                                }
                            }.start();
                        } else {
                            controlsVisible = false;
                            bottomBar.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            controllerHidden = true;
                            channelList2.setVisibility(View.GONE);
                            chromeLayout.setVisibility(View.GONE);
                            channelLayout.setVisibility(View.GONE);
                            playerView.hideController();

                            if (hideTimer != null) {
                                hideTimer.cancel();
                                hideTimer = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the toggle is logged and swallowed, so a tap never crashes the
            // activity. Appending "" turns a null message into the text "null".
            Log.v("ClickEvent", e.getMessage() + "");
        }
    }
}
