package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's playback failure, under the name the code uses (the library is not
 * served).
 */
public final class d_2 extends Exception {

    public d_2(Throwable cause) {
        super(cause);
    }
}
