/*
 * Adds to HostActivity the toolbar and drawer switches that navigation screens need. Each method
 * only changes a view or a mode held in HostActivity's fields.
 */
package com.solnoto.chillx.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Base of the screens that offer the drawers for navigation (the profile screen and the home
 * hub): they free the drawers that HostActivity keeps locked, and show the options icon.
 */
public abstract class BaseNavigationActivity extends HostActivity {

    /**
     * Hides the menu button and the language label of the toolbar.
     */
    protected final void hideMenuAndLanguage() {
        // GONE rather than INVISIBLE frees the space of both views for the rest of the toolbar.
        menuButton.setVisibility(View.GONE);
        languageLabel.setVisibility(View.GONE);
    }

    /**
     * Lets the user open both drawers.
     */
    protected final void setupDrawers() {
        // Undoes the lock that HostActivity sets, and applies to both drawers at once.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public final void showOptionsIcon() {
        setOptionsMenuItemVisible(true);
    }
}
