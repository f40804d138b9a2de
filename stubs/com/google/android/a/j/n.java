// Stand-in for ExoPlayer 1's HTTP data source (not served): only its failures.
package com.google.android.a.j;

import java.io.IOException;

public class n {

    /** A request to the server failed. */
    public static class a_2 extends IOException {
        public a_2(String message) {
            super(message);
        }
    }

    /** The server answered with a status code that is not a success. */
    public static class c_2 extends a_2 {
        public final int a;

        public c_2(int responseCode) {
            super("Response code: " + responseCode);
            this.a = responseCode;
        }
    }
}
