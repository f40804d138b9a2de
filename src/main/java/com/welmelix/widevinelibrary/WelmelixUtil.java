/*
 * Library-wide decisions that depend on device state. Here, the secure time can be refreshed
 * exactly when NetworkUtil reports a connected network.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;

/**
 * Library-wide checks.
 */
class WelmelixUtil {

    /** The secure time comes from the licence server, so it can be updated only when online. */
    static boolean canUpdateSecureTime(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
