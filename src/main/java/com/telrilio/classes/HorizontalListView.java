/*
 * The row is built by first creating one child per adapter item when dataChanged is set. Each
 * child is measured, and the children are placed side by side, shifted left by scrollOffset. Drags
 * and flings pass through the GestureDetector into scrollToOffset, which clamps the offset to
 * 0..maxScrollOffset and moves the existing children without a new layout. maxScrollOffset relies
 * on contentWidth, which is set during measure or layout, so scrolling depends on a layout having
 * run first.
 */
package com.telrilio.classes;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list whose items stand in one row and scroll sideways. Every item of the adapter is made once
 * (and again when the adapter's data changes), so it suits the short package lists it shows. A tap
 * on an item calls the OnItemClickListener with the item's adapter position; a drag or a fling
 * scrolls the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * This flag is set by setAdapter and by the data observer, and cleared by fillChildren.
     * onMeasure and onLayout check it to decide whether to rebuild the children.
     */
    private boolean dataChanged = false;
    /** How far the row is scrolled from its start, in px. */
    private int scrollOffset = 0;
    /**
     * This is the sum of the children's measured widths, without padding.
     */
    private int contentWidth = 0;

    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Both callbacks only mark the children as stale. The rebuild happens at the next measure or
     * layout.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so that a touch catches the row. Returning true lets the
                // detector go on to report the scroll, fling and tap of this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. Example: the finger moves from
                // 200 to 170, distanceX is 30, and the offset goes from 0 to 30, so the row moves
                // left.
                scrollToOffset(scrollOffset + Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a finger moving right should bring the row back
                // towards its start. The fling is bounded by 0..maxScrollOffset and advanced frame
                // by frame in computeScroll.
                scroller.fling(scrollOffset, 0, -Math.round(velocityX), 0, 0, maxScrollOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds already include the scroll shift, so the tap's view coordinates can
                // be compared with them directly. The child index equals the adapter position
                // because fillChildren adds one child per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps changes in the old adapter from marking this row stale.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollOffset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the row so the item at position starts at the left edge (as far as the row reaches).
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // A child's left is relative to the current scroll, so adding scrollOffset gives its
            // distance from the row start. Example: padding 10, offset 100, child left 50 gives
            // 140.
            scrollToOffset(getChildAt(position).getLeft() - getPaddingLeft() + scrollOffset);
        }
    }

    /**
     * Makes one child for each adapter item, in order.
     */
    private void fillChildren() {
        // The "InLayout" variants add and remove views without requesting another layout while a
        // measure or layout is in progress.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No view is passed for reuse, so each item view is newly made.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        dataChanged = false;
    }

    /**
     * An item is as wide as it wants (or its fixed width) and at most as tall as the row; a
     * match_parent item fills a row of fixed height.
     */
    private void measureItem(View child, int heightMode, int availableHeight) {
        LayoutParams params = child.getLayoutParams();
        // A wrap_content or match_parent width is measured UNSPECIFIED, so the item takes its own
        // preferred width.
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (params.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
            // A match_parent item is made exactly as tall as the row only when the row's height is
            // fixed. Otherwise it is capped at that height.
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are rebuilt before measuring so that new items count towards the size.
        if (dataChanged) {
            fillChildren();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availableHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());

        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureItem(child, heightMode, availableHeight);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // contentWidth is kept here for maxScrollOffset.
        contentWidth = totalWidth;

        setMeasuredDimension(
                resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            // The data changed after the last measure: make and measure the items for this height.
            fillChildren();
            contentWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The row's laid-out height is passed as EXACTLY, so match_parent items fill it.
                measureItem(child, MeasureSpec.EXACTLY, Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()));
                contentWidth += child.getMeasuredWidth();
            }
        }
        // Clamping keeps the offset valid after the content or the width shrinks. Example: content
        // 800, inner width 500 gives a max of 300, and an offset of 400 becomes 300.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset()));

        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int maxScrollOffset() {
        // The result is zero when all items fit, which disables scrolling.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollToOffset(int offset) {
        int newOffset = Math.max(0, Math.min(offset, maxScrollOffset()));
        // delta is positive when the offset decreases. Example: going from 120 to 100 moves every
        // child 20 px right.
        int delta = scrollOffset - newOffset;
        if (delta != 0) {
            scrollOffset = newOffset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(delta);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // This returns true while the fling runs. Each frame applies the scroller's current x and
        // asks for another frame.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    /**
     * The row takes every touch: items are clicked through the OnItemClickListener, not by
     * themselves.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaches this method because onInterceptTouchEvent takes it, so the detector
        // sees whole gestures.
        return gestureDetector.onTouchEvent(event);
    }
}
