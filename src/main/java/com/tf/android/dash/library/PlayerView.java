/*
 * Wraps the root the player filled and has a package-private constructor, so only the library
 * creates it. refresh asks the whole tree for a new layout and redraw.
 */
package com.tf.android.dash.library;

import android.view.ViewGroup;

/**
 * The view tree the player built in its container.
 */
public final class PlayerView {
    private final ViewGroup root;

    PlayerView(ViewGroup root) {
        this.root = root;
    }

    /** Lays the player's views out again, for example after the container changed size. */
    public void refresh() {
        root.requestLayout();
        root.invalidate();
    }
}
