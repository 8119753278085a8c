/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): SimpleExoPlayer, the player with a video, an audio
 * and a text renderer. It decodes nothing and plays nothing: it keeps the source it was prepared
 * with, playWhenReady, the playback state, the position, the volume and the listeners, and tells
 * its listeners of changes on the main thread, as a real player does.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** Video events of the player. */
    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** Renderer index to track type: 0 video, 1 audio, 2 text. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final MappingTrackSelector trackSelector;
    /**
     * Always the main looper; ExoPlayer delivers events on the looper of the thread that built it,
     * when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private MetadataRenderer.Output metadataOutput;

    private MediaSource mediaSource;
    /** Counts preparations, so a pending "ready" of an earlier one is dropped. */
    private int preparation;
    private boolean sourcePrepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private float volume = 1f;

    SimpleExoPlayer(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
        metadataOutput = output;
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * Goes to STATE_BUFFERING at once and to STATE_READY once the main thread runs again (the
     * stand-in has nothing to load). With resetPosition false the position of an earlier seekTo is
     * kept. A null source fails here.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored here; ExoPlayer uses it to keep or drop the old timeline and
        // manifest.
        this.mediaSource = Objects.requireNonNull(mediaSource);
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        sourcePrepared = false;
        final int thisPreparation = ++preparation;
        setPlaybackState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparation == thisPreparation) {
                    sourcePrepared = true;
                    setPlaybackState(STATE_READY);
                }
            }
        });
    }

    /**
     * Stand-in only: the stand-in sources parse nothing, so the track groups a real source finds
     * in its stream are handed in here (by a test or a fake source). The player maps them onto its
     * renderers through its track selector and reports them to its listeners, as a real player
     * does once its source is prepared.
     */
    public void setSourceTrackGroups(final TrackGroupArray trackGroups) {
        final TrackSelectionArray trackSelections = trackSelector.selectTracks(RENDERER_TYPES, trackGroups);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTracksChanged(trackGroups, trackSelections);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
        }
    }

    /** The track selector the player was made with. */
    public MappingTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /** The source of the last prepare, or null once stopped. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    /** C.TIME_UNSET seeks to the default position of the window, which is its start here. */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
    }

    /** The position of the last seek: nothing is played, so it does not advance. */
    public long getCurrentPosition() {
        return positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Any prepared source can be sought in, since the stand-in reads none of it. */
    public boolean isCurrentWindowSeekable() {
        return sourcePrepared;
    }

    public int getRendererType(int index) {
        // Three renderers here; ExoPlayer's SimpleExoPlayer also builds a metadata renderer, so
        // index 3 fails only in this stub.
        return RENDERER_TYPES[index];
    }

    public void setVolume(float volume) {
        // Only stored; ExoPlayer applies it to the audio output.
        this.volume = volume;
    }

    public void stop() {
        mediaSource = null;
        sourcePrepared = false;
        preparation++;
        setPlaybackState(STATE_IDLE);
    }

    /** Stops and drops all listeners; nothing is reported after this. */
    public void release() {
        stop();
        listeners.clear();
        audioDebugListener = null;
        videoDebugListener = null;
        metadataOutput = null;
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
