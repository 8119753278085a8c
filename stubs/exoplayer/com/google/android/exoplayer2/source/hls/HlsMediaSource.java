/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): HlsMediaSource, an HTTP Live Streaming source. It
 * decodes nothing and loads nothing (no playlist is fetched): it keeps the Uri and the data source
 * factory, and since nothing is loaded it has no load event to report to its listener.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        // eventHandler and eventListener are unused, unlike in ExoPlayer.
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The Uri the source was made for. */
    public Uri getUri() {
        return uri;
    }
}
