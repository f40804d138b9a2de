package com.google.android.exoplayer2.h;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2's HTTP data source, under the name the code uses (the library is not
 * served). {@link #a(String, String)} sets a request header.
 */
public interface q {

    void a(String name, String value);

    /** Sends the request; returns the body length, or -1 when unknown. */
    long open(i dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    /** Makes data sources. */
    interface b_2 extends f.a_2 {
        q b();
    }
}
