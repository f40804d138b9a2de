/*
 * Handles the success screen's button: it casts the fragment's activity to HostActivity and calls
 * navigateTo(1, null, false), the same call the web clients make when a flow ends.
 */
package com.solnoto.chillx.fragment;

import android.view.View;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.util.ActivityUtils;

final class GoToHomeClickListener implements View.OnClickListener {
    final SubscriptionSuccessFragment fragment;

    GoToHomeClickListener(SubscriptionSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((HostActivity) ActivityUtils.findActivity(fragment)).navigateTo(1, null, false);
    }
}
