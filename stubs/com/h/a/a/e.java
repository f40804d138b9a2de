package com.h.a.a;

/** Stand-in for the missed-call verification SDK's verifier (not served). */
public interface e {
    /** Starts verifying the number: a missed call from a number ending in the code. */
    void a();

    /** Checks the code the app read (from the call or typed in). */
    void a(String code);
}
