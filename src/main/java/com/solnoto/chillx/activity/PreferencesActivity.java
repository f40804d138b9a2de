/*
 * Hosts the PreferencesPagerFragment, adding it only when no fragment with its tag exists. The
 * user's preferences are saved whenever back is pressed. Only the user-preferences request's
 * errors reach the base handler.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.fragment.PreferencesPagerFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;

/**
 * Activity that hosts the preferences page.
 */
public class PreferencesActivity extends HostActivity {

    private static final String TAG = PreferencesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.title_activity_preferences));

        if (findFragmentByTag(PreferencesPagerFragment.class.getSimpleName()) == null) {
            PreferencesPagerFragment preferencesPagerFragment = new PreferencesPagerFragment();

            showFragment(preferencesPagerFragment,
                    preferencesPagerFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_preferences));
    }

    @Override
    public void onResume() {
        super.onResume();

        hideSearchButton();
    }

    @Override
    public final void onError(String message) {
        // Any message without the user-preferences endpoint path is dropped, so other failures on
        // this screen stay silent.
        if (message.contains("/V2_17_Get_UserPreferences.php?")) {
            super.onError(message);
        }
    }

    @Override
    protected final int getTabType() {
        return 5;
    }

    @Override
    public void onBackPressed() {
        // Base back handling runs first; then the UserPrefs singleton saves the preferences edited
        // here.
        super.onBackPressed();

        UserPrefs userPrefs = UserPrefs.getInstance((ChillX) getApplication());
        userPrefs.getUserPreferences().save();
    }
}
