/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): MediaSource, the media a player is prepared with.
 * It decodes nothing; the stand-in sources only keep where the media is.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
