/*
 * Hosts the phone login fragment and hands on two callbacks that reach the activity: activity
 * results from the social login, and the answer to permission request 101. Both callbacks find the
 * fragment through currentFragmentTag.
 */
package com.solnoto.chillx.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.PhoneLoginFragment;

/**
 * Login screen: shows a PhoneLoginFragment with the intent extras ("detailsLoginMobileNo",
 * "caller", "record") as its arguments.
 */
public class LoginActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(PhoneLoginFragment.class.getSimpleName()) == null) {
            PhoneLoginFragment loginFragment = new PhoneLoginFragment();
            Bundle extras = getIntent().getExtras();
            // A launch without extras still gets an empty Bundle, so the new fragment's arguments
            // are not null.
            loginFragment.setArguments(extras != null ? extras : new Bundle());
            showFragment(loginFragment, loginFragment.getClass().getSimpleName());
        }
    }

    /* The social login reports to this activity; its result goes on to the fragment */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base call runs first. The result then goes to the fragment directly, whatever its
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = findFragmentByTag(currentFragmentTag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Starts the phone login once the SMS permission request has been answered */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // Login starts after any answer, because grantResults are not read.
                PhoneLoginFragment loginFragment = (PhoneLoginFragment) findFragmentByTag(currentFragmentTag);
                loginFragment.startAccountKitLogin();
            } break;
            default:
                // Other request codes keep the base handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
