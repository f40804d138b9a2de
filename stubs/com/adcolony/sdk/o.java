package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdColony's (obfuscated) controller holder: whether the SDK is configured, and its
 * controller.
 */
public final class o {

    static final Handler handler = new Handler(Looper.getMainLooper());
    private static aq controller;

    private o() {
    }

    static boolean configure(String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        controller = new aq(appId);
        for (String zoneId : zoneIds) {
            controller.p.put(zoneId, new AdColonyZone(zoneId));
        }
        return true;
    }

    /** Whether configure() ran. */
    public static boolean b() {
        return controller != null;
    }

    /** The controller. */
    public static aq a() {
        return controller;
    }
}
