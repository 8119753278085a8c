/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): the constants class C. It decodes nothing; it holds
 * only the constants the app uses.
 */
package com.google.android.exoplayer2;

public final class C {

    /** A window or period index that is not set. */
    public static final int INDEX_UNSET = -1;

    /** A time or duration that is not set or not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {
    }
}
