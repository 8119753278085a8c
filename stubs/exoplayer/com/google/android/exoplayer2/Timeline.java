/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): Timeline, the structure of the media being played.
 * It decodes nothing. The stand-in sources read no media, so no timeline is ever learned and the
 * stand-in player never reports one; the type exists for the listener signature the app declares.
 */
package com.google.android.exoplayer2;

public class Timeline {
}
