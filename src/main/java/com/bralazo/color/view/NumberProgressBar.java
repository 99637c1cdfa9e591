/*
 * Draws progress as ten rounded segments separated by gaps, with the percentage text at the right.
 * setProgress stores the value and invalidates. onDraw recomputes all geometry from the current
 * size on every pass, so the bar fits any width and height without cached layout.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Colouring progress (0 to 100) as a row of bar segments separated by gaps, with the percentage
 * written at the right.
 */
public class NumberProgressBar extends View {
    private static final int SEGMENTS = 10;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF segment = new RectF();
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // A size of 12 sp, converted with scaledDensity, so the text follows the user's font-size
        // setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Number of gaps between the segments. */
    public int getGapCount() {
        return SEGMENTS - 1;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        // Measured on "100%", the widest value, plus half the height as a margin, so the bar keeps
        // one length as the number changes.
        float textWidth = textPaint.measureText("100%") + getHeight() / 2f;
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float gap = getHeight() / 4f;
        // Example: a bar 300 wide and 20 high has nine gaps of 5, so each segment is (300 − 45) /
        // 10 = 25.5 wide.
        float segWidth = (barWidth - gap * getGapCount()) / SEGMENTS;
        float top = getHeight() / 4f, bottom = getHeight() * 3 / 4f;
        // filled covers the bar length, gaps included. At 45% of a 300-wide bar it reaches 135
        // past the left padding.
        float filled = barWidth * progress / 100f;
        for (int i = 0; i < SEGMENTS; i++) {
            float left = getPaddingLeft() + i * (segWidth + gap);
            segment.set(left, top, left + segWidth, bottom);
            barPaint.setColor(Color.LTGRAY);
            // The corner radius is a quarter of the height, which is half the segment's thickness,
            // so the ends are fully round.
            canvas.drawRoundRect(segment, top, top, barPaint);
            float reached = getPaddingLeft() + filled;
            // Each segment is first drawn grey, then painted over in the fill colour up to the
            // reached point. With reached at 135 on the example bar, the segment starting at 122
            // is filled only to 135, and later segments stay grey.
            if (reached > left) {
                segment.right = Math.min(segment.right, reached);
                barPaint.setColor(0xFFFF7A45);
                canvas.drawRoundRect(segment, top, top, barPaint);
            }
        }
        // Ascent is negative, so subtracting half of descent plus ascent from the mid-height
        // centres the glyphs vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() - getPaddingRight(), baseline, textPaint);
    }
}
