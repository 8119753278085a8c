/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): DefaultExtractorsFactory. It decodes nothing; the
 * stand-in parses no container, so this only fills the slot the app passes.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
