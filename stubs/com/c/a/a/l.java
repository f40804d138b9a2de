package com.c.a.a;

/**
 * Stand-in for the analytics kit's custom event, named by the caller (not served).
 */
public class l extends AnswersEvent {
    public l(String name) {
        super(name);
    }
}
