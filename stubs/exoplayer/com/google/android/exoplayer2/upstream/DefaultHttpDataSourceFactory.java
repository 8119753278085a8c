/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DefaultHttpDataSourceFactory. It decodes nothing
 * and opens no connection; it keeps the user agent and the bandwidth meter it was built with.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
