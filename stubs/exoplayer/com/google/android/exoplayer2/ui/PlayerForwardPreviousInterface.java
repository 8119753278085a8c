/*
 * Stand-in for the app's own addition to the old ExoPlayer 2 UI package (r2.x era): the callback
 * the player view calls when the user asks for the next or the previous item. It decodes nothing.
 */
package com.google.android.exoplayer2.ui;

public interface PlayerForwardPreviousInterface {

    /** action is "next" or "previous". */
    void PlayerForwardPreviousInterface(String action);
}
