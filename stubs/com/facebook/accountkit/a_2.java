package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the phone-number login kit's entry point (not served). The number a login verifies
 * is the one the run supplies with {@link #setPhoneNumber}; a login (the kit's screen,
 * ui.AccountKitActivity) makes it the current account, which {@link #a(b_2)} hands out.
 */
public final class a_2 {

    private static PhoneNumber suppliedNumber;
    private static Account currentAccount;

    private a_2() {
    }

    /** Sets the number that the next login verifies; null makes logins fail. */
    public static void setPhoneNumber(PhoneNumber phoneNumber) {
        suppliedNumber = phoneNumber;
    }

    /** Logs in with the supplied number; null when there is none. */
    static Account logIn() {
        currentAccount = suppliedNumber != null ? new Account(suppliedNumber) : null;
        return currentAccount;
    }

    /** Hands the current account to the callback, later on the main thread; a() when there is none. */
    public static void a(final b_2 callback) {
        final Account account = currentAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.a(account);
                } else {
                    callback.a();
                }
            }
        });
    }
}
