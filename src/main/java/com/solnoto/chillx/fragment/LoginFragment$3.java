package com.solnoto.chillx.fragment;

import com.facebook.AccessToken;

final class LoginFragment$3 implements com.facebook.g {
    final LoginFragment loginFragment;

    LoginFragment$3(LoginFragment loginFragment)
    {
        this.loginFragment = loginFragment;
    }

    @Override
    public final void a(Object obj)
    {
        com.facebook.login.g facebookloginresult = (com.facebook.login.g)obj;
        // Passes the login result's token to whichever listener is currently set.
        loginFragment.loginCallback.onTokenReceived(facebookloginresult.a);
    }

    @Override
    public final void a()
    {
        AccessToken accesstoken;
        // Forwards the current token only when one exists; otherwise nothing happens.
        if((accesstoken = AccessToken.a()) != null)
        {
            loginFragment.loginCallback.onTokenReceived(accesstoken);
        }
    }
}
