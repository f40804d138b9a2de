// Stand-in for the Google API client's argument checks (not served).
package com.google.b.a.d.a.a.a.a;

public final class d_2 {

    private d_2() {
    }

    /** Throws IllegalArgumentException when the condition is false. */
    public static void a(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
