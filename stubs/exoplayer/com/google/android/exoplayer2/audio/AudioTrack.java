/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): AudioTrack, here only the holder of its two error
 * types that the app's listeners receive. It decodes nothing and outputs no audio.
 */
package com.google.android.exoplayer2.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    /** The audio output could not be set up. */
    public static final class InitializationException extends Exception {

        /**
         * ExoPlayer's constructor takes the track state and settings, not a message.
         */
        public InitializationException(String message) {
            super(message);
        }
    }

    /** Writing to the audio output failed. */
    public static final class WriteException extends Exception {

        public WriteException(String message) {
            super(message);
        }
    }
}
