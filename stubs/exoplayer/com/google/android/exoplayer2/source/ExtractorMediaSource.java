/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): ExtractorMediaSource, a progressive stream (a
 * single file). It decodes nothing and loads nothing: it keeps the Uri and the data source
 * factory, and since nothing is loaded it has no load error to report to its listener.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    /** Load errors of the source. */
    public interface EventListener {

        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        // extractorsFactory, eventHandler and eventListener go unused here, unlike in ExoPlayer.
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The Uri the source was made for. */
    public Uri getUri() {
        return uri;
    }
}
