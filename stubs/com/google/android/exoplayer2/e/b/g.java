package com.google.android.exoplayer2.e.b;

/**
 * Stand-in for ExoPlayer 2's default DASH chunk source, under the names the code uses (the library
 * is not served).
 */
public final class g {

    private g() {
    }

    /** Makes chunk sources that read through the given data sources. */
    public static final class a_2 {
        public final com.google.android.exoplayer2.h.f.a_2 dataSourceFactory;

        public a_2(com.google.android.exoplayer2.h.f.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
