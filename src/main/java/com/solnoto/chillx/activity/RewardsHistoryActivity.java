/*
 * Hosts RewardsHistoryFragment with the launching intent's extras as arguments, and after each
 * onDone asks it to load if it holds nothing yet. Only history-details errors reach the base
 * handler.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.RewardsFragment;
import com.solnoto.chillx.fragment.RewardsHistoryFragment;
import com.solnoto.chillx.premium.R;

public class RewardsHistoryActivity extends HostActivity {
    private static final String TAG = RewardsHistoryActivity.class.getSimpleName();

    private RewardsHistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looking up the tag first keeps the restored fragment after recreation, so
        // historyFragment is set on either path.
        historyFragment = (RewardsHistoryFragment) findFragmentByTag(RewardsHistoryFragment.class.getSimpleName());
        if (historyFragment == null) {
            historyFragment = new RewardsHistoryFragment();
            Bundle bundle = getIntent().getExtras();
            historyFragment.setArguments(bundle);
            showFragment(historyFragment, historyFragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.title_activity_rewards));
    }

    @Override
    public final void onError(String message) {
        // Errors from other requests are ignored here.
        if (message.contains("/V2_16_Get_UserHistoryDetails.php?")) {
            super.onError(message);
        }
    }

    @Override
    public final void onDone() {
        super.onDone();

        // historyFragment is the one onCreate created or, after a restore, found.
        if (historyFragment != null) {
            historyFragment.loadIfEmpty();
        }
    }
}
