// Stand-in for ExoPlayer 1's extractor source (not served): only its unknown-format failure.
package com.google.android.a.e;

import java.io.IOException;

public class h {

    /** No extractor recognised the stream's format. */
    public static class e extends IOException {
        public e(String message) {
            super(message);
        }
    }
}
