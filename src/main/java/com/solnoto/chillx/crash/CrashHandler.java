/*
 * Chains onto the default uncaught exception handler that existed when it was built. The thread
 * name goes to a_2.a first, then the throwable, then the earlier handler is called. previous is
 * captured in the constructor, so the object must be built before it is installed.
 */
package com.solnoto.chillx.crash;

import com.solnoto.chillx.app.ChillX;

/**
 * Reports an uncaught exception to the crash reporter, then hands it to the handler that was
 * installed before, which ends the process as usual.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final ChillX app;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(ChillX app) {
        this.app = app;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        com.c.a.a_2.a("THREAD=" + thread.getName());
        com.c.a.a_2.a(throwable);
        // With no earlier handler, nothing else is called.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
