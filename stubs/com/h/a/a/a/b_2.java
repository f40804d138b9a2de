package com.h.a.a.a;

import android.content.Context;

/**
 * Stand-in for the missed-call verification SDK's service client (not served). It places no call:
 * the run supplies the number the verification call would come from with
 * {@link #setCallingNumber(String)}; without one no call can be placed.
 */
public final class b_2 {

    private static String callingNumber;

    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** Sets the number that verification calls come from; null means no call can be placed. */
    public static void setCallingNumber(String number) {
        callingNumber = number;
    }

    /** "Places" the verification call to the number; the calling number, or null. */
    final String call(String countryCode, String phoneNumber) {
        return callingNumber;
    }
}
