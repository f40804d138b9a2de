package com.google.android.exoplayer2.d;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Stand-in for ExoPlayer 2's codec helper, under the names the code uses (the library is not
 * served): finds a decoder for a MIME type in the platform's codec list.
 */
public final class d_2 {

    private d_2() {
    }

    /** A decoder for the type (with secure playback when asked), or null when there is none. */
    public static MediaCodecInfo a(String mimeType, boolean secure) throws b_2 {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType) && (!secure || info.getCapabilitiesForType(type)
                            .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))) {
                        return info;
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new b_2(e);
        }
    }

    /** The codec list could not be read. */
    public static final class b_2 extends Exception {
        public b_2(Throwable cause) {
            super(cause);
        }
    }
}
