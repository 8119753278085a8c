/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): FixedTrackSelection, a selection of exactly one
 * track. It decodes nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {

    /** Selects the first of the tracks it is given. */
    public static final class Factory implements TrackSelection.Factory {

        @Override
        public FixedTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            // Extra tracks are ignored; ExoPlayer's factory rejects more than one.
            return new FixedTrackSelection(group, tracks[0]);
        }
    }

    private final TrackGroup group;
    private final int track;

    FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int length() {
        return 1;
    }

    @Override
    public int getIndexInTrackGroup(int index) {
        return track;
    }
}
