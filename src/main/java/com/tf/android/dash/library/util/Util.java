/*
 * Device facts for the player: the SDK level, read once when the class loads, and whether the
 * system flags the device as low on RAM.
 */
package com.tf.android.dash.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** True on devices that the system reports as low-RAM. */
    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-end.
        return am != null && am.isLowRamDevice();
    }
}
