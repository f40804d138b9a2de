/*
 * Converts between byte arrays and standard Base64 text with '=' padding; encode and decode are
 * independent static methods that share only the alphabet constant, and the private constructor
 * keeps the class from being instantiated.
 */
package com.welmelix.widevinelibrary;

/**
 * Base64 encoder and decoder using the standard alphabet.
 */
class Base64Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final char PAD_CHAR = '=';

    private Base64Codec() {
    }

    /**
     * Encodes a byte array into a Base64 string.
     */
    public static String encode(byte[] src) {
        if(src==null || src.length==0) return "";

        // Each full or partial group of three bytes yields four characters, e.g. 5 bytes give 4 +
        // 4 = 8.
        int encodedLen = (src.length / 3) * 4 + (src.length % 3 > 0 ? 4 : 0);
        char[] encoded = new char[encodedLen];
        int[] tmp = new int[3];
        int charIdx = 0, idx = 0;

        for(int i=0; i<src.length; i++) {
            // Masking turns a negative byte into 0 to 255, so the unsigned shifts below see
            // exactly 8 bits.
            tmp[idx++] = src[i] & 0xff;
            if (idx == 3 || i == src.length - 1) {
                encoded[charIdx++] = ALPHABET.charAt((tmp[0] >>> 2));
                encoded[charIdx++] = ALPHABET.charAt(((tmp[0] & 3) << 4) | (tmp[1] >>> 4));
                // idx is how many real bytes the final group holds: one byte gives two '='
                // characters and two bytes give one. For example, the single byte 0x4d encodes as
                // TQ==.
                encoded[charIdx++] = idx > 1 ? ALPHABET.charAt(((tmp[1] & 0xf) << 2) | (tmp[2] >>> 6)) : PAD_CHAR;
                encoded[charIdx++] = idx > 2 ? ALPHABET.charAt((tmp[2] & 0x3f)) : PAD_CHAR;

                // Zeroing keeps the missing bytes of a short final group from carrying over bits
                // from the previous group.
                idx = 0;
                for(int j=0; j<3; j++)
                    tmp[j] = 0;
            }
        }

        return new String(encoded);
    }

    /**
     * Decodes a Base64 string into a byte array.
     */
    public static byte[] decode(String encoded) throws Exception{
        if(encoded==null || encoded.length()==0) return new byte[0];

        if(encoded.length()%4!=0)
            throw new Exception("The length of a Base64 string must be a multiple of 4.");

        for(int i=0; i<encoded.length(); i++) {
            char c = encoded.charAt(i);
            // '=' is accepted only as the last character or as the last two; anywhere else it
            // fails the alphabet check below.
            if(i==encoded.length()-1 && c==PAD_CHAR) break;
            if(i==encoded.length()-2 && c==PAD_CHAR && encoded.charAt(i+1)==PAD_CHAR) break;
            if(ALPHABET.indexOf(c)==-1)
                throw new Exception("An invalid character is found in the Base64 string.");
        }

        // Each group gives three bytes, less one for each trailing '=', so TQ== decodes to 3 - 1 -
        // 1 = 1 byte.
        int len = encoded.length()/4*3;
        len = encoded.charAt(encoded.length()-1)==PAD_CHAR?len-1:len;
        len = encoded.charAt(encoded.length()-2)==PAD_CHAR?len-1:len;

        byte[] decoded = new byte[len];
        char[] buffer = new char[4];
        int idx = 0, charIdx = 0;

        for(int i=0; i<encoded.length(); i++) {
            buffer[idx++] = encoded.charAt(i);

            if(idx == 4) {
                decoded[charIdx] = (byte)(ALPHABET.indexOf(buffer[0]) << 2);
                decoded[charIdx++] |= ALPHABET.indexOf(buffer[1]) >>> 4;
                // A '=' can only sit in the final group, so stopping here leaves exactly the
                // number of bytes counted in len.
                if(buffer[2] == PAD_CHAR) break;

                decoded[charIdx] = (byte)((ALPHABET.indexOf(buffer[1]) & 0xf) << 4);
                decoded[charIdx++] |= ALPHABET.indexOf(buffer[2]) >>> 2;
                if(buffer[3] == PAD_CHAR) break;

                decoded[charIdx] = (byte)((ALPHABET.indexOf(buffer[2]) & 0x3) << 6);
                decoded[charIdx++] |= ALPHABET.indexOf(buffer[3]);

                idx = 0;
            }
        }
        return decoded;
    }
}
