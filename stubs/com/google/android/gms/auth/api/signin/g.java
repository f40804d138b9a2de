// Stand-in for Google Play services' table from a client's mode (1 to 3) to the kind of sign-in
// intent (not served).
package com.google.android.gms.auth.api.signin;

public final class g {

    public static final int[] a = {1, 2, 3};

    private g() {
    }
}
