// Stand-in for Google Play services' sign-in client (not served): the context and options that a
// sign-in intent, sign-out and revoke (internal.e) work with.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignInClient {

    /** Implementation modes of a client; the stand-in has one. */
    public static final class b_2 {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;

        private b_2() {
        }
    }

    public final Context g_3;
    public final GoogleSignInOptions a;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.g_3 = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.a = options;
    }

    /** The implementation mode. */
    public final int a() {
        // This is always mode 3 here, whereas Play services picks the mode from what is installed
        // on the device.
        return b_2.c;
    }
}
