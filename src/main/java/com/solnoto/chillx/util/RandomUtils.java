/*
 * Static helpers for phone verification: one draws a code from a single shared SecureRandom, the
 * other hands a number and its code to a background task.
 */
package com.solnoto.chillx.util;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.tasks.OtpSendTask;

import java.security.SecureRandom;

/**
 * One-time codes for phone verification.
 */
public final class RandomUtils {
    private static final SecureRandom random = new SecureRandom();

    private RandomUtils() {
    }

    /** A random four-digit code, 1000 to 9999. */
    public static int randomId() {
        // nextInt(9000) gives 0 to 8999, and adding 1000 keeps every code at exactly four digits.
        return 1000 + random.nextInt(9000);
    }

    /** Sends the code to the number by SMS in the background. */
    public static void runBackgroundTask(ChillX app, String mobileNumber, int otpCode) {
        AsyncTaskRunner.executeTask(new OtpSendTask(app, mobileNumber, otpCode), new Void[0]);
    }
}
