// Stand-in for Google Play services' task factory (not served): finished tasks.
package com.google.android.gms.b;

public final class h {

    private h() {
    }

    public static <T> e<T> a(T result) {
        return new e<T>(result, null);
    }

    public static <T> e<T> a(Exception exception) {
        return new e<T>(null, exception);
    }
}
