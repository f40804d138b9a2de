/*
 * Shows the terms and conditions in the shared host frame. After the base frame is set up, the
 * drawer may be locked, a TermsFragment is added unless one was restored, and the toolbar gets its
 * title.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.TermsFragment;
import com.solnoto.chillx.premium.R;

/**
 * Terms of service screen showing a TermsFragment. Opened from the first-run language screen
 * ("fromLangScreen"), it locks the drawer, since the app proper has not been entered yet.
 */
public class TermsServicesActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("fromLangScreen", false)) {
            lockDrawer();
        }
        // When the activity is recreated, the restored fragment already holds this tag, so adding
        // another here would stack a duplicate.
        if (findFragmentByTag(TermsFragment.class.getSimpleName()) == null) {
            TermsFragment termsFragment = new TermsFragment();
            showFragment(termsFragment, termsFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.terms_and_conditions));
    }
}
