/*
 * Draws a progress ring with a centred label, and repaints whenever the progress or the text
 * changes. Each constructor prepares three paints: a translucent white rim, a white bar and white
 * centred text. setProgress and setText only store a value and call invalidate, and onDraw then
 * redraws from both values. onDraw fits the largest circle inside the padding, draws the full rim,
 * then the bar over it, then the text.
 */
package com.telrilio.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring with a text in its middle. The ring is filled clockwise from the top by progress degrees
 * (0 to 360); the player shows the seconds left before it reconnects this way.
 */
public class ProgressWheel extends View {

    /**
     * The sweep of the bar in degrees, drawn clockwise from twelve o'clock.
     */
    private int progress = 0;
    /**
     * Never null, because setText stores an empty string in place of null.
     */
    private String text = "";

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    public ProgressWheel(Context context) {
        super(context);
        setupPaints();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaints();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPaints();
    }

    private void setupPaints() {
        // The 4 dp stroke is turned into pixels for the screen, for example 8 px at density 2.
        float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x44FFFFFF);

        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(Color.WHITE);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring is the largest circle that fits inside the padding, centred.
        float inset = rimPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the circle's path, so the circle is shrunk by half a stroke on
        // each side to keep the stroke inside the view. For a 100 x 80 view with no padding and an
        // 8 px stroke, the inset is 4, the diameter is 80 - 8 = 72, left is (100 - 72) / 2 = 14
        // and top is 4.
        float diameter = Math.min(width, height) - 2 * inset;
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        circleBounds.set(left, top, left + diameter, top + diameter);

        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        // Starting at -90 degrees puts the start of the bar at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);

        // ascent is negative, so this puts the baseline below the centre by half the glyph height.
        // For ascent -11 and descent 3, the baseline sits 4 px below centre.
        float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
    }
}
