package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the social SDK's access token (not served): the token of a login, the user it
 * belongs to and the permissions granted. The current token is the one the last login set.
 */
public final class AccessToken {

    private static AccessToken current;

    public final String token;
    public final String userId;
    /** Granted permissions. */
    public final Set<String> b;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.b = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    /** The current token, or null when logged out. */
    public static AccessToken a() {
        return current;
    }

    /** Sets the current token (a login) or clears it (null, a logout). */
    public static void a(AccessToken token) {
        current = token;
    }

    /** Refreshes the current token: the stand-in's tokens don't expire, so it stays as it is. */
    public static void b() {
    }
}
