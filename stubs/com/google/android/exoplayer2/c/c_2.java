package com.google.android.exoplayer2.c;

/**
 * Stand-in for ExoPlayer 2's default extractors factory, under the name the code uses (the library
 * is not served).
 */
public final class c_2 {
}
