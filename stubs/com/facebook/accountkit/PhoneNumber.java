package com.facebook.accountkit;

/** Stand-in for the phone-number login kit's phone number (not served): country code and number. */
public final class PhoneNumber {

    public final String countryCode;
    public final String number;

    public PhoneNumber(String countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    /** The number in international form, e.g. "+919876543210". */
    @Override
    public String toString() {
        return "+" + countryCode + number;
    }
}
