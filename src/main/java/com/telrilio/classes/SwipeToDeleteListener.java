/*
 * Turns a horizontal drag on a list row into a swipe that either removes the row or returns it.
 * Each gesture is tracked in shared fields that ACTION_DOWN sets and reset clears. A down on a
 * dismissible item row starts a VelocityTracker, and a sideways move beyond the slop takes over
 * the gesture. While it is taken over, the row follows the finger and fades. On up, distance or
 * fling speed decides between dismissRow, which animates the row out and then calls onDismiss, and
 * an animation back into place. A null velocityTracker means no gesture is being tracked, so move,
 * up and cancel do nothing.
 */
package com.telrilio.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Touch listener for a ListView that lets a row be swiped sideways out of the list. A row moved
 * more than half its width, or flung sideways, slides out and OnDismissCallback.onDismiss gets its
 * list position (header rows count, as in the ListView); a shorter move slides it back. Header and
 * footer rows, and rows canDismiss refuses, do not move.
 */
public class SwipeToDeleteListener implements View.OnTouchListener {

    /**
     * canDismiss is asked at touch down, and only for item rows, never for header or footer rows.
     */
    public interface OnDismissCallback {

        /**
         * The rows at these list positions were swiped out; the callback removes their items.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);

        boolean canDismiss(int position);
    }

    /**
     * The length of both the slide-out animation and the slide-back animation.
     */
    static final long ANIMATION_MS = 200;

    private final ListView listView;
    private final OnDismissCallback callback;
    /**
     * The distance in pixels a finger must move sideways before the move counts as a swipe.
     */
    private final int slop;
    /**
     * A fling must reach 16 times the system's minimum fling speed, in pixels per second, to
     * dismiss a row.
     */
    private final int minFlingVelocity;
    /**
     * The cap that computeCurrentVelocity applies to the measured speed.
     */
    private final int maxFlingVelocity;

    /**
     * The gesture's start point, in screen coordinates from getRawX and getRawY.
     */
    private float downX, downY;
    private View downView;
    private int downPosition = ListView.INVALID_POSITION;
    private boolean swiping = false;
    private VelocityTracker velocityTracker;

    public SwipeToDeleteListener(ListView listView, OnDismissCallback callback) {
        this.listView = listView;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        slop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true only while a swipe moves the row, or when an up ends a swipe. Every other
        // event returns false, so the list still scrolls and clicks normally.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downView = findRow(event);
                if (downView != null) {
                    // List positions count header rows. With 1 header, 10 items and 1 footer,
                    // getCount is 12 and only positions 1 to 10 are items.
                    downPosition = listView.getPositionForView(downView);
                    boolean isItem = downPosition >= listView.getHeaderViewsCount()
                            && downPosition < listView.getCount() - listView.getFooterViewsCount();
                    if (isItem && callback.canDismiss(downPosition)) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                    } else {
                        downView = null;
                    }
                }
                // The down is never consumed, so the list still receives it and can still scroll
                // or click if no swipe follows.
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts only when the sideways move passes the slop and the vertical move
                // is under half of it. With a slop of 16 and deltaX 20, deltaY 9 starts a swipe
                // but deltaY 10 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops the list's parents from intercepting the rest of the gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list stops its own handling of this gesture (no scroll, no click).
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // The row fades linearly and is fully transparent at half the list width. With
                    // a width of 1000, a deltaX of 250 gives an alpha of 0.5, and 500 or more
                    // gives 0.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / listView.getWidth())));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocities come out in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                boolean dismiss = false;
                boolean toRight = deltaX > 0;
                if (swiping) {
                    // A drag past half the list width dismisses the row whatever its speed.
                    // getWidth() / 2 is an integer division.
                    if (Math.abs(deltaX) > listView.getWidth() / 2) {
                        dismiss = true;
                    } else if (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                            && (velocityX > 0) == toRight) {
                        dismiss = true;
                    }
                }
                if (dismiss) {
                    // downPosition is passed now, because reset clears it right after.
                    dismissRow(downView, downPosition, toRight);
                } else if (swiping) {
                    // setListener(null) drops any listener left on the view's animator, so the end
                    // of this animation reports no dismissal.
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_MS).setListener(null);
                }
                // Read before reset, because reset clears swiping.
                boolean consumed = swiping;
                reset();
                if (consumed) {
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                if (swiping) {
                    // A cancelled swipe always returns the row to place and never dismisses it.
                    downView.animate().translationX(0).alpha(1).setDuration(ANIMATION_MS).setListener(null);
                }
                reset();
                break;
            }

            default:
                break;
        }
        return false;
    }

    private void reset() {
        if (velocityTracker != null) {
            // Returns the tracker to the system pool. The field is then set to null so later moves
            // are ignored until the next accepted down.
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * Slides the row out, then puts the row view back in place (the list reuses it for other items)
     * and reports the position.
     */
    private void dismissRow(final View row, final int position, boolean toRight) {
        // Slides the row a full list width in the direction of the drag while fading it out.
        row.animate()
                .translationX(toRight ? listView.getWidth() : -listView.getWidth())
                .alpha(0)
                .setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The list reuses row views for other items, so the listener, offset and
                        // alpha are cleared before the list rebinds the view.
                        row.animate().setListener(null);
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        // Each dismissal reports a single position.
                        callback.onDismiss(listView, new int[]{position});
                    }
                });
    }

    /**
     * The list's row under the touch, or null. The event is in the list's own coordinates.
     */
    private View findRow(MotionEvent event) {
        // Only the rows on screen are checked. A child's index is not its list position, so
        // ACTION_DOWN converts it with getPositionForView.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            // Left and top edges are inclusive and right and bottom edges exclusive, so a point on
            // a border shared by two rows matches only one of them.
            if (event.getX() >= child.getLeft() && event.getX() < child.getRight()
                    && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
