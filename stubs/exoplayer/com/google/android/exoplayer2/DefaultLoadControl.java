/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DefaultLoadControl. It decodes nothing; the
 * stand-in player buffers nothing, so this only fills the LoadControl slot the app passes.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
