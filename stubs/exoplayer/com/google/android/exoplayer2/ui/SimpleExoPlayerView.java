/*
 * Stand-in for the old ExoPlayer 2 API (r2.x, with the app's ForwardNext addition):
 * SimpleExoPlayerView, the player's view with its subtitle view and playback controls. It decodes
 * nothing and shows no video; it has no resources of its own. The controls start hidden. The
 * media keys "next" and "previous" go to ForwardNext, the others to the controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    /** Told of "next" and "previous"; the app sets it directly. */
    public PlayerForwardPreviousInterface ForwardNext;

    private final SubtitleView subtitleView;
    private final PlaybackControlView controller;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller = new PlaybackControlView(context);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller.hide();
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Only the controls get the player; the library also attaches the player's video surface
        // and sends its cues to the subtitle view, which this stub does not.
        controller.setPlayer(player);
    }

    /** The player last set, or null. */
    public SimpleExoPlayer getPlayer() {
        return controller.getPlayer();
    }

    public void showController() {
        controller.show();
    }

    public void hideController() {
        controller.hide();
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        controller.setShowTimeoutMs(controllerShowTimeoutMs);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /** Returns whether the key was handled. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (ForwardNext != null
                && (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ForwardNext.PlayerForwardPreviousInterface(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ? "next" : "previous");
            }
            return true;
        }
        return controller.dispatchMediaKeyEvent(event);
    }
}
