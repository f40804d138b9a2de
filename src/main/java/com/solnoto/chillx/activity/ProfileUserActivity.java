/*
 * Hosts ProfileEditFragment for editing the profile and passes only profile-update errors to the
 * base handler.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.ProfileEditFragment;
import com.solnoto.chillx.premium.R;

public class ProfileUserActivity extends HostActivity {
    private final String TAG = ProfileUserActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Added only on a fresh start; after recreation the restored fragment is kept.
        if (findFragmentByTag(ProfileEditFragment.class.getSimpleName()) == null) {
            ProfileEditFragment profileEditFragment = new ProfileEditFragment();
            showFragment(profileEditFragment, profileEditFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getResources().getString(R.string.btn_profile_edit));
    }

    @Override
    public final void onError(String errorMessage) {
        // Errors from any other request are ignored on this screen.
        if (errorMessage.contains("/V2_15_Set_UserProfile.php?")) {
            super.onError(errorMessage);
        }
    }


    /* Submits the profile once the permission request has been answered */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 101 submits the profile from the current fragment without inspecting grantResults.
        // That fragment must be a ProfileEditFragment. Other codes go to the base handler.
        switch (requestCode) {
            case 101: {
                ProfileEditFragment profileEditFragment =
                        (ProfileEditFragment) findFragmentByTag(currentFragmentTag);
                profileEditFragment.submitProfile();
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
