package com.google.android.exoplayer2.i;

/**
 * Stand-in for ExoPlayer 2's assertions, under the names the code uses (the library is not
 * served): {@code a} checks for null, {@code b} checks a state.
 */
public final class a_2 {

    private a_2() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
