// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient of the Cast framework
// of Google Play services. The real framework needs Play services and a cast device, which the
// build and test hosts lack. This one is the connected device's player: it keeps what the app
// loads on it and its play state, and decodes nothing.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The player of the session's device. A load replaces the media and plays it (or holds it paused
 * when the request asks for no autoplay) from the requested position; play, pause and stop change
 * the player state. Every change is reported to the registered callbacks.
 */
public class RemoteMediaClient {

    /** Receives the device's updates; each method does nothing unless overridden. */
    public static class Callback {

        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }
    }

    private final List<Callback> callbacks = new ArrayList<Callback>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long streamPosition;

    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaLoadRequestData request) {
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onSendingRemoteMediaRequest();
        }
        // This takes effect at once; the real client sends a request, and the state changes when
        // the device answers.
        mediaInfo = request.getMediaInfo();
        streamPosition = request.getCurrentTime();
        playerState = Boolean.TRUE.equals(request.getAutoplay())
                ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onMetadataUpdated();
        }
        notifyStatus();
    }

    /** The media last loaded, or null before the first load. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** One of MediaStatus.PLAYER_STATE_IDLE, _PLAYING or _PAUSED. */
    public int getPlayerState() {
        return playerState;
    }

    /** The position in ms the media was loaded at. */
    public long getApproximateStreamPosition() {
        // This stays fixed even while playing; the real client estimates the position as playback
        // runs.
        return streamPosition;
    }

    /** Resumes paused media. */
    public void play() {
        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
            notifyStatus();
        }
    }

    public void pause() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
            notifyStatus();
        }
    }

    /** Stops playing; the media info stays, so the app sees the same URL with an idle player. */
    public void stop() {
        if (playerState != MediaStatus.PLAYER_STATE_IDLE) {
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            notifyStatus();
        }
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onStatusUpdated();
        }
    }
}
