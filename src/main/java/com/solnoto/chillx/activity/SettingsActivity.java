/*
 * Hosts SettingsFragment. When the user leaves by back, SyncCheckTask starts if the settings
 * report a change. The activity is passed to that task and implements ItemsCallback, and its
 * onTaskResult ignores every result.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.callback.ItemsCallback;
import com.solnoto.chillx.fragment.SettingsFragment;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.tasks.SyncCheckTask;
import com.solnoto.chillx.util.AsyncTaskRunner;

/**
 * Activity that hosts the settings page.
 */
public class SettingsActivity extends HostActivity implements ItemsCallback {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Set only when onCreate adds a new fragment, so it stays null after recreation.
     */
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.navigation_drawer_item_settings));

        if (findFragmentByTag(SettingsFragment.class.getSimpleName()) == null) {
            settingsFragment = new SettingsFragment();

            showFragment(settingsFragment, settingsFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.navigation_drawer_item_settings));
    }

    @Override
    public final void onTaskResult(Object[] obj) {
    }

    @Override
    protected final int getRequestedTab() {
        return 8;
    }

    @Override
    public void onBackPressed() {
        // Base back handling runs first. A sync check is then started only if the settings
        // changed.
        super.onBackPressed();
        UserPrefs userPrefs = UserPrefs.getInstance((ChillX) getApplicationContext());

        // settingsChanged comes from the UserPrefs singleton's settings; when it is false, back
        // does nothing more.
        if (userPrefs.settings.settingsChanged) {
            AsyncTaskRunner.executeTask(
                    new SyncCheckTask((ChillX) getApplicationContext(), this), new Void[0]);
        }
    }

    /**
     * Callers asking for refreshed settings get the base class's language dialog.
     */
    public final void refreshSettings() {
        showLanguageDialog();
    }
}
