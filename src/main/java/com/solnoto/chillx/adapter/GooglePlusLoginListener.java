/*
 * Click handler that opens LoginActivity from the activity behind the adapter's drawer fragment;
 * ProfileMenuAdapter attaches it to the Google Plus icon when no Google Plus token is stored.
 */
package com.solnoto.chillx.adapter;

import android.content.Intent;
import android.view.View;

import com.solnoto.chillx.activity.LoginActivity;
import com.solnoto.chillx.util.ActivityUtils;

final class GooglePlusLoginListener implements View.OnClickListener {

    final ProfileMenuAdapter adapter;

    GooglePlusLoginListener(ProfileMenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(ActivityUtils.findActivity(adapter.host), LoginActivity.class);
        ActivityUtils.findActivity(adapter.host).startActivity(intent);
    }
}
