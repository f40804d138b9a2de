package com.google.android.exoplayer2.g;

/**
 * Stand-in for ExoPlayer 2's adaptive track selection, under the names the code uses (the library
 * is not served).
 */
public final class a_2 {

    private a_2() {
    }

    /** Makes adaptive selections that follow the bandwidth meter. */
    public static final class a_3 implements g.a_2 {
        public final com.google.android.exoplayer2.h.k bandwidthMeter;

        public a_3(com.google.android.exoplayer2.h.k bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
