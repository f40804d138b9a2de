/*
 * A video surface component. createView inflates the video layout, finds the VideoSurfaceView and
 * registers a SurfaceCallback, so surface lifecycle events reach VideoPlayer. As a
 * VideoSizeListener it passes the video's width-to-height ratio to the surface view. show, hide
 * and touches do nothing. Without an activity, createView returns null.
 */
package com.tf.android.player;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tf.android.dash.library.VideoSurfaceView;
import com.tf.android.dash.library.VideoSizeListener;
import com.tf.android.dash.library.VideoPlayer;
import com.tf.resources.Resources2;

public final class VideoComponent implements PlayerComponent, VideoSizeListener {
    VideoSurfaceView surfaceView;
    
    public VideoComponent() {
    }

    @Override
    public final void handleTouch(MotionEvent event) {
    }

    @Override
    public final void hide() {
    }

    @Override
    public final void onVideoSizeChanged(int width, int height) {
        // A zero height would divide by zero, so the ratio falls back to 1; 1920×1080 gives about
        // 1.78.
        surfaceView.setVideoWidthHeightRatio(height == 0 ? 1 : (float) width / height);
    }

    @Override
    public final void show() {
    }

    @Override
    public final View createView() {
        FrameLayout layout = null;
        Activity activity = VideoPlayer.getInstance().activity;
        if (activity != null) {
            layout = (FrameLayout) activity.getLayoutInflater().inflate(Resources2.Layouts.videoview, null);
            if (layout != null) {
                surfaceView = (VideoSurfaceView) layout.findViewById(Resources2.Ids.video_view);
                if (surfaceView != null) {
                    surfaceView.getHolder().addCallback(new SurfaceCallback(this));
                }
            }
        }
        return layout;
    }

}
