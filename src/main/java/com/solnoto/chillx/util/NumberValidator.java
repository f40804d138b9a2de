/*
 * Checks that a whole string is exactly ten digits, so "0123456789" passes and "123-456-7890"
 * fails.
 */
package com.solnoto.chillx.util;

import java.util.regex.Pattern;

public class NumberValidator
{
    private static final String TAG = NumberValidator.class.getSimpleName();

    public static boolean isTenDigitNumber(String number)
    {
        final Pattern pattern = Pattern.compile("\\d{10}");

        return pattern.matcher(number).matches();
    }
}
