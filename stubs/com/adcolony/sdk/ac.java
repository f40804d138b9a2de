package com.adcolony.sdk;

/**
 * Stand-in for AdColony's (obfuscated) string helpers.
 */
public final class ac {

    private ac() {
    }

    /** Whether the text is neither null nor empty. */
    public static boolean d(String text) {
        return text != null && !text.isEmpty();
    }
}
