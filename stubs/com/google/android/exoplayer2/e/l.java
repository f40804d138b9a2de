package com.google.android.exoplayer2.e;

import com.google.android.exoplayer2.Format;

/**
 * Stand-in for ExoPlayer 2's track group, under the names the code uses (the library is not
 * served): {@link #a} the number of tracks, {@link #b} their formats.
 */
public final class l {

    public final int a;
    public final Format[] b;

    public l(Format... formats) {
        this.b = formats;
        this.a = formats.length;
    }
}
