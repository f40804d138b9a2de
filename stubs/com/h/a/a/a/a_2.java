package com.h.a.a.a;

/**
 * Stand-in for the missed-call verification SDK's code reader (not served): the code is the last
 * four digits of the calling number.
 */
public final class a_2 {

    public final String code(String callingNumber) {
        String digits = callingNumber.replaceAll("[^0-9]", "");
        return digits.length() >= 4 ? digits.substring(digits.length() - 4) : null;
    }
}
