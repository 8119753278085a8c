/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): Format, the description of one track of a stream.
 * It decodes nothing; it only carries the values it is built with.
 */
package com.google.android.exoplayer2;

import java.util.Objects;

public final class Format {

    /** A value that is not set or not known. */
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    /**
     * Pass {@link #NO_VALUE} (or null) for what is not known or does not apply to the track type.
     */
    public Format(String id, String sampleMimeType, int bitrate, int width, int height,
            int channelCount, int sampleRate, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Format)) {
            return false;
        }
        Format other = (Format) obj;
        return bitrate == other.bitrate && width == other.width && height == other.height
                && channelCount == other.channelCount && sampleRate == other.sampleRate
                && Objects.equals(id, other.id) && Objects.equals(sampleMimeType, other.sampleMimeType)
                && Objects.equals(language, other.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sampleMimeType, bitrate, width, height, channelCount, sampleRate, language);
    }
}
