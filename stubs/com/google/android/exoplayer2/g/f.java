package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer 2's random track selection, under the names the code uses (the library is
 * not served).
 */
public final class f {

    private f() {
    }

    /** Makes selections that pick a random track. */
    public static final class a_2 implements g.a_2 {
    }
}
