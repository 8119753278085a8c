package com.telrilio.swipe;

import android.view.View;

/**
 * Receives the swipes found by SwipeGestureDetector. Each method gets the view the swipe was made
 * on; the name tells the direction the finger moved, e.g. left2right for a swipe to the right.
 */
public interface SwipeListener {

    /**
     * The view passed in is the one this detector is set on as its touch listener.
     */
    void left2right(View view);

    void right2left(View view);

    void top2bottom(View view);

    void bottom2top(View view);

    /**
     * A touch that ended without moving far enough to be a swipe.
     */
    void clickEvent(View view);
}
