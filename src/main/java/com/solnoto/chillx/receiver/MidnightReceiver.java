/*
 * Does the daily work. It restores the ready flag from the stored isFrequent value when it is not
 * set in memory, and calls setDynamic(0) if it is still false. It records viewed times under the
 * user's id, which is empty for guests or when no id is available. It then calls the wifi or
 * mobile usage reader for the active connection, updates daily usage, and records today's wifi and
 * mobile totals as strings.
 */
package com.solnoto.chillx.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.model.UserActionLogger;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.util.NetworkUtils;
import com.solnoto.chillx.util.NetworkUtils.ConnectionType;

/**
 * Called every day at midnight.
 */
public class MidnightReceiver extends BroadcastReceiver {
    private final static String tag = MidnightReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        UserPrefs appState = UserPrefs.getInstance((ChillX)context.getApplicationContext());

        ChillX chillX = (ChillX) context.getApplicationContext();
        // The in-memory flag is checked first; the stored value is read only when it is false.
        if (!chillX.ready) {
            chillX.ready = chillX.getSharedPreferences("CINE_PREFS", context.MODE_PRIVATE).getBoolean("isFrequent", false);
        }
        if (!chillX.ready) {
            ((ChillX) context.getApplicationContext()).setDynamic(0);
        }

        UserActionLogger userActionLogger = new UserActionLogger((ChillX) context.getApplicationContext());
        String myId = "";
        if (!appState.isGuest()) {
            // Guests keep the empty id, and a null id is also replaced by "", so recordViewed
            // never receives null.
            myId = appState.getImei((Activity) null);
            if (myId==null) {
                myId = "";
            }
        }
        userActionLogger.recordViewed(myId);  // record times for last viewed

        // save the session traffic stats for the daily wifi usage and daily mobile usage
        ConnectionType activeNetwork = NetworkUtils.getConnectionType(context.getApplicationContext());
        if (activeNetwork == ConnectionType.WIFI) {
            NetworkUtils.getWifiDataUsage(context.getApplicationContext());
        } else if (activeNetwork == ConnectionType.MOBILE) {
            NetworkUtils.getMobileDataUsage(context.getApplicationContext());
        }

        // Runs after the per-network reading and before today's totals are read; concatenation
        // with "" passes those totals as decimal strings.
        NetworkUtils.updateDailyUsage(context.getApplicationContext());
        userActionLogger.recordSelectedTab("" + NetworkUtils.getTodaysWifiDataUsage(context.getApplicationContext()),
                "" + NetworkUtils.getTodaysMobileDataUsage(context.getApplicationContext()));  // storing the daily wifi and mobile usage
    }
}
