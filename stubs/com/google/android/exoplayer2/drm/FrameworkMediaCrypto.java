package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer 2's framework media crypto (the library is not served): the crypto
 * object of one session of the stand-in DRM device {@link g}.
 */
public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private final byte[] sessionId;

    FrameworkMediaCrypto(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    /** The stand-in device has no secure decoders, so no stream needs one. */
    @Override
    public boolean requiresSecureDecoderComponent(String mimeType) {
        return false;
    }

    byte[] getSessionId() {
        return sessionId;
    }
}
