/*
 * Click handler that opens LoginActivity from the activity behind the adapter's drawer fragment;
 * ProfileMenuAdapter attaches it to the Facebook icon when no Facebook user id is stored.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.view.View;

import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.util.ActivityUtils;

final class FacebookLoginListener implements View.OnClickListener {

    final ProfileMenuAdapter adapter;

    FacebookLoginListener(ProfileMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(ActivityUtils.findActivity(adapter.host), LoginActivity.class);
        ActivityUtils.findActivity(adapter.host).startActivity(intent);
    }
}
