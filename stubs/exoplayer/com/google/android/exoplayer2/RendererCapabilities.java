/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): RendererCapabilities, the levels at which a
 * renderer supports a track's format. Only the levels that the track selection uses are here.
 */
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    /** The renderer handles the format. */
    int FORMAT_HANDLED = 0b100;
    /** The format is not of the renderer's type. */
    int FORMAT_UNSUPPORTED_TYPE = 0b000;
}
