// Stand-in for ExoPlayer 1's TimeRange (not served): the seekable window, in milliseconds.
package com.google.android.a;

public final class z {
    private final long start;
    private final long end;

    public z(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /** Writes the start and end into out[0] and out[1]. */
    public void a(long[] out) {
        out[0] = start;
        out[1] = end;
    }
}
