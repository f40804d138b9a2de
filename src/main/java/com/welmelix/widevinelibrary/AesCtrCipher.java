/*
 * Encrypts and decrypts byte arrays with AES in counter mode, using a single 32-byte value whose
 * first 16 bytes are the AES-128 key and whose last 16 bytes are the initial counter block.
 * generateRandomKey makes such a value, and the same value must be passed to both encrypt and
 * decrypt. CTR uses no padding, so the output is always as long as the input. Provider exceptions
 * other than a bad IV are rethrown as IllegalArgumentException.
 */
package com.welmelix.widevinelibrary;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesCtrCipher {
	/**
	 * Combined length that encrypt and decrypt split: 16 key bytes followed by 16 IV bytes.
	 */
	public static int KEY_SIZE = 32;
	
	public AesCtrCipher() {
		
	}
	
	public byte[] generateRandomKey() throws NoSuchAlgorithmException{
		// SHA1PRNG is requested by name, so this throws NoSuchAlgorithmException on a platform
		// whose providers lack it.
		SecureRandom r = SecureRandom.getInstance("SHA1PRNG");
		byte[] rnd = new byte[32];
		r.nextBytes(rnd);
		return rnd;
	}
	
	public byte[] encrypt(byte[] data, byte[] key) throws InvalidAlgorithmParameterException{
		// iv
		byte[] iv = new byte[16];
		// A key shorter than 32 bytes makes arraycopy throw IndexOutOfBoundsException before any
		// cipher work; bytes beyond the 32nd are ignored.
		byte[] k = new byte[16];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 16, iv, 0, 16);
		
		try {
			Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
			SecretKey sk = new SecretKeySpec(k, "AES");  
			c.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(iv));
			
			// CTR XORs a keystream over the data, so an empty input gives an empty output and no
			// padding error can occur.
			return c.doFinal(data, 0, data.length);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Encryption algorithm error - AES/ECB/NoPadding");
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("Padding algorithm error - AES/ECB/NoPadding");
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException("Key error");
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("Block size error");
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("Bad padding error");
		}
	}
	
	/**
	 * The IV comes from the key value and is not carried in the ciphertext, so decryption only
	 * round-trips when given the same 32 bytes that encrypt received.
	 */
	public byte[] decrypt(byte[] data, byte[] key) throws IOException, InvalidAlgorithmParameterException{
		// iv
		byte[] iv = new byte[16];
		byte[] k = new byte[16];
		System.arraycopy(key, 0, k, 0, 16);
		System.arraycopy(key, 16, iv, 0, 16);

		try {
			Cipher c = Cipher.getInstance("AES/CTR/NOPADDING");
			SecretKey sk = new SecretKeySpec(k, "AES");  
			c.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(iv));
			
			return c.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Encryption algorithm error - AES/ECB/NoPadding");
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("Padding algorithm error - AES/ECB/NoPadding");
		} catch (InvalidKeyException e) {
			throw new IllegalArgumentException("Key error");
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("Block size error");
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("Bad padding error");
		}
	}
}
