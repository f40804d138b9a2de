package io.branch.referral;

import android.content.Context;

/**
 * Stand-in for the share-link SDK's entry point (not served): {@link #a(Context)} sets it up for
 * the app; links are made by {@link i} on the device, and {@link b_2} is told the link made.
 */
public class d_2 {
    private static d_2 instance;

    final Context context;

    private d_2(Context context) {
        this.context = context;
    }

    /** The SDK for the app, set up on the first call. */
    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2(context.getApplicationContext());
        }
        return instance;
    }

    /** Told the link made, or the error when none could be made. */
    public interface b_2 {
        void a(String url, f error);
    }
}
