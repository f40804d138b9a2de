/*
 * Click handler for the profile box. It calls navigateTo on the HostActivity behind the adapter's
 * drawer fragment with the adapter position captured at bind time (0), null and false.
 */
package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.util.ActivityUtils;

final class ProfileBoxClickListener implements View.OnClickListener {

    final ProfileMenuAdapter adapter;
    final int position;

    ProfileBoxClickListener(ProfileMenuAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((HostActivity) ActivityUtils.findActivity(adapter.host)).navigateTo(position, null, false);
    }
}
