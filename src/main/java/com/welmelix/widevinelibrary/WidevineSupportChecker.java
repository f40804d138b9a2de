/*
 * Asks the platform's MediaDrm, at each call, whether the crypto scheme with ExoPlayer's
 * C.WIDEVINE_UUID is supported on the device.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.media.MediaDrm;

import com.google.android.exoplayer2.C;

/**
 * Tells whether the device's media DRM offers the Widevine scheme.
 */
class WidevineSupportChecker {

    WidevineSupportChecker(Context context) {
    }

    boolean isWidevineSupported() {
        return MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID);
    }
}
