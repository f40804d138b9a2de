/*
 * Adds the offers fragment unless one was restored, titles the toolbar, and returns the fixed tab
 * number 2 to the base class through getRequestedTab.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.OffersFragment;
import com.solnoto.chillx.premium.R;

/**
 * Hosts the offers list (left drawer entry 2).
 */
public class OffersActivity extends HostActivity {

    private static final String TAG = OffersActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored fragments keep their tag, so the lookup stops a second copy after recreation.
        if (findFragmentByTag(OffersFragment.class.getSimpleName()) == null) {
            OffersFragment fragment = new OffersFragment();
            showFragment(fragment, fragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_offers));
    }

    @Override
    protected final int getRequestedTab() {
        return 2;
    }
}
