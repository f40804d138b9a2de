package com.google.android.exoplayer2.c.d;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stand-in for ExoPlayer 2's PSSH atom helper, under the name the code uses (the library is not
 * served): the scheme-specific data of a 'pssh' box.
 */
public final class h {

    private static final int TYPE_PSSH = 0x70737368;

    private h() {
    }

    /** The data inside a pssh box for the given scheme, or null when the box is another's or malformed. */
    public static byte[] a(byte[] atom, UUID uuid) {
        try {
            ByteBuffer box = ByteBuffer.wrap(atom);
            int size = box.getInt();
            if (size != atom.length || box.getInt() != TYPE_PSSH) {
                return null;
            }
            int version = box.getInt() >>> 24;
            UUID system = new UUID(box.getLong(), box.getLong());
            if (version == 1) {
                box.position(box.position() + 16 * box.getInt());
            }
            int dataSize = box.getInt();
            if (!system.equals(uuid) || dataSize != box.remaining()) {
                return null;
            }
            byte[] data = new byte[dataSize];
            box.get(data);
            return data;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
