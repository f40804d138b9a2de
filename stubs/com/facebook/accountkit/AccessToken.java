package com.facebook.accountkit;

/** Stand-in for the phone-number login kit's access token (not served): the account id it is for. */
public final class AccessToken {

    public final String a;
    public final String token;

    AccessToken(String accountId, String token) {
        this.a = accountId;
        this.token = token;
    }
}
