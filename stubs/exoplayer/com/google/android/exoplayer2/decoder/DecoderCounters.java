/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DecoderCounters, the decoder statistics passed to
 * the renderer debug listeners. It decodes nothing, so there is nothing to count.
 */
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
