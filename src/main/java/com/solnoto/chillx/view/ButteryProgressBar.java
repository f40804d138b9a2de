/*
 * Animates by drawing from the wall clock rather than through an animator or timer. Each onDraw
 * works out where the segment is from the time since construction and, while the view is visible,
 * asks for the next frame. onMeasure gives a small fixed default height unless the parent dictates
 * one.
 */
package com.solnoto.chillx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin indeterminate progress bar: a segment that keeps sliding across the view while it is
 * shown.
 */
public class ButteryProgressBar extends View {

    /** Time for the segment to cross the view once, in ms. */
    private static final long PERIOD = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long start;

    public ButteryProgressBar(Context context) {
        this(context, null);
    }

    public ButteryProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButteryProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(0xFFE53935);
        start = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // The segment travels width plus its own length, so it starts fully off the left edge and
        // leaves fully off the right. For example, width 300 gives a segment of 100, and halfway
        // through a period, fraction 0.5 puts left at 0.5 × 400 − 100 = 100.
        float fraction = ((System.currentTimeMillis() - start) % PERIOD) / (float) PERIOD;
        float segment = width / 3f;
        float left = fraction * (width + segment) - segment;
        canvas.drawRect(left, 0, left + segment, getHeight(), paint);
        // Redrawn while shown, so the segment keeps moving.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Four density-independent pixels in device pixels; resolveSize keeps this unless the spec
        // is exact or allows less.
        int defaultHeight = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }
}
