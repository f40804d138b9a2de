/*
 * Click handler that opens LoginActivity from the activity behind the adapter's drawer fragment;
 * ProfileMenuAdapter sets it on the profile box's login button only for guests.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.view.View;

import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.util.ActivityUtils;

final class LoginButtonListener implements View.OnClickListener {

    final ProfileMenuAdapter adapter;

    LoginButtonListener(ProfileMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent loginIntent = new Intent(ActivityUtils.findActivity(adapter.host), LoginActivity.class);
        ActivityUtils.findActivity(adapter.host).startActivity(loginIntent);
    }
}
