/*
 * Holds constants only and has a private constructor. VideoPlayer.applyFullscreen writes 1 into
 * its orientationState field when entering fullscreen and 3 when leaving.
 */
package com.tf.android.dash.library;

/**
 * Orientation locks set by the fullscreen switch and released by RotationListener. 0 means no
 * lock.
 */
final class OrientationState {
    /** Entering fullscreen: screen locked to landscape, device still upright. */
    static final int LOCKED_PORTRAIT_Unreverse = 1;
    /** Entering fullscreen: the device has been turned to landscape too. */
    static final int LOCKED_LANDSCAPE_Unreverse = 2;
    /** Leaving fullscreen: screen locked to portrait, device still in landscape. */
    static final int LOCKED_PORTRAIT_Reverse = 3;
    /** Leaving fullscreen: the device has been turned upright too. */
    static final int LOCKED_LANDSCAPE_Reverse = 4;

    private OrientationState() {
    }
}
