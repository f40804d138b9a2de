// Stand-in for Google Play services' sign-in client as LoginFragment names it (not served): the
// context and options a sign-in intent is made from (internal.e).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class c_2 {

    public final Context a;
    public final GoogleSignInOptions c;

    c_2(Context context, GoogleSignInOptions options) {
        this.a = context;
        this.c = options;
    }

    /** The implementation mode, 1 to 3; g.a maps it to the kind of sign-in intent. */
    public final int a() {
        return 3;
    }
}
