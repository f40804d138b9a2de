package com.google.android.exoplayer2.drm;

import android.os.Looper;

/**
 * Stand-in for ExoPlayer 2's DRM session manager interface (the library is not served).
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {

    DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData);

    void releaseSession(DrmSession<T> drmSession);
}
