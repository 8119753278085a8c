/*
 * Both callbacks skip the same rows through isLast. getItemOffsets opens a gap below each row as
 * tall as the divider's intrinsic height, and onDraw paints the divider into that gap. If the
 * theme gives no divider, the rows get no gap and nothing is drawn.
 */
package com.telrilio.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider (android:listDivider) under each EPG row but the last.
 */
public class EpgItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public EpgItemDecoration(Context context) {
        // The attribute is read from the context's theme. The TypedArray must be recycled once the
        // drawable has been taken out.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else {
            // The space goes only at the bottom, so the divider sits between this row and the
            // next.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding bottomMargin and translationY keeps the divider under the row while the row
            // is moved by an item animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with 5 items, position 4 is the last and gets neither space nor divider.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }
}
