package com.google.android.exoplayer2.e.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.e.h;

/**
 * Stand-in for ExoPlayer 2's DASH media source, under the name the code uses (the library is not
 * served). It keeps what it was given; its duration is unknown.
 */
public final class c_2 implements h {

    public final Uri uri;
    public final com.google.android.exoplayer2.h.f.a_2 manifestDataSourceFactory;
    public final g.a_2 chunkSourceFactory;

    public c_2(Uri uri, com.google.android.exoplayer2.h.f.a_2 manifestDataSourceFactory,
               g.a_2 chunkSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
    }

    @Override
    public long a() {
        return -1;
    }
}
