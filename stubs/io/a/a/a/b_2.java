package io.a.a.a;

import android.util.Log;

/**
 * Stand-in for the crash-reporting framework's logger (not served): writes to the Android log,
 * verbose when made with the no-argument constructor, warnings only otherwise.
 */
public class b_2 {
    final int level;

    public b_2() {
        level = Log.DEBUG;
    }

    public b_2(byte quiet) {
        level = Log.WARN;
    }

    public void log(int priority, String tag, String message) {
        if (priority >= level) {
            Log.println(priority, tag, message);
        }
    }
}
