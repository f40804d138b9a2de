package com.c.a.a;

/**
 * Stand-in for the analytics kit's purchase event (not served).
 */
public class s extends AnswersEvent {
    public s() {
        super("Purchase");
    }
}
