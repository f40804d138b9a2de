// Stand-in for the social SDK's login manager (not served). The stand-in keeps the current
// login's access token; logging out forgets it.
package com.facebook.login;

public final class f {

    private static final f instance = new f();

    /** The current login's access token, or null when logged out. */
    static String accessToken;

    private f() {
    }

    public static f a() {
        return instance;
    }

    /** Logs out. */
    public static void b() {
        accessToken = null;
    }
}
