package com.c.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash-reporting kit (not served): keeps the user id, the keys and the log lines
 * the app sets, and writes them with each reported exception to the Android log.
 */
public class a_2 extends io.a.a.a.i {
    private static final String TAG = "CrashReport";
    static String userId;
    static final Map<String, String> keys = new LinkedHashMap<>();
    static final List<String> lines = new ArrayList<>();

    /** Sets the user the reports are made under. */
    public static synchronized void b(String identifier) {
        userId = identifier;
    }

    /** Adds a line to the log sent with the next report. */
    public static synchronized void a(String message) {
        lines.add(message);
    }

    public static synchronized void a(String key, int value) {
        keys.put(key, String.valueOf(value));
    }

    public static synchronized void a(String key, long value) {
        keys.put(key, String.valueOf(value));
    }

    /** Reports a caught exception with the keys and lines gathered so far, then clears the lines. */
    public static synchronized void a(Throwable throwable) {
        Log.w(TAG, "user " + userId + " keys " + keys + " log " + lines, throwable);
        lines.clear();
    }
}
