/*
 * Gives the language fragment a full-screen host with the drawer locked. The toolbar is hidden and
 * the content's top padding removed, and the fragment is added only when none was restored.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.LanguageFragment;

/**
 * First-run language screen. The toolbar is hidden, the drawer locked, and a LanguageFragment is
 * shown; the fragment finishes this activity when it opens home.
 */
public class LanguageActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbar();
        // Zero padding lets the content fill the space the hidden toolbar leaves.
        setContentTopPadding(0);
        if (findFragmentByTag(LanguageFragment.class.getSimpleName()) == null) {
            LanguageFragment languageFragment = new LanguageFragment();
            showFragment(languageFragment, languageFragment.getClass().getSimpleName());
        }
        lockDrawer();
    }
}
