package com.facebook.accountkit;

/** Stand-in for the phone-number login kit's account callback (not served). */
public interface b_2 {
    /** The current account. */
    void a(Object account);

    /** No account could be had. */
    void a();
}
