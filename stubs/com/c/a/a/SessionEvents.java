package com.c.a.a;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics kit's session event recorder (not served): keeps the events of this
 * process in order and writes each to the Android log.
 */
public class SessionEvents {
    final List<AnswersEvent> events = new ArrayList<>();

    public synchronized void a(AnswersEvent event) {
        events.add(event);
        Log.d("Answers", "event: " + event);
    }

    public synchronized List<AnswersEvent> events() {
        return new ArrayList<>(events);
    }
}
