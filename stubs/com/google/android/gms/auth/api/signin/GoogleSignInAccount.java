// Stand-in for Google Play services' signed-in Google account (not served). It holds the details
// the run supplies with the sign-in result: id, email, display name and photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    /** Account id. */
    public final String a;
    /** Email. */
    public final String b;
    /** Display name. */
    public final String c;
    /** Photo URL, or null. */
    public final Uri d;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.a = id;
        this.b = email;
        this.c = displayName;
        this.d = photoUrl;
    }
}
