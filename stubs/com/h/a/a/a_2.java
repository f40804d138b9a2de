package com.h.a.a;

import android.content.Context;

/** Stand-in for the missed-call verification SDK's configuration (not served): the app's context. */
public final class a_2 {

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public final Context a() {
        return context;
    }
}
