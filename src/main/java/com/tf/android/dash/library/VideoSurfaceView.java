/*
 * A SurfaceView that, once it is given a width-to-height ratio, shrinks one side of its measured
 * size so the view keeps that ratio inside the space its parent allows.
 */
package com.tf.android.dash.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView that keeps the video's width to height ratio inside the space it is given.
 */
public final class VideoSurfaceView extends SurfaceView {

    private float videoRatio;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoWidthHeightRatio(float ratio) {
        // Setting the same ratio again skips requestLayout, so repeated reports of one size cause
        // no relayout.
        if (videoRatio != ratio) {
            videoRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A ratio of 0 (not set) or an empty measurement keeps the size chosen by super. With
        // ratio 1.5, a 2000x1000 space gives a width of 1000*1.5 = 1500, and a 1080x1920 space
        // gives a height of 1080/1.5 = 720.
        if (videoRatio > 0 && width > 0 && height > 0) {
            if (width > height * videoRatio) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
