/*
 * Builds a frame holding one centred image that starts invisible, then switches its visibility
 * together with the image's frame animation. The views are made from the VideoPlayer singleton's
 * activity, so that activity must be set first. show and hide use the stored container and image,
 * so createLayout must already have run.
 */
package com.tf.android.dash.library;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tf.resources.Resources2;

/**
 * The animated loader shown while the player loads.
 */
public final class LoadingIndicator extends ViewComponent {
    private FrameLayout container;
    private ImageView image;

    @Override
    public ViewGroup createLayout() {
        container = new FrameLayout(VideoPlayer.getInstance().activity);
        image = new ImageView(VideoPlayer.getInstance().activity);
        image.setId(Resources2.Ids.buffering);
        image.setImageResource(Resources2.Drawables.loader_animations);
        container.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.setVisibility(View.INVISIBLE);
        return container;
    }

    @Override
    public View createView() {
        return createLayout();
    }

    @Override
    public void show() {
        container.setVisibility(View.VISIBLE);
        Drawable d = image.getDrawable();
        // The animation is started or stopped only when the image's drawable is an
        // AnimationDrawable; otherwise only the visibility changes.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    @Override
    public void hide() {
        container.setVisibility(View.INVISIBLE);
        Drawable d = image.getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
    }

    @Override
    public void handleTouch(MotionEvent e) {
    }
}
