package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.AboutFragment;
import com.solnoto.chillx.premium.R;

/**
 * Screen that hosts an AboutFragment and shows the about title in both the window title and the
 * toolbar.
 */
public class AboutUSActivity extends HostActivity {
    private static final String TAG = AboutUSActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(this.getResources().getString(R.string.title_activity_aboutus));

        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(AboutFragment.class.getSimpleName()) == null) {
            AboutFragment aboutFragment = new AboutFragment();
            showFragment(aboutFragment, aboutFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_aboutus));
    }

    /**
     * Marks the About entry of the left drawer.
     */
    @Override
    protected final int getRequestedTab() {
        return 10;
    }
}
