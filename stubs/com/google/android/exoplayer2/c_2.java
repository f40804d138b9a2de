package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's default load control, under the name the code uses (the library is
 * not served). The stand-in player loads nothing, so there is nothing to control.
 */
public final class c_2 {
}
