/*
 * Marks a player component that supplies its own layout: implementers build and return the
 * ViewGroup that hosts it from createLayout.
 */
package com.tf.android.dash.library;

import android.view.ViewGroup;

import com.tf.android.player.PlayerComponent;

/**
 * A player component that builds its own layout.
 */
public abstract class ViewComponent implements PlayerComponent {
    public abstract ViewGroup createLayout();
}
