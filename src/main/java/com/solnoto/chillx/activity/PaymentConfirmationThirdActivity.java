/*
 * Shows a RecordConfirmationFragment as the payment screen and hands it the launching intent's
 * extras as arguments. Back presses never reach the base handler; they ask that fragment to
 * openDetails, and do nothing when it is absent.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.RecordConfirmationFragment;
import com.solnoto.chillx.premium.R;

public class PaymentConfirmationThirdActivity extends HostActivity {

    private static final String TAG = PaymentConfirmationThirdActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The class simple name is the tag both here and in onBackPressed. Skipping creation after
        // recreation keeps the restored fragment.
        if (findFragmentByTag(RecordConfirmationFragment.class.getSimpleName()) == null) {
            RecordConfirmationFragment recordConfirmationFragment = new RecordConfirmationFragment();
            Bundle bundle = getIntent().getExtras();
            recordConfirmationFragment.setArguments(bundle);
            setToolbarTitle(getResources().getString(R.string.payment));
            showFragment(recordConfirmationFragment,
                    recordConfirmationFragment.getClass().getSimpleName());
        }
        // Runs on every create, including recreation, unlike the fragment setup above it.
        disableActionButtons();
    }

    @Override
    public void onBackPressed() {
        RecordConfirmationFragment recorderFragment = (RecordConfirmationFragment) findFragmentByTag(
                RecordConfirmationFragment.class.getSimpleName());
        if (recorderFragment != null) {
            recorderFragment.openDetails();
        }
    }
}
