/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): MediaCodecRenderer, here only the holder of the
 * decoder set-up error the app's listeners receive. It decodes nothing.
 */
package com.google.android.exoplayer2.mediacodec;

/**
 * Final and empty here; ExoPlayer's is an abstract renderer class.
 */
public final class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    /** No decoder could be set up for a format. */
    public static class DecoderInitializationException extends Exception {

        /** The MIME type no decoder was set up for. */
        public final String mimeType;
        /** Whether a secure decoder was needed. */
        public final boolean secureDecoderRequired;
        /** The decoder that failed, or null if none was found to try. */
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
