package com.google.android.exoplayer2.drm;

import java.util.Map;

/**
 * Stand-in for ExoPlayer 2's DRM session interface (the library is not served).
 */
public interface DrmSession<T extends ExoMediaCrypto> {

    int STATE_ERROR = 0;
    int STATE_CLOSED = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    int getState();

    T getMediaCrypto();

    boolean requiresSecureDecoderComponent(String mimeType);

    DrmSessionException getError();

    Map<String, String> queryKeyStatus();

    /** Wraps the error that moved a session to its error state. */
    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
