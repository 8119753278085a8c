/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): LoadControl, the buffering policy of a player. It
 * decodes nothing; the stand-in player buffers nothing, so there is no policy to hold.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
