package com.c.a.a;

/**
 * Stand-in for the analytics kit's sign-up event (not served).
 */
public class ae extends AnswersEvent {
    public ae() {
        super("Sign Up");
    }
}
