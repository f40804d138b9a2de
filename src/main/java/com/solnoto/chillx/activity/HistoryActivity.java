/*
 * Hosts the history list and keeps a reference to its fragment, whether it was newly made or
 * restored. Error handling is narrowed to the history request. When the base class reports
 * completion, the fragment is asked to reload.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.HistoryFragment;
import com.solnoto.chillx.premium.R;

/**
 * Screen that hosts the history list; the History entry of the right drawer.
 */
public class HistoryActivity extends HostActivity {
    private static final String TAG = HistoryActivity.class.getSimpleName();

    private HistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The field is taken from the restored fragment when there is one, so onDone always talks
        // to the fragment on screen.
        historyFragment = (HistoryFragment) findFragmentByTag(HistoryFragment.class.getSimpleName());
        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
            showFragment(historyFragment, historyFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_history));
    }

    @Override
    protected final int getTabType() {
        // This screen overrides getTabType rather than getRequestedTab, and returns its fixed
        // value 6.
        return 6;
    }

    @Override
    public final void onError(String message) {
        // Only errors from the history request reach the base handler.
        if (message.contains("/V2_16_Get_UserHistoryDetails.php?")) {
            super.onError(message);
        }
    }

    @Override
    public final void onDone() {
        // The base work runs first, then the fragment decides on its own whether to fetch again.
        super.onDone();

        // historyFragment is the one onCreate created or, after a restore, found.
        if (historyFragment != null) {
            historyFragment.reloadIfNeeded();
        }
    }
}
