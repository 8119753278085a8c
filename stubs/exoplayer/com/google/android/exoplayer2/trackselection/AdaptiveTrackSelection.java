/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): AdaptiveTrackSelection, a selection of several
 * tracks of a group among which a player switches by measured bandwidth. It decodes nothing; the
 * stand-in loads nothing, so no switch is ever made: it keeps the tracks and the meter.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    /** Selects all the tracks it is given, measured by its bandwidth meter. */
    public static final class Factory implements TrackSelection.Factory {

        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    private final TrackGroup group;
    private final int[] tracks;
    private final DefaultBandwidthMeter bandwidthMeter;

    AdaptiveTrackSelection(TrackGroup group, int[] tracks, DefaultBandwidthMeter bandwidthMeter) {
        this.group = group;
        // Keeps the given order; ExoPlayer sorts the tracks by decreasing bitrate.
        this.tracks = tracks.clone();
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public int length() {
        return tracks.length;
    }

    @Override
    public int getIndexInTrackGroup(int index) {
        return tracks[index];
    }
}
