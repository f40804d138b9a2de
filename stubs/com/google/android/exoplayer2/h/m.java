package com.google.android.exoplayer2.h;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2's default data source factory, under the name the code uses (the
 * library is not served): local files and the network, the latter through the given factory.
 */
public final class m implements f.a_2 {

    public final Context context;
    public final f.a_2 baseFactory;

    /**
     * The listener is dropped here, unlike ExoPlayer, which keeps it.
     */
    public m(Context context, Object listener, f.a_2 baseFactory) {
        this.context = context;
        this.baseFactory = baseFactory;
    }
}
