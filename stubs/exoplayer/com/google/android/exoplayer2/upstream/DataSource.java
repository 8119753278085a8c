/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DataSource, the reader of media data, with its
 * Factory. It decodes nothing and reads no data; the factories only carry the settings given to
 * them.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** Makes data sources; the stand-in factories make none. */
    interface Factory {
    }
}
