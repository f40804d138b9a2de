package com.google.android.exoplayer2;

import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's constants class (the library is not served): the DRM scheme UUIDs
 * the code names.
 */
public final class C {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    private C() {
    }

    /** A time that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
