/*
 * Lets a tap reach the saved button in the offline view, which sits over the list whose touches go
 * to the gesture detector.
 */
package com.solnoto.chillx.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solnoto.chillx.activity.HostActivity.LoadState;
import com.solnoto.chillx.util.ViewUtils;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final HomeTabFragment fragment;

    TapGestureListener(HomeTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Uses raw screen coordinates and acts only while both feeds are FAILED, so that the
        // offline view is showing.
        if (ViewUtils.isPointInView(this.fragment.goToSavedButton, e.getRawX(), e.getRawY()) && this.fragment.primaryState == LoadState.FAILED && this.fragment.secondaryState == LoadState.FAILED) {
            this.fragment.goToSavedButton.performClick();
        }
        return true;
    }
}
