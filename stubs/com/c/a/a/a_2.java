package com.c.a.a;

/**
 * Stand-in for the analytics kit (not served). {@link #a} records events once the crash-reporting
 * framework has started the kit; until then it is null and events that go through it directly
 * are dropped, while {@link #a(AnswersEvent)} keeps them for the session to come.
 */
public class a_2 extends io.a.a.a.i {
    private static a_2 instance;
    public SessionEvents a;
    private final SessionEvents pending = new SessionEvents();

    public a_2() {
        synchronized (a_2.class) {
            instance = this;
        }
    }

    /** The kit the app made, or a new one. */
    public static synchronized a_2 c() {
        if (instance == null) {
            new a_2();
        }
        return instance;
    }

    @Override
    protected void onInit() {
        a = new SessionEvents();
        for (AnswersEvent event : pending.events()) {
            a.a(event);
        }
    }

    public void a(AnswersEvent event) {
        if (a != null) {
            a.a(event);
        } else {
            pending.a(event);
        }
    }
}
