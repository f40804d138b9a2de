/*
 * Passes every touch on the home list to the fragment's GestureDetector and returns its result, so
 * taps reach TapGestureListener.
 */
package com.solnoto.chillx.fragment;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {

    final HomeTabFragment fragment;

    TouchListener(HomeTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        return this.fragment.gestureDetector.onTouchEvent(event);
    }
}
