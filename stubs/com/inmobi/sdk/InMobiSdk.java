package com.inmobi.sdk;

import android.app.Activity;
import android.location.Location;

/**
 * Stand-in for the InMobi SDK's entry point (not served): keeps the account and the targeting the
 * mediation adapters set.
 */
public final class InMobiSdk {

    public enum LogLevel { NONE, ERROR, DEBUG }

    public enum Gender { FEMALE, MALE }

    private static String accountId;
    private static LogLevel logLevel = LogLevel.NONE;
    private static Location location;
    private static Gender gender;
    private static int age;
    private static String language;
    private static String interests;

    private InMobiSdk() {
    }

    public static void init(Activity activity, String account) {
        accountId = account;
    }

    /** The account given to init, or null before it. */
    public static String getAccountId() {
        return accountId;
    }

    public static String getVersion() {
        // This returns fixed text here, where the InMobi SDK returns its own version string.
        return "stand-in";
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setLocation(Location where) {
        location = where;
    }

    public static void setGender(Gender value) {
        gender = value;
    }

    public static void setAge(int value) {
        age = value;
    }

    public static void setLanguage(String value) {
        language = value;
    }

    public static void setInterests(String value) {
        interests = value;
    }
}
