/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): TrackSelection, the tracks of one group chosen for a
 * renderer, with the Factory that makes them. It decodes nothing; a selection only names tracks.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    /** Makes a selection of some tracks of a group. */
    interface Factory {

        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    /** The number of selected tracks. */
    int length();

    /** The index in the group of the index-th selected track. */
    int getIndexInTrackGroup(int index);
}
