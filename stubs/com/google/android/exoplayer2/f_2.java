package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Stand-in for ExoPlayer 2's player factory, under the name the code uses (the library is not
 * served).
 */
public final class f_2 {

    private f_2() {
    }

    public static q a(Context context, com.google.android.exoplayer2.g.e trackSelector, c_2 loadControl,
                      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        return new q(trackSelector, drmSessionManager);
    }
}
