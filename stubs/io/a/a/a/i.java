package io.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting framework's kit base class (not served): a kit is handed the
 * framework and its context when the framework starts.
 */
public abstract class i {
    protected c_2 fabric;
    protected Context context;

    protected void onInit() {
    }
}
