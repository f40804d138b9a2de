/*
 * Provides the matching reader and writer for key store entries. Strings go through writeUTF and
 * readUTF, and byte arrays go as a four-byte big-endian length followed by the bytes. Nothing tags
 * a field's type, so reads must call the matching methods in the same order as the writes.
 */
package com.pelvenor.skb.provider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams of the key store's entry format: strings as UTF, byte arrays as a length and the bytes.
 */
final class Helpers {

    private Helpers() {
    }

    static final class SkbInputStream extends DataInputStream {
        SkbInputStream(InputStream in) {
            super(in);
        }

        String readString() throws IOException {
            return readUTF();
        }

        byte[] readBytes() throws IOException {
            int length = readInt();
            // A negative length can only come from corrupt data, and it is refused before the
            // array is allocated.
            if (length < 0) {
                throw new IOException("Invalid length: " + length);
            }
            byte[] bytes = new byte[length];
            readFully(bytes);
            return bytes;
        }
    }

    static final class SkbOutputStream extends DataOutputStream {
        SkbOutputStream(OutputStream out) {
            super(out);
        }

        void writeString(String value) throws IOException {
            writeUTF(value);
        }

        /**
         * Overloads, rather than overrides, DataOutputStream.writeBytes(String), so the call's
         * argument type decides which format is written.
         */
        void writeBytes(byte[] bytes) throws IOException {
            writeInt(bytes.length);
            write(bytes);
        }
    }
}
