// Stand-in for Google Play services' task (not served). The stand-in's tasks are finished when
// made: a listener is called at once, and the result or the exception can be read.
package com.google.android.gms.b;

import android.app.Activity;

public final class e<T> {

    private final T result;
    private final Exception exception;

    e(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Adds a completion listener; the task is finished, so it is called now. */
    public final e<T> a(Activity activity, a_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** The result; a failure of the given type is thrown as it is, another one wrapped. */
    public final <X extends Throwable> T a(Class<X> failureType) throws X {
        if (exception != null) {
            if (failureType.isInstance(exception)) {
                throw failureType.cast(exception);
            }
            // Other failures are wrapped in IllegalStateException here, whereas Play services'
            // Task wraps them in RuntimeExecutionException.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
