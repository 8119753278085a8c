package com.telrilio.swipe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that finds swipes. A swipe is taken from the point where the finger went down to
 * the point where it went up: the longer of the two moves (horizontal or vertical) decides the
 * direction, and it counts only when it is at least MIN_DISTANCE_DP long.
 */
public class SwipeGestureDetector implements View.OnTouchListener {

    /**
     * The value is in dp and is scaled by screen density, so 50 dp is 100 px at density 2.0.
     */
    static final int MIN_DISTANCE_DP = 50;

    private final SwipeListener listener;
    private float downX, downY;
    private boolean tracking = false;

    public SwipeGestureDetector(SwipeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when the event ended a swipe and the listener was called.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the measure still holds if the view moves
                // during the gesture.
                downX = event.getRawX();
                downY = event.getRawY();
                tracking = true;
                // Returning false leaves the touch to the view. If the view does not take
                // ACTION_DOWN either, no ACTION_UP reaches this listener.
                return false;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                float minDistance = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;

                if (Math.abs(deltaX) < minDistance && Math.abs(deltaY) < minDistance) {
                    listener.clickEvent(v);
                    return false;
                }
                // Ties count as horizontal. Screen y grows downward, so deltaY > 0 means
                // top2bottom.
                if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                    if (deltaX > 0) {
                        listener.left2right(v);
                    } else {
                        listener.right2left(v);
                    }
                } else {
                    if (deltaY > 0) {
                        listener.top2bottom(v);
                    } else {
                        listener.bottom2top(v);
                    }
                }
                // Consuming the ACTION_UP keeps the view's own click handling from firing after a
                // swipe.
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }
}
