/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): ExtractorsFactory, the source of container parsers
 * for ExtractorMediaSource. It decodes nothing; the stand-in parses no container.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
