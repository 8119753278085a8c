/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): Metadata, timed metadata found in a stream. It
 * decodes nothing, so it never finds any; the type exists for MetadataRenderer.Output.
 */
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
