package com.solnoto.chillx.adapter;

import android.view.View;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.util.ActivityUtils;

/**
 * Forwards the row number, fixed at bind time from getDrawerItemType, to the host activity's
 * navigation selection.
 */
final class NavigationRowClickListener implements View.OnClickListener {

    final NavigationAdapter adapter;
    final int rowNumber;

    NavigationRowClickListener(NavigationAdapter adapter, int rowNumber) {
        this.adapter = adapter;
        this.rowNumber = rowNumber;
    }

    @Override
    public void onClick(View v) {
        ((HostActivity) ActivityUtils.findActivity(adapter.host)).onRightDrawerItemSelected(rowNumber);

    }
}
