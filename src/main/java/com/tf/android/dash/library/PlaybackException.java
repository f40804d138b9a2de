/*
 * Wraps any failure as a checked exception that takes the cause's message, or null when there is
 * no cause.
 */
package com.tf.android.dash.library;

public final class PlaybackException extends Exception {
    public PlaybackException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
