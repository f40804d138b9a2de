package com.h.a.a.a;

import android.content.Context;

/** Stand-in for the missed-call verification SDK's configuration builder (not served). */
public final class f {

    private Context context;

    public final f a(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return this;
    }

    public final com.h.a.a.a_2 a() {
        return new com.h.a.a.a_2(context);
    }
}
