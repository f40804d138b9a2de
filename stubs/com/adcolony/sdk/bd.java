package com.adcolony.sdk;

import android.util.Log;

/**
 * Stand-in for AdColony's (obfuscated) loggers: d for debug, e for errors; a() logs.
 */
public final class bd {

    public static final bd d = new bd(Log.DEBUG);
    public static final bd e = new bd(Log.ERROR);

    private final int priority;

    private bd(int priority) {
        this.priority = priority;
    }

    public void a(String message) {
        Log.println(priority, "AdColony", message);
    }
}
