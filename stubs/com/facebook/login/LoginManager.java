// Stand-in for the social SDK's login manager (not served). A login is an intent the app starts for
// a result; whoever answers it (the run, a test) puts the account into the result intent
// (EXTRA_TOKEN, EXTRA_USER_ID), and the callback manager the app hands the result to turns it into
// a login result for the registered callback (internal.CallbackManagerImpl). Logging out forgets
// the current access token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Request code of the login intent. */
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager a() {
        return instance;
    }

    /** Logs in with the given permissions: starts the login intent for a result. */
    public final void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        // The intent stays inside the app's own package, so the app or a test must answer it,
        // whereas the social SDK opens its own login activity or the native app.
        intent.setPackage(activity.getPackageName());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The callback gets the results of the logins the manager is handed. */
    public final void registerCallback(CallbackManager manager, com.facebook.g callback) {
        ((CallbackManagerImpl) manager).callback = callback;
    }

    /** Logs out. */
    public static void b() {
        // Only the token is cleared here, while the social SDK's logout also clears the current
        // profile.
        AccessToken.a(null);
    }
}
