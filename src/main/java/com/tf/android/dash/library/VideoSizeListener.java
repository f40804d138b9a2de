/*
 * Receives the width and height of a video each time its caller reports a new size.
 */
package com.tf.android.dash.library;

public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);
}
