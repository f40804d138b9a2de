/*
 * A subtitle overlay component. createView inflates the subtitle layout with no parent, keeps the
 * container and its text view, and returns the container. show and hide switch the container
 * between visible and invisible, and invisible still keeps its layout space. Touches are ignored.
 */
package com.tf.android.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tf.android.dash.library.ViewComponent;
import com.tf.android.dash.library.VideoPlayer;
import com.tf.resources.Resources2;

public final class SubtitleView extends ViewComponent {
    private View container;
    private TextView subtitleText;
    
    public SubtitleView() {
    }
    
    @Override
    public final ViewGroup createLayout() {
        // Needs VideoPlayer's activity to be set; each call inflates a fresh layout and replaces
        // the stored container.
        container = VideoPlayer.getInstance().activity.getLayoutInflater().inflate(Resources2.Layouts.subtitlecomponent, null);
        subtitleText = (TextView) container.findViewById(Resources2.Ids.subtitles);
        return (ViewGroup)container;
    }

    @Override
    public final void handleTouch(MotionEvent e) {
    }

    @Override
    public final View createView() {
        return createLayout();
    }

    @Override
    public final void hide() {
        container.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void show() {
        container.setVisibility(View.VISIBLE);
    }
}
