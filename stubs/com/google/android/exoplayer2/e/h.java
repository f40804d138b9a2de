package com.google.android.exoplayer2.e;

/**
 * Stand-in for ExoPlayer 2's media source, under the name the code uses (the library is not
 * served).
 */
public interface h {

    /** The media's duration in milliseconds, or -1 while unknown. */
    long a();
}
