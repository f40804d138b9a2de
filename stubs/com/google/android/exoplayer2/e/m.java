package com.google.android.exoplayer2.e;

/**
 * Stand-in for ExoPlayer 2's array of track groups, under the names the code uses (the library is
 * not served): {@link #b} the number of groups, {@link #c} the groups.
 */
public final class m {

    public final int b;
    public final l[] c;

    public m(l... groups) {
        this.c = groups;
        this.b = groups.length;
    }
}
