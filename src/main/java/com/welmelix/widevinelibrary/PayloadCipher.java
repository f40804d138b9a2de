/*
 * Turns text into hex written with a digit alphabet given at construction, and back, with
 * AesCtrCipher doing the encryption under a key also fixed then. encrypt converts the text to
 * UTF-8, encrypts it and writes two digits per byte, high nibble first. decrypt maps each digit
 * pair back to a byte, decrypts the bytes and decodes them as UTF-8. Both directions use the same
 * alphabet, so text decrypts only if it was written with that alphabet.
 */
package com.welmelix.widevinelibrary;

import java.nio.charset.Charset;

/**
 * Encrypts the custom-data payload: AES-CTR (AesCtrCipher) under the 32-byte key given to init,
 * written as text in the given hex digits.
 */
class PayloadCipher {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] key;
    private final String hexDigits;

    PayloadCipher(String encryptionKey, String hexDigits) throws WelmelixEncrypterException {
        // The length check counts UTF-8 bytes, not characters, so a key with non-ASCII characters
        // reaches the size with fewer characters.
        this.key = encryptionKey == null ? null : encryptionKey.getBytes(UTF_8);
        if (key == null || key.length != AesCtrCipher.KEY_SIZE) {
            throw new WelmelixEncrypterException("The encryption key must be " + AesCtrCipher.KEY_SIZE + " bytes");
        }
        this.hexDigits = hexDigits;
    }

    String encrypt(String plain) throws WelmelixEncrypterException {
        try {
            byte[] encrypted = new AesCtrCipher().encrypt(plain.getBytes(UTF_8), key);
            StringBuilder hex = new StringBuilder(encrypted.length * 2);
            for (byte b : encrypted) {
                // The mask makes negative bytes index correctly. For -1 (0xFF), b >> 4 is -1 and &
                // 0x0f gives 15, so both digits are hexDigits.charAt(15). The alphabet must
                // therefore hold at least 16 characters.
                hex.append(hexDigits.charAt((b >> 4) & 0x0f)).append(hexDigits.charAt(b & 0x0f));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure of the cipher, checked or unchecked, is wrapped in the library's
            // encrypter exception.
            throw new WelmelixEncrypterException(e);
        }
    }

    String decrypt(String hex) throws WelmelixEncrypterException {
        // Each byte takes two digits, so an odd length cannot be decoded.
        if (hex.length() % 2 != 0) {
            throw new WelmelixEncrypterException("Odd length of encrypted text");
        }
        byte[] encrypted = new byte[hex.length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            int high = hexDigits.indexOf(hex.charAt(2 * i));
            int low = hexDigits.indexOf(hex.charAt(2 * i + 1));
            if (high < 0 || low < 0) {
                throw new WelmelixEncrypterException("Not a hex digit at " + (2 * i));
            }
            // indexOf finds the first position of a character, so a pair round-trips only when
            // each character appears once in the alphabet.
            encrypted[i] = (byte) ((high << 4) | low);
        }
        try {
            return new String(new AesCtrCipher().decrypt(encrypted, key), UTF_8);
        } catch (Exception e) {
            throw new WelmelixEncrypterException(e);
        }
    }
}
