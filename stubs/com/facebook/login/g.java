// Stand-in for the social SDK's login result (not served): the access token of the login.
package com.facebook.login;

import com.facebook.AccessToken;

public final class g {

    public final AccessToken a;

    public g(AccessToken token) {
        this.a = token;
    }
}
