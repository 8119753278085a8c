/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DefaultBandwidthMeter, which estimates bandwidth
 * from the data loaded. It decodes nothing; the stand-in transfers no data, so it has nothing to
 * measure.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
