// Stand-in for ExoPlayer 1's ExoPlaybackException (not served): wraps the cause of a playback failure.
package com.google.android.a;

public class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause);
    }
}
