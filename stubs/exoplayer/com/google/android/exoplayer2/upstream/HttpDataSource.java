/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): HttpDataSource, a DataSource over HTTP, with its
 * Factory. It decodes nothing and opens no connection.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    /** Makes HTTP data sources; the stand-in factories make none. */
    interface Factory extends DataSource.Factory {
    }
}
