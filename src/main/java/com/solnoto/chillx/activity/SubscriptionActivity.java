/*
 * Adds the subscription fragment with the launch extras unless one was restored, titles the
 * toolbar, and returns the fixed tab number 4 through getRequestedTab.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.SubscriptionFragment;
import com.solnoto.chillx.premium.R;

/**
 * Hosts the subscription packs (left drawer entry 4); the intent extras (an optional "record")
 * become the fragment arguments. The success page replaces the packs in the same container.
 */
public class SubscriptionActivity extends HostActivity {

    private static final String TAG = SubscriptionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(SubscriptionFragment.class.getSimpleName()) == null) {
            SubscriptionFragment fragment = new SubscriptionFragment();
            // The extras are set as given, so a launch without a record passes whatever getExtras
            // returned.
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, fragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_subscription));
    }

    @Override
    protected final int getRequestedTab() {
        return 4;
    }
}
