package com.facebook.accountkit;

/** Stand-in for the phone-number login kit's login error (not served): a message. */
public final class AccountKitError {

    /** The error's details. */
    public static final class Detail {
        public final String h;

        Detail(String message) {
            this.h = message;
        }
    }

    public final Detail a;

    AccountKitError(String message) {
        this.a = new Detail(message);
    }
}
