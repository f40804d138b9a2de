/*
 * Two null-preserving converters from attribute text to boxed values.
 */
package com.longtailvideo.jwplayer.utils;

/**
 * Turns layout attribute strings into option values. A null string stays null ("unset").
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    public static Boolean parseBoolean(String value) {
        // Boolean.valueOf is true only for "true" in any case; any other text, such as "yes",
        // gives false.
        return value != null ? Boolean.valueOf(value) : null;
    }

    /**
     * A string that is not a whole number throws NumberFormatException.
     */
    public static Integer parseInteger(String value) {
        // Surrounding spaces are trimmed first, so " 42 " gives 42.
        return value != null ? Integer.valueOf(value.trim()) : null;
    }
}
