// Stand-in for Google Play services' sign-in helper (not served). A sign-in is an intent the app
// starts for a result; whoever answers it (the run, a test) puts the account's details into the
// result intent under the EXTRA_* keys, and a(Intent) turns that into a sign-in result, keeping
// the account as the last signed-in one (internal.l). Sign-out and revoke forget it.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.d_2;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public final class e {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_SCOPES = "scopes";

    /** Status code of a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    private e() {
    }

    /** Sign-in intent (mode 2). */
    public static Intent a(Context context, GoogleSignInOptions options) {
        return signInIntent(context, options);
    }

    /** Sign-in intent (mode 1). */
    public static Intent b(Context context, GoogleSignInOptions options) {
        return signInIntent(context, options);
    }

    /** Sign-in intent (mode 3). */
    public static Intent c(Context context, GoogleSignInOptions options) {
        return signInIntent(context, options);
    }

    private static Intent signInIntent(Context context, GoogleSignInOptions options) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        // The intent targets the app's own package, so only a component there can answer it,
        // unlike Play services, which starts its own sign-in activity.
        intent.setPackage(context.getPackageName());
        ArrayList<String> scopes = new ArrayList<String>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.uri);
        }
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        intent.putExtra("requestEmail", options.requestEmail);
        intent.putExtra("requestProfile", options.requestProfile);
        return intent;
    }

    /**
     * The result of a sign-in from its result intent: null without one, cancelled when it carries
     * no account id, else a success with the account it describes.
     */
    public static d_2 a(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return new d_2(new Status(SIGN_IN_CANCELLED), null);
        }
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo != null ? Uri.parse(photo) : null);
        l.lastAccount = account;
        return new d_2(new Status(0), account);
    }

    /** Signs out: the last signed-in account is forgotten. */
    public static Status a(Context context, GoogleSignInOptions options, boolean local) {
        // This only forgets the stored account and sends nothing, unlike Play services, which also
        // signs out with the server.
        l.lastAccount = null;
        return new Status(0);
    }

    /** Revokes access: the last signed-in account is forgotten. */
    public static Status b(Context context, GoogleSignInOptions options, boolean local) {
        // This works like sign-out here, whereas Play services also revokes the granted access on
        // the server.
        l.lastAccount = null;
        return new Status(0);
    }
}
