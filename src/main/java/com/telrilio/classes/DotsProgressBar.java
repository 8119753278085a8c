package com.telrilio.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots in which one dot after the other is lit, as a waiting sign. startProgress starts
 * the animation; it stops when the view leaves the window.
 */
public class DotsProgressBar extends View {

    static final long STEP_MS = 300;

    private int dotsCount = 3;
    private int activeDot = 0;
    private final float radius;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps back to the first dot: with 3 dots the lit one runs 0, 1, 2, 0.
            activeDot = (activeDot + 1) % dotsCount;
            invalidate();
            // Posts itself again, so the steps continue until removeCallbacks stops them.
            postDelayed(this, STEP_MS);
        }
    };

    public DotsProgressBar(Context context) {
        this(context, null);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dot radius of 5dp, converted to px for the screen's density.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(0x66FFFFFF);
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        // Starts over at the first dot so activeDot stays below the new count.
        activeDot = 0;
        requestLayout();
        invalidate();
    }

    public void startProgress() {
        // Drops a pending step first; two chains would light the dots at twice the pace.
        removeCallbacks(step);
        postDelayed(step, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell three radii wide: the dot and one radius of space.
        int width = (int) (dotsCount * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row is centred in the view.
        float cell = 3 * radius;
        // With radius 10, 3 dots and a width of 200: cell 30, row 90, centres at 70, 100 and 130.
        float startX = (getWidth() - dotsCount * cell) / 2 + cell / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(startX + i * cell, centerY, radius, i == activeDot ? activePaint : inactivePaint);
        }
    }
}
