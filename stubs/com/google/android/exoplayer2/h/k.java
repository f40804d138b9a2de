package com.google.android.exoplayer2.h;

/**
 * Stand-in for ExoPlayer 2's default bandwidth meter, under the name the code uses (the library is
 * not served). The stand-in player transfers nothing, so there is nothing to measure.
 */
public final class k {
}
