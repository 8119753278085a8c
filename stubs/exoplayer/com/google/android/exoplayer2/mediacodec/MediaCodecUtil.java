/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): MediaCodecUtil, here only the holder of the error
 * raised when the device's decoders cannot be queried. It decodes nothing.
 */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The device's decoders could not be queried. */
    public static class DecoderQueryException extends Exception {

        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
