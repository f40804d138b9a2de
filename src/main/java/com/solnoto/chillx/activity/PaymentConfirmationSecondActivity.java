/*
 * Hosts the payment method fragment and passes it the activity results that only the activity
 * receives. Results of requests a fragment started already reach that fragment, so only codes the
 * activity started itself are passed on.
 */
package com.solnoto.chillx.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solnoto.chillx.fragment.BaseFragment;
import com.solnoto.chillx.fragment.PaymentSecondScreenFragment;
import com.solnoto.chillx.premium.R;

/**
 * Hosts the payment method screen; the intent extras become the fragment arguments.
 */
public class PaymentConfirmationSecondActivity extends HostActivity {

    private static final String TAG = PaymentConfirmationSecondActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(PaymentSecondScreenFragment.class.getSimpleName()) == null) {
            PaymentSecondScreenFragment fragment = new PaymentSecondScreenFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, fragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.payment));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store's buy intent is started from this activity, so its result reaches no fragment
        // on its own: the payment fragment hands it to the billing helper.
        if ((requestCode & 0xffff0000) == 0) {
            // Found by its class tag, so after a restore the FragmentManager's copy gets the
            // result.
            BaseFragment fragment = findFragmentByTag(PaymentSecondScreenFragment.class.getSimpleName());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
