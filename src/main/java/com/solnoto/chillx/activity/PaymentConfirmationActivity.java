/*
 * Adds the purchase option fragment with the launch extras as its arguments, unless one was
 * restored. The toolbar is titled as a payment screen.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.PaymentConfirmationFragment;
import com.solnoto.chillx.premium.R;

/**
 * Hosts the purchase option screen for one record; the intent extras become the fragment
 * arguments.
 */
public class PaymentConfirmationActivity extends HostActivity {

    private static final String TAG = PaymentConfirmationActivity.class.getSimpleName();
    /**
     * Request code of the carrier payment screen started from the payment screen.
     */
    public static final int PAYMENT_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(PaymentConfirmationFragment.class.getSimpleName()) == null) {
            PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
            // The extras are passed as they are, so the fragment reads the record from the same
            // keys the caller set.
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, fragment.getClass().getSimpleName());
        }
        setToolbarTitle(getString(R.string.payment));
    }
}
