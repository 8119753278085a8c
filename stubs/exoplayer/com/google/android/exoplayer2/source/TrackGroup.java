/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): TrackGroup, tracks that carry the same content in
 * different formats (e.g. one video at several bitrates). It decodes nothing; it holds formats.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

public final class TrackGroup {

    /** The number of tracks. */
    public final int length;

    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // Accepts zero formats; ExoPlayer's constructor rejects them.
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) obj).formats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }
}
