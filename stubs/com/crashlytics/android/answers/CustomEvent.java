package com.crashlytics.android.answers;

/**
 * Stand-in for the analytics kit's custom event under its plain name (not served): the same event
 * as {@link com.c.a.a.l}.
 */
public class CustomEvent extends com.c.a.a.l {
    public CustomEvent(String name) {
        super(name);
    }
}
