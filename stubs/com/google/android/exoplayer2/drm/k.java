package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's unsupported-DRM error, under the name the code uses (the library is
 * not served). {@link #a} is the reason: 1 when the device lacks the DRM scheme.
 */
public final class k extends Exception {

    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int a;

    public k(int reason) {
        super("Unsupported DRM, reason " + reason);
        this.a = reason;
    }
}
