// Stand-in for Google Play services' store of the last signed-in account (not served); the
// sign-in helper (internal.e) sets and clears it.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class l {

    /**
     * The account is held in memory only, not persisted across process restarts as Play services
     * does.
     */
    static GoogleSignInAccount lastAccount;

    private l() {
    }

    public static l a(Context context) {
        return new l();
    }

    /** The last signed-in account, or null. */
    public final GoogleSignInAccount b() {
        return lastAccount;
    }
}
