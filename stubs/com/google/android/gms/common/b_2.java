package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Play services availability check (not served): the stand-ins of the Play
 * services the app uses are part of the app, so they are always available.
 */
public class b_2 {
    private static final b_2 instance = new b_2();

    /** The one instance. */
    public static b_2 a() {
        return instance;
    }

    /** Whether Play services can be used: always {@link ConnectionResult#SUCCESS}. */
    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Whether the user can resolve the error: only a missing service, by installing it. */
    public boolean a(int errorCode) {
        // Only a missing service counts as resolvable in this stub; Play services also counts
        // codes such as a required update or a disabled service.
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    /** An intent that opens the store page of Play services. */
    public PendingIntent a(Context context, int errorCode, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=com.google.android.gms"));
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
