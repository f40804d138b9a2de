// Stand-in for ExoPlayer 1's media codec renderer (not served): only its decoder start failure.
package com.google.android.a;

public class p {

    /** The decoder could not start; c names the decoder, null when none was found. */
    public static class a_2 extends Exception {
        public final String c;

        public a_2(String message, String decoderName) {
            super(message);
            this.c = decoderName;
        }
    }
}
