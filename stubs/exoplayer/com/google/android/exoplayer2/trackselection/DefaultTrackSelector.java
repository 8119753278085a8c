/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DefaultTrackSelector. It decodes nothing. Its own
 * choice for a renderer: no text track (captions stay off until one is chosen); otherwise the
 * handled tracks of the first group that has any, all of them through the adaptive factory when
 * there are several, else the first one alone.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    /** adaptiveTrackSelectionFactory may be null, for fixed selections only. */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection chooseTracks(int rendererTrackType, TrackGroupArray groups, int[][] formatSupport) {
        if (rendererTrackType == C.TRACK_TYPE_TEXT) {
            return null;
        }
        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup group = groups.get(groupIndex);
            int[] handledTracks = new int[group.length];
            int handledCount = 0;
            for (int track = 0; track < group.length; track++) {
                // Compares the whole value; ExoPlayer masks out the adaptive-support bits first.
                if (formatSupport[groupIndex][track] == FORMAT_HANDLED) {
                    handledTracks[handledCount++] = track;
                }
            }
            if (handledCount > 1 && adaptiveTrackSelectionFactory != null) {
                return adaptiveTrackSelectionFactory.createTrackSelection(group,
                        Arrays.copyOf(handledTracks, handledCount));
            }
            if (handledCount > 0) {
                return new FixedTrackSelection(group, handledTracks[0]);
            }
        }
        return null;
    }
}
