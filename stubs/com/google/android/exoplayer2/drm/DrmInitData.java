package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's DRM init data (the library is not served): the scheme data of a
 * stream, one per DRM scheme.
 */
public final class DrmInitData {

    private final SchemeData[] schemeDatas;

    public DrmInitData(SchemeData... schemeDatas) {
        this.schemeDatas = schemeDatas.clone();
    }

    /** The scheme data for a DRM scheme, or null when the stream has none for it. */
    public SchemeData get(UUID uuid) {
        for (SchemeData data : schemeDatas) {
            if (data.uuid.equals(uuid)) {
                return data;
            }
        }
        return null;
    }

    public static final class SchemeData {
        private final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }
    }
}
