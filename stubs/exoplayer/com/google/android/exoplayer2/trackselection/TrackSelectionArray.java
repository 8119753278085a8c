/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): TrackSelectionArray, the selection of each renderer
 * (null where a renderer plays nothing). It decodes nothing.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    /** The number of renderers. */
    public final int length;

    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
