/*
 * Shows the confirmation screen that PaymentWebViewClient puts into the activity's container after
 * a successful payment. Its only behavior is the button wired to GoToHomeClickListener, which
 * calls HostActivity.navigateTo(1, null, false).
 */
package com.solnoto.chillx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnoto.chillx.premium.R;

public class SubscriptionSuccessFragment extends BaseFragment {
    private static final String TAG = SubscriptionSuccessFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscription_success, container, false);
        Button goHome = (Button) v.findViewById(R.id.btnGoToHome);
        goHome.setOnClickListener(new GoToHomeClickListener(this));
        return v;
    }
}
