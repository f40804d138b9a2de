package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer 2's default track selector, under the name the code uses (the library is
 * not served).
 */
public final class c_2 extends e {

    public final g.a_2 adaptiveFactory;

    public c_2(g.a_2 adaptiveFactory) {
        this.adaptiveFactory = adaptiveFactory;
    }
}
