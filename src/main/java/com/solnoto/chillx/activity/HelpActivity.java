/*
 * Shows the help fragment, adding it only when none was restored, and titles the toolbar.
 * getRequestedTab returns this screen's fixed number to the base class.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.HelpFragment;
import com.solnoto.chillx.premium.R;

/**
 * Screen that hosts the help page; the Help entry of the left drawer.
 */
public class HelpActivity extends HostActivity {
    private static final String TAG = HelpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment restored by the FragmentManager keeps its tag, so the lookup stops a second
        // copy being stacked after recreation.
        if (findFragmentByTag(HelpFragment.class.getSimpleName()) == null) {
            HelpFragment helpFragment = new HelpFragment();
            showFragment(helpFragment, helpFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_help));
    }

    @Override
    protected final int getRequestedTab() {
        // A fixed value for this screen; other screens return their own numbers.
        return 9;
    }
}
