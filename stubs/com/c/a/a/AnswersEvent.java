package com.c.a.a;

/**
 * Stand-in for the analytics kit's event base (not served): an event is its name.
 */
public abstract class AnswersEvent {
    final String name;

    protected AnswersEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
