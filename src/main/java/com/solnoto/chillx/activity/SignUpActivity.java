/*
 * Hosts SignUpFragment on a reset fragment stack with the drawer locked. It forwards activity
 * results to that fragment and ignores every error message.
 */
package com.solnoto.chillx.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.SignUpFragment;

public class SignUpActivity extends HostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetFragmentStack(true);
        lockDrawer();

        if (findFragmentByTag(SignUpFragment.class.getSimpleName()) == null) {
            SignUpFragment signUpFragment = new SignUpFragment();

            showFragment(signUpFragment, signUpFragment.getClass().getSimpleName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = findFragmentByTag(currentFragmentTag);

        // The current fragment is cast to SignUpFragment, so only that type may be current when a
        // result arrives.
        if (fragment != null) {
            ((SignUpFragment) fragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty, so errors never reach the base handler on this screen.
     */
    @Override
    public final void onError(String message) {
    }
}
