/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): BehindLiveWindowException, raised by a live source
 * when playback fell behind the part of the stream still available. It decodes nothing; the
 * stand-in sources load nothing, so they never raise it.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
