package com.longtailvideo.jwplayer.drm;

import android.annotation.TargetApi;

/**
 * Supplies the raw request data needed for DRM playback.
 */
@TargetApi(18)
public interface DrmProvider {

    /**
     * @return raw bytes for use in a provisioning request
     * @throws Exception on failure
     */
    byte[] getProvisionRequestData() throws Exception;

    /**
     * @return raw bytes for the licensing request
     * @throws Exception on failure
     */
    byte[] getKeyRequestData() throws Exception;

}
