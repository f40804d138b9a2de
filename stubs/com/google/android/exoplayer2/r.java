package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's timeline, under the name the code uses (the library is not served):
 * what is known of the media's windows. The stand-in player knows none.
 */
public class r {
}
