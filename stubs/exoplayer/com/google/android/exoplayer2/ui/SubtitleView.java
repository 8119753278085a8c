/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): SubtitleView, the view that shows subtitle cues. It
 * decodes nothing and draws nothing; it keeps the cues it was last given.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

public final class SubtitleView extends View {

    private List<Cue> cues = Collections.emptyList();

    public SubtitleView(Context context) {
        super(context);
    }

    /** Replaces the cues shown; an empty list clears them. */
    public void onCues(List<Cue> cues) {
        this.cues = cues;
        invalidate();
    }
}
