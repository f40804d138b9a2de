package com.google.android.exoplayer2.e;

import android.net.Uri;
import android.os.Handler;

/**
 * Stand-in for ExoPlayer 2's source of a single media file, under the name the code uses (the
 * library is not served). It keeps what it was given; its duration is unknown.
 */
public final class f implements h {

    public final Uri uri;
    public final com.google.android.exoplayer2.h.f.a_2 dataSourceFactory;

    public f(Uri uri, com.google.android.exoplayer2.h.f.a_2 dataSourceFactory,
             com.google.android.exoplayer2.c.c_2 extractorsFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long a() {
        return -1;
    }
}
