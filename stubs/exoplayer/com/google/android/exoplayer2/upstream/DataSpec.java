/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DataSpec, the region of data a load reads. It
 * decodes nothing; the stand-in loads nothing, so it describes no load (the type exists for the
 * load listener signatures).
 */
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
}
