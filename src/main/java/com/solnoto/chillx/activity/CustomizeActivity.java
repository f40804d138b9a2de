package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.WelcomeFragment;

/**
 * First-run customization screen. The toolbar is hidden, the drawer is disabled, and a
 * WelcomeFragment is shown.
 */
public class CustomizeActivity extends HostActivity {
    private static final String TAG = CustomizeActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbar();
        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(WelcomeFragment.class.getSimpleName()) == null) {
            final WelcomeFragment aboutFragment = new WelcomeFragment();
            showFragment(aboutFragment, aboutFragment.getClass().getSimpleName());
        }
        lockDrawer();
    }

    @Override
    public final void onError(String urlRequested) {
        // Request failures are ignored on this screen
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
