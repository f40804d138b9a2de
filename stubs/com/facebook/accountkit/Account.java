package com.facebook.accountkit;

/** Stand-in for the phone-number login kit's account (not served): the verified phone number. */
public final class Account {

    public final PhoneNumber a;

    Account(PhoneNumber phoneNumber) {
        this.a = phoneNumber;
    }
}
