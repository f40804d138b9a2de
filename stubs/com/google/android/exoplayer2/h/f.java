package com.google.android.exoplayer2.h;

/**
 * Stand-in for ExoPlayer 2's data source, under the names the code uses (the library is not
 * served).
 */
public interface f {

    /** Makes data sources. */
    interface a_2 {
    }
}
