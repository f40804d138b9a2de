package com.c.a.a;

/**
 * Stand-in for the analytics kit's content view event (not served).
 */
public class k extends AnswersEvent {
    public k() {
        super("Content View");
    }
}
