package io.a.a.a;

/**
 * Stand-in for the crash-reporting framework's initialization callback (not served); {@link #d} is
 * the one that does nothing.
 */
public class f {
    public static final f d = new f();

    public void onSuccess(c_2 fabric) {
    }
}
