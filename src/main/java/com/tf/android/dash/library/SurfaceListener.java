/*
 * Adds the surface-ready call to the size callbacks inherited from VideoSizeListener.
 */
package com.tf.android.dash.library;

/**
 * Told by the video renderer when a surface can be drawn on and when the video size is known.
 */
interface SurfaceListener extends VideoSizeListener {
    void onSurfaceReady();
}
