/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): the ExoPlayer interface, with its playback states
 * and its EventListener. It decodes nothing. EventListener declares the methods the app's
 * listeners implement, including the audio-track and decoder errors the app's radio player and
 * service mark as overrides here.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface ExoPlayer {

    /** No media is prepared (before prepare, after stop). */
    int STATE_IDLE = 1;
    /** Media is prepared but the player cannot play yet. */
    int STATE_BUFFERING = 2;
    /** The player can play at once from the current position. */
    int STATE_READY = 3;
    /** Playback reached the end of the media. */
    int STATE_ENDED = 4;

    /** Player events, delivered on the main thread. */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();

        /**
         * ExoPlayer's own EventListener has none of these three methods; this stub adds them.
         */
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onDecoderInitializationError(MediaCodecRenderer.DecoderInitializationException e);
    }
}
