package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer 2's fixed track selection, under the names the code uses (the library is
 * not served).
 */
public final class d_2 {

    private d_2() {
    }

    /** Makes selections of one fixed track. */
    public static final class a_2 implements g.a_2 {
    }
}
