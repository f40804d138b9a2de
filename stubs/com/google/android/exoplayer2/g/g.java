package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer 2's track selection, under the names the code uses (the library is not
 * served).
 */
public interface g {

    /** Makes track selections. */
    interface a_2 {
    }
}
