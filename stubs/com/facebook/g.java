package com.facebook;

/**
 * Stand-in for the social SDK's login callback (not served): a(result) on a login, a() when the
 * user cancels it.
 */
public interface g {
    void a(Object result);

    void a();
}
