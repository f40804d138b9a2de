// Stand-in for Google Play services' sign-in result (not served): a status and, on success, the
// account.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class d_2 {

    public final Status a;
    public final GoogleSignInAccount b;

    public d_2(Status status, GoogleSignInAccount account) {
        this.a = status;
        this.b = account;
    }
}
