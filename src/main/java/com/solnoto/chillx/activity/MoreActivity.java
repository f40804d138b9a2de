/*
 * Titles the toolbar from the launch extras and adds a MoreFragment that takes the same extras as
 * its arguments. Creation is skipped when a fragment was restored.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.MoreFragment;

/**
 * Screen that hosts a MoreFragment, the "see more" list of a category, tag, offer or pack. The
 * extras become the fragment's arguments; "toolbarName" titles the toolbar.
 */
public class MoreActivity extends HostActivity {

    private static final String TAG = MoreActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every create, restores included, because the title comes from the intent
        // and not from saved state.
        setToolbarTitle(getIntent().getExtras().getString("toolbarName"));
        // If we are restoring the activity and the fragment is already in the activity
        // then do not create it again. This is handled by Fragment manager on restore
        if (findFragmentByTag(MoreFragment.class.getSimpleName()) == null) {
            MoreFragment moreFragment = new MoreFragment();
            // The fragment gets the whole extras Bundle, so it reads its keys from the same source
            // as the title.
            moreFragment.setArguments(getIntent().getExtras());
            showFragment(moreFragment, moreFragment.getClass().getSimpleName());
        }
    }
}
