/*
 * encryptArray and decryptArray are inverses that share one layout: 16 salt bytes, then 12 IV
 * bytes, then the GCM ciphertext with its 16-byte tag appended. Each encryption draws a fresh salt
 * and IV, so encrypting the same data twice gives different output. Decryption rebuilds the key
 * from the stored salt and reads the IV in place.
 */
package com.pelvenor.skb.provider;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption of exported keys in the key store: PBKDF2 (HMAC-SHA256) derives an AES key
 * from the password and a random salt, and AES-GCM encrypts; the output is salt, IV, ciphertext.
 */
final class SkbKeyStoreCipher {

    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 12;
    private static final int ITERATIONS = 10000;

    private SkbKeyStoreCipher() {
    }

    static byte[] encryptArray(byte[] data, char[] password) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_SIZE];
        byte[] iv = new byte[IV_SIZE];
        random.nextBytes(salt);
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128-bit tag is appended by doFinal, so 100 bytes of data give 116 encrypted bytes
        // and a 16 + 12 + 116 = 144-byte result.
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(data);
        return ByteBuffer.allocate(SALT_SIZE + IV_SIZE + encrypted.length).put(salt).put(iv).put(encrypted).array();
    }

    static byte[] decryptArray(byte[] data, char[] password) throws Exception {
        byte[] salt = Arrays.copyOf(data, SALT_SIZE);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(128, data, SALT_SIZE, IV_SIZE));
        // A wrong password or altered bytes fail the tag check, and doFinal then throws
        // AEADBadTagException instead of returning data.
        return cipher.doFinal(data, SALT_SIZE + IV_SIZE, data.length - SALT_SIZE - IV_SIZE);
    }

    private static SecretKeySpec deriveKey(char[] password, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 10000 PBKDF2 iterations produce a 256-bit AES key; the same password and salt always
        // give the same key, which is what lets decryptArray rebuild it.
        byte[] key = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}
