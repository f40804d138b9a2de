/*
 * Works out whether the soft keyboard is open from this layout's measured height. Each onMeasure
 * compares the offered height with the tallest height seen so far. When the height drops to 80% of
 * that or less, listeners get onKeyboardShown, and when it rises back above 80% they get
 * onKeyboardHidden. Callers add listeners directly to the public listeners list.
 */
package com.solnoto.chillx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardLsnedLinerLayout extends LinearLayout {

    public interface KeyboardListener {

        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Keeps each change from firing more than once; further measures on the same side of 80% send
     * nothing.
     */
    private boolean keyboardShown = false;

    public List<KeyboardListener> listeners = new ArrayList<SoftKeyboardLsnedLinerLayout.KeyboardListener>();

    /**
     * This value only grows, so each height is compared with the tallest ever offered, not with
     * the last one.
     */
    private float maxHeight = 0;

    public SoftKeyboardLsnedLinerLayout(Context context) {
        super(context);
    }

    public SoftKeyboardLsnedLinerLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public SoftKeyboardLsnedLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final float proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (proposedHeight > maxHeight) {
            maxHeight = proposedHeight;
        }

        // Skipped until a non-zero height has been seen, which avoids dividing by zero. With
        // maxHeight 1000, an offer of 780 gives 0.78 and reports shown, and a later 850 gives 0.85
        // and reports hidden.
        if (maxHeight != 0) {
            final float percentage = proposedHeight / maxHeight;
            if (!keyboardShown && percentage <= .80f) {
                keyboardShown = true;
                for (final KeyboardListener l : listeners) {
                    l.onKeyboardShown();
                }
            } else if (keyboardShown && percentage > .80f) {
                keyboardShown = false;
                for (final KeyboardListener l : listeners) {
                    l.onKeyboardHidden();
                }
            }
        }

        // The check runs on the offered size before measuring, so listeners are called during the
        // layout pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
