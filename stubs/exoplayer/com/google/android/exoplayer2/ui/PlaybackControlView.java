/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): PlaybackControlView, the playback controls over the
 * video. It decodes nothing and has no buttons or resources of its own: it keeps its player, its
 * visibility (hidden again after the show timeout) and its listener, and acts on media keys.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlaybackControlView extends FrameLayout {

    /** Told when the controls are shown or hidden. */
    public interface VisibilityListener {

        /** visibility is View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }

    private static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;
    private static final long FAST_FORWARD_MS = 15000;
    private static final long REWIND_MS = 5000;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private int showTimeoutMs = DEFAULT_SHOW_TIMEOUT_MS;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /** The player last set, or null. */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /** A timeout of zero or less keeps the controls shown until hide is called. */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    /** Shows the controls and (re)starts the timeout that hides them. */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
        }
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(getVisibility());
            }
        }
        removeCallbacks(hideAction);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Play, pause, play/pause, fast forward and rewind act on the player when pressed. Returns
     * whether the key is one of these (and a player is set).
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Next and previous are not handled here, unlike the library, which moves to the next or
        // previous window.
        if (player == null || !(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.setPlayWhenReady(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.setPlayWhenReady(false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // Not capped at the duration, unlike the library.
                    player.seekTo(player.getCurrentPosition() + FAST_FORWARD_MS);
                    break;
                default:
                    player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_MS));
                    break;
            }
        }
        return true;
    }
}
