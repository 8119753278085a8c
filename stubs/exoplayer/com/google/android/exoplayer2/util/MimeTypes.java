/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): MimeTypes, the MIME type checks the app uses. It
 * decodes nothing.
 */
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    private MimeTypes() {
    }

    /** Whether the top-level type is "video"; false for null. */
    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** Whether the top-level type is "audio"; false for null. */
    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
