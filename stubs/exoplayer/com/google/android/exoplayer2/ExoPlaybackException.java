/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): ExoPlaybackException, a playback failure reported
 * to ExoPlayer.EventListener.onPlayerError. It decodes nothing; the stand-in player loads and
 * decodes nothing, so it raises none itself.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    /** The failure came from loading or parsing the media source. */
    public static final int TYPE_SOURCE = 0;
    /** The failure came from a renderer. */
    public static final int TYPE_RENDERER = 1;

    /** {@link #TYPE_SOURCE} or {@link #TYPE_RENDERER}. */
    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForRenderer(Exception cause) {
        return new ExoPlaybackException(TYPE_RENDERER, cause);
    }

    /** The cause of a {@link #TYPE_SOURCE} failure. */
    public IOException getSourceException() {
        // Casts without a type check, unlike ExoPlayer, which throws IllegalStateException when
        // type is not TYPE_SOURCE.
        return (IOException) getCause();
    }

    /** The cause of a {@link #TYPE_RENDERER} failure. */
    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
