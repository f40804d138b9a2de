// Stand-in for the social SDK's callback manager (not served). A login's result intent that carries
// a user id is a login: its token becomes the current one and the callback gets it; any other
// answer counts as cancelled.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.List;

public final class CallbackManagerImpl implements CallbackManager {

    /** Set by LoginManager.registerCallback. */
    public com.facebook.g callback;

    public CallbackManagerImpl() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        if (callback == null) {
            return true;
        }
        String userId = data != null ? data.getStringExtra(LoginManager.EXTRA_USER_ID) : null;
        // Every failed answer counts as a cancel here, while the social SDK's login sends errors
        // to its callback's onError and only a cancelled login to onCancel.
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.a();
            return true;
        }
        List<String> permissions = data.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
        AccessToken token = new AccessToken(data.getStringExtra(LoginManager.EXTRA_TOKEN), userId,
                permissions != null ? permissions : Collections.<String>emptyList());
        AccessToken.a(token);
        callback.a(new com.facebook.login.g(token));
        return true;
    }
}
