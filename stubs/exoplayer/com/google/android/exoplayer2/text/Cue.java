/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): Cue, one subtitle cue. It decodes nothing; the
 * stand-in reads no text track, so it makes no cues (the app only clears them).
 */
package com.google.android.exoplayer2.text;

public final class Cue {
}
