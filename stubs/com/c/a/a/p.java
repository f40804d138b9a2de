package com.c.a.a;

/**
 * Stand-in for the analytics kit's invite event (not served).
 */
public class p extends AnswersEvent {
    public p() {
        super("Invite");
    }
}
