/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): ExoPlayerFactory, which builds players. It decodes
 * nothing; the players it builds are the plain stand-in SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {

    private static SimpleExoPlayer lastBuilt;

    private ExoPlayerFactory() {
    }

    /** The player built last, or null: a player with no view is read back through this. */
    public static SimpleExoPlayer lastBuilt() {
        return lastBuilt;
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            LoadControl loadControl) {
        // Ignores context and loadControl, which ExoPlayer uses to build renderers and buffering.
        return lastBuilt = new SimpleExoPlayer(trackSelector);
    }

    /**
     * drmSessionManager is the DRM session manager of the real API (the app passes null). The
     * stand-in plays no protected content, so it is not used.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            LoadControl loadControl, Object drmSessionManager) {
        return lastBuilt = new SimpleExoPlayer(trackSelector);
    }
}
