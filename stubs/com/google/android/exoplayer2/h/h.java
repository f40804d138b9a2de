package com.google.android.exoplayer2.h;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2's data source input stream, under the name the code uses (the
 * library is not served): opens the data source on the first read and reads it to its end.
 */
public final class h extends InputStream {

    private final q dataSource;
    private final i dataSpec;
    private boolean opened;
    private boolean closed;

    public h(q dataSource, i dataSpec) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!opened) {
            dataSource.open(dataSpec);
            opened = true;
        }
        return dataSource.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            dataSource.close();
            closed = true;
        }
    }
}
