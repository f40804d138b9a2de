package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's media crypto interface (the library is not served).
 */
public interface ExoMediaCrypto {

    boolean requiresSecureDecoderComponent(String mimeType);
}
