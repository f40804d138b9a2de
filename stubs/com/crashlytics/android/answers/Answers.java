package com.crashlytics.android.answers;

/**
 * Stand-in for the analytics kit under its plain name (not served): hands events to the one kit,
 * {@link com.c.a.a.a_2}.
 */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        com.c.a.a.a_2.c().a(event);
    }
}
