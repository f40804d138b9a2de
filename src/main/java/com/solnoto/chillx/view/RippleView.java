/*
 * The release point of a tap starts one ripple. observe records the point and the start time, and
 * dispatchDraw paints the circle over the children, growing with elapsed time and requesting
 * frames until the duration passes. Completion is driven separately by a delayed Runnable, which
 * resets the start time, redraws and calls the listener. A negative startTime means no ripple is
 * running.
 */
package com.solnoto.chillx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that answers a tap anywhere in it with a circle spreading from the touch point, and
 * when the ripple's time is up tells its listener that it is complete.
 */
public class RippleView extends RelativeLayout {

    public interface RippleCompleteListener {
        void onRippleComplete();
    }

    /** Time for the circle to cover the view, in ms. */
    private static final long DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RippleCompleteListener listener;
    private float x;
    private float y;
    private long startTime = -1;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            startTime = -1;
            invalidate();
            if (listener != null) {
                listener.onRippleComplete();
            }
        }
    };

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(0x40FFFFFF);
        setWillNotDraw(false);
    }

    public void setOnRippleCompleteListener(RippleCompleteListener listener) {
        this.listener = listener;
    }

    /** Watches taps on the children too; they still receive them. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        observe(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        observe(event);
        // Returning true claims the gesture, so the layout still receives ACTION_UP when a tap
        // lands where no child takes it.
        return true;
    }

    private void observe(MotionEvent event) {
        // Checking startTime < 0 ignores taps made while a ripple runs, so one ripple yields
        // exactly one completion call.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && startTime < 0) {
            x = event.getX();
            y = event.getY();
            startTime = System.currentTimeMillis();
            invalidate();
            postDelayed(complete, DURATION);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (startTime < 0) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= DURATION) {
            return;
        }
        // The radius grows to reach the corner farthest from the touch point. In a 400×200 view
        // touched at (100, 50) that is hypot(300, 150) ≈ 335, so at 150 ms of 300 the radius is
        // about 168.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        canvas.drawCircle(x, y, maxRadius * elapsed / DURATION, paint);
        postInvalidateOnAnimation();
    }
}
