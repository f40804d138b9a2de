package com.facebook;

import android.content.Context;

/**
 * Stand-in for the social SDK's entry point (not served): remembers the application context it
 * was initialized with.
 */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /** Initializes the SDK; later calls keep the first context. */
    public static synchronized void a(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        // Gives null before initialization in this stub, where the SDK's getter throws
        // FacebookSdkNotInitializedException.
        return applicationContext;
    }
}
