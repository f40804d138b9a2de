/*
 * Resets the fragment stack and locks the drawer before it adds the interests fragment, so the
 * reset cannot touch the new fragment. On a restore, the existing fragment is kept.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.InterestFragment;

/**
 * First-run interests screen: the fragment stack is reset, the drawer locked and an
 * InterestFragment shown.
 */
public class InterestActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetFragmentStack(true);
        lockDrawer();

        // Checked after the reset, so a restored InterestFragment is reused rather than doubled.
        if (findFragmentByTag(InterestFragment.class.getSimpleName()) == null) {
            InterestFragment interestFragment = new InterestFragment();
            showFragment(interestFragment, interestFragment.getClass().getSimpleName());
        }
    }
}
