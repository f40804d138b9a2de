// Stand-in for Google Play services' sign-in entry point as LoginFragment names it (not served).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class a_2 {

    private a_2() {
    }

    public static c_2 a(Activity activity, GoogleSignInOptions options) {
        return new c_2(activity, options);
    }
}
