/*
 * Hosts RewardsFragment and keeps a reference to it, so that onDone can start loadRewards when the
 * list is empty and no load is running. Only rewards-request errors reach the base handler.
 */
package com.solnoto.chillx.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.c.a.a.l;
import com.solnoto.chillx.fragment.RewardsFragment;
import com.solnoto.chillx.premium.R;

public class RewardsActivity extends HostActivity {
    private static final String TAG = RewardsActivity.class.getSimpleName();

    private RewardsFragment rewardsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.c.a.a.a_2.c().a(new l("Rewards Clicked"));
        setToolbarTitle(getString(R.string.title_activity_rewards));

        // rewardsFragment is created on a fresh start and looked up after recreation, so onDone
        // can reload.
        rewardsFragment = (RewardsFragment) findFragmentByTag(RewardsFragment.class.getSimpleName());
        if (rewardsFragment == null) {
            rewardsFragment = new RewardsFragment();

            showFragment(rewardsFragment, rewardsFragment.getClass().getSimpleName());
        }
    }

    @Override
    protected final int getRequestedTab() {
        return 3;
    }

    @Override
    public final void onError(String message) {
        // Errors from other requests are dropped.
        if (message.contains("/V2_12_Get_Rewards.php?")) {
            super.onError(message);
        }
    }

    /**
     * A null loadTask means no load was started. A FINISHED one may have left the list empty. Both
     * allow a new load, while PENDING or RUNNING tasks do not.
     */
    @Override
    public final void onDone() {
        super.onDone();

        if (rewardsFragment != null) {
            RewardsFragment fragment = rewardsFragment;
            // reload only when nothing is shown and no load is running
            if (fragment.items.isEmpty() && (fragment.loadTask == null
                    || fragment.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
                fragment.loadRewards();
            }
        }
    }
}
