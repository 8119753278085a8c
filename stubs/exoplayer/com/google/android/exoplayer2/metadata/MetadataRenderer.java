/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): MetadataRenderer, here only the holder of its Output
 * listener. It decodes nothing; the stand-in player finds no metadata, so it never calls Output.
 */
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    private MetadataRenderer() {
    }

    /** Receives the metadata of the stream. */
    public interface Output {

        void onMetadata(Metadata metadata);
    }
}
