/*
 * Makes and checks RSA-PSS signatures with SHA-1 as both the message hash and the MGF1 hash. sign
 * hashes the message and encodes it with encodePss, raises the result to the private exponent and
 * left-pads it with zeros to the modulus byte length. verify raises the signature to the public
 * exponent, rebuilds a block of that same length and passes it to verifyPss. Keys and the salt
 * length are mutable fields set through setters before sign or verify, and both paths may rewrite
 * saltLength. Failures are logged through Utils.logError and reported as null or false.
 */
package com.welmelix.widevinelibrary;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

class RsaPssSigner {
	/**
	 * Two uppercase hex digits per byte, so {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	static String toHex(byte[] bytes) {
		String hex = "";
		for (int i = 0; i < bytes.length; i++)
			hex += String.format("%02X", bytes[i]);
		return hex;
	}

	RSAPublicKey publicKey = null;
	RSAPrivateKey privateKey = null;
	/**
	 * 20 is the SHA-1 digest length. The value -1 is treated as 20, -2 means the signer fills all
	 * remaining room with salt, and values below -2 are rejected.
	 */
	int saltLength = 20;

	public RsaPssSigner() {
	}

	/**
	 * Generates a fresh 1024-bit key pair, signs 20 random bytes, verifies them with the same
	 * instance and prints the signature length and the result.
	 */
	static void runSelfTest() {
		RsaPssSigner signer = new RsaPssSigner();
		SecureRandom random = new SecureRandom();
		KeyPairGenerator generator;
		try {
			generator = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return;
		}

		generator.initialize(1024, random);
		KeyPair pair = generator.generateKeyPair();

		signer.setPublicKey((RSAPublicKey) pair.getPublic());
		signer.setPrivateKey((RSAPrivateKey) pair.getPrivate());

		byte[] message = new byte[20];
		random.nextBytes(message);

		byte[] sig = signer.sign(message);

		boolean result = signer.verify(message, sig);

		System.out.println("RSA-PSS Test result (" + String.valueOf(sig.length) + "): " + String.valueOf(result));
	}

	public void setSaltLength(int length) {
		saltLength = length;
	}

	public void setPublicKey(RSAPublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setPrivateKey(RSAPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public byte[] sign(byte[] message) {
		byte[] sig = null;

		if (privateKey == null) {
			Utils.logError("Private key is invalid");
		} else {
			int bits = privateKey.getModulus().bitLength();
			// The modulus length in whole bytes, rounded up; a 1024-bit modulus gives 128.
			int emLen = ((bits - 1) / 8) + 1;

			byte[] hash;
			try {
				hash = MessageDigest.getInstance("SHA-1").digest(message);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return sig;
			}

			byte[] em = encodePss(hash);
			if (em == null) {
				Utils.logError("Failed to encodeAddPKCS1PSSSHA1");
			} else {
				BigInteger sigInt = applyPrivateKey(new BigInteger(1, em));
				// toByteArray drops the value's leading zero bytes and may add a sign byte, so
				// leading zeros are stripped here and zeros are prepended up to emLen. For
				// example, a 127-byte value gets one leading zero.
				byte[] modSignature = sigInt.toByteArray();

				int start = 0;
				while (modSignature[start] == 0) {
					start++;
				}

				sig = new byte[emLen];
				int idx = 0;
				while (idx < emLen - (modSignature.length - start)) {
					sig[idx++] = 0; // insert the offset
				}

				System.arraycopy(modSignature, start, sig, idx, modSignature.length - start);
			}
		}

		return sig;
	}

	public boolean verify(byte[] message, byte[] signature) {
		boolean isVerified = false;

		if (publicKey == null) {
			Utils.logError("Public key is invalid");
		} else {
			int bits = publicKey.getModulus().bitLength();
			int emLen = ((bits - 1) / 8) + 1;

			byte[] dataHash;
			try {
				dataHash = MessageDigest.getInstance("SHA-1").digest(message);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return isVerified;
			}

			BigInteger sigInt = applyPublicKey(new BigInteger(1, signature));
			byte[] modSignature = sigInt.toByteArray();

			int start = 0;
			while (modSignature[start] == 0) {
				start++;
			}

			byte[] em = new byte[emLen];
			int idx = 0;
			while (idx < emLen - (modSignature.length - start)) {
				em[idx++] = 0; // insert the offset
			}

			System.arraycopy(modSignature, start, em, idx, modSignature.length - start);

			isVerified = verifyPss(dataHash, em);
		}

		return isVerified;
	}

	private byte[] encodePss(byte[] mHash) {
		byte[] m = null;

		if (privateKey == null) {
			Utils.logError("Private key is invalid");
		} else {
			MessageDigest c;
			try {
				c = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return m;
			}

			// -1 is replaced by 20 and stored back in the field, so later calls see 20; -2 is kept
			// for the sizing step below.
			if (saltLength == -1) {
				saltLength = 20;
			} else if (saltLength == -2) {
				saltLength = -2;
			} else if (saltLength < -2) {
				Utils.logError("RSA_R_SLEN_CHECK_FAILED");
				return m;
			}

			// emBits is one less than the modulus bit count, so the encoded value stays below the
			// modulus. msbits is the number of bits used in the top byte: a 1024-bit modulus gives
			// emBits 1023, emLen 128 and msbits 7.
			int emBits = privateKey.getModulus().bitLength() - 1;
			int emLen = (emBits / 8) + 1;

			m = new byte[emLen];

			int i = 0;
			int msbits = emBits & 0x7;
			int offset = 0;
			if (msbits == 0) {
				offset = 1;
				m[0] = 0x00;
				emLen--;
			}

			// PKCS1Sha1Digest
			if (saltLength == -2) {
				// With -2, the salt takes all the room left after the 20-byte hash and two fixed
				// bytes, and the field keeps that length afterwards; a 128-byte block gives 106.
				// Otherwise the block must hold 20 + saltLength + 2 bytes, which is 42 for the
				// default.
				saltLength = emLen - 20 - 2;
			} else if (emLen < 20 + saltLength + 2) {
				Utils.logError("RSA_R_DATA_TOO_LARGE_FOR_KEY_SIZE");
				return null;
			}

			byte[] salt = null;
			if (saltLength > 0) {
				SecureRandom random = new SecureRandom();
				salt = new byte[saltLength];
				random.nextBytes(salt);
			}

			// H
			i = emLen - 20 - 1;

			// H is SHA-1 over eight zero bytes, the message hash and the salt; i is the DB length,
			// emLen - 21, so 107 for a 128-byte block.
			c.update(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
			c.update(mHash);
			if (saltLength > 0)
				c.update(salt);
			byte[] h = c.digest();

			// DB
			System.arraycopy(h, 0, m, i + offset, 20);

			// MGF1
			byte[] dbMask = mgf1(i, h);
			// DB is all zeros apart from the 0x01 separator and the salt, so the MGF1 mask is
			// written directly and those bytes are XORed in afterwards, which gives the same
			// result as masking a built DB.
			System.arraycopy(dbMask, 0, m, offset, i);

			// This is the index of the 0x01 separator. For 128 bytes with a 20-byte salt, that is
			// 86; the salt fills 87..106, H fills 107..126 and the trailer goes at 127.
			int iter = emLen - saltLength - 20 - 2 + offset;
			m[iter++] ^= 0x01; // to complete (PS || 0x01)
			for (i = 0; i < saltLength; i++) {
				m[iter++] ^= salt[i]; // complete with (... || salt)
			}

			// Clears the bits above emBits so the integer stays below the modulus; msbits 7 gives
			// a mask of 0x7F.
			if (msbits != 0)
				m[0] &= 0xff >> (8 - msbits);

			// Add the trailing byte
			m[emLen - 1] = (byte) 0xBC;
		}

		return m;
	}

	private boolean verifyPss(byte[] mHash, byte[] em) {
		boolean r = false;
		byte[] m;
		int i;
		MessageDigest c;
		byte[] hInverse = new byte[20]; // Sha1 hash size

		if (publicKey == null) {
			Utils.logError("Public key is invalid");
		} else {

			try {
				c = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return r;
			}
			if (saltLength == -1) { // Same as auto
				saltLength = 20;
			} else if (saltLength == -2) {
				saltLength = -2;
			} else if (saltLength < -2) {
				Utils.logError("RSA_R_SLEN_CHECK_FAILED");
				return r;
			}

			int embits = publicKey.getModulus().bitLength() - 1;
			int emlen = (embits / 8) + 1;

			// The first byte's bits above msbits must be zero, the mirror of the masking done in
			// encodePss.
			int msbits = embits & 0x7;

			// EM
			if ((em[0] & (0xff << msbits)) != 0) {
				Utils.logError("RSA_R_FIRST_OCTET_INVALID");
			} else {

				// When emBits is a multiple of 8, the leading zero byte is dropped and the length
				// shrinks by one before the block is parsed; the block must still hold 20 +
				// saltLength + 2 bytes.
				if (msbits == 0) {
					em = Arrays.copyOfRange(em, 1, em.length);
					emlen--;
				}

				// PKCS1Sha1Digest
				if (emlen < 20 + saltLength + 2) {
					Utils.logError("RSA_R_DATA_TOO_LARGE");
				} else {

					// MGF
					if (em[emlen - 1] != (byte) 0xbc) {
						Utils.logError("RSA_R_LAST_OCTET_INVALID");
					} else {

						// DB Length
						i = emlen - 20 - 1;

						// H
						System.arraycopy(em, i, hInverse, 0, 20);

						// DB
						byte[] dbMask = mgf1(i, hInverse);

						// DB is the first i bytes and H is the 20 bytes before the 0xbc trailer;
						// XORing with MGF1(H) undoes the mask.
						m = em;
						for (int j = 0; j < i; j++) {
							dbMask[j] ^= m[j];
						}

						if (msbits != 0)
							dbMask[0] &= 0xff >> (8 - msbits);

						// First valid index of DB
						int counter = 0;
						// Skips the zero padding toward the 0x01 separator, stopping at index i -
						// 1 at most so the next read stays inside dbMask.
						while (dbMask[counter] == 0 && counter < i - 1) {
							counter++;
						}

						// After the post-increment, counter points at the first salt byte, so the
						// recovered salt length is i - counter.
						if (dbMask[counter++] != 0x1)// Should start with 0x1
						{
							Utils.logError("RSA_R_SLEN_RECOVERY_FAILED");
						} else {
							// Check saltlen if needed.
							if (saltLength >= 0 && (i - counter) != saltLength) {
								// The recovered salt length is checked only when saltLength is 0
								// or more; -2 accepts any length.
								Utils.logError("RSA_R_SLEN_CHECK_FAILED");
							} else {
								// Recomputes H from the zero prefix, the message hash and the
								// recovered salt; the signature holds only if it equals the H
								// taken from the block.
								c.update(new byte[] { 0x00, 0x00, 0x00, 0x00,
										0x00, 0x00, 0x00, 0x00 });
								c.update(mHash);
								if ((i - counter) != 0) // Salt Length > 0
								{
									c.update(dbMask, counter, i - counter);
								}

								// Compare with the original H
								byte[] h = c.digest();

								if (Arrays.equals(h, hInverse)) {
									r = true;
								} else {
									Utils.logError("RSA_R_BAD_SIGNATURE");
								}
							}
						}
					}
				}
			}
		}
		return r;
	}

	/**
	 * With a known public exponent e, the input is multiplied by r^e before the private
	 * exponentiation and then by r^-1 afterwards. Because (x·r^e)^d = x^d·r mod n, the result
	 * equals plain x^d.
	 */
	private BigInteger applyPrivateKey(BigInteger input) {
		if (privateKey == null) {
			return null;
		} else {
			BigInteger mod = privateKey.getModulus();
			BigInteger e = getBlindingExponent();
			if (e == null) {
				return input.modPow(privateKey.getPrivateExponent(), mod);
			}
			SecureRandom random = new SecureRandom();
			BigInteger r;
			// r is redrawn until it is nonzero, below the modulus and coprime with it, so
			// modInverse cannot fail.
			do {
				r = new BigInteger(mod.bitLength(), random);
			} while (r.signum() == 0 || r.compareTo(mod) >= 0 || !r.gcd(mod).equals(BigInteger.ONE));
			BigInteger blinded = input.multiply(r.modPow(e, mod)).mod(mod);
			return blinded.modPow(privateKey.getPrivateExponent(), mod).multiply(r.modInverse(mod)).mod(mod);
		}
	}

	/**
	 * Prefers the public exponent of a CRT private key. Otherwise it uses publicKey's exponent,
	 * but only when that key has the same modulus; it returns null if no positive exponent is
	 * found.
	 */
	private BigInteger getBlindingExponent() {
		BigInteger e = null;
		if (privateKey instanceof RSAPrivateCrtKey) {
			e = ((RSAPrivateCrtKey) privateKey).getPublicExponent();
		}
		if ((e == null || e.signum() <= 0) && publicKey != null
				&& publicKey.getModulus().equals(privateKey.getModulus())) {
			e = publicKey.getPublicExponent();
		}
		return (e == null || e.signum() <= 0) ? null : e;
	}

	private BigInteger applyPublicKey(BigInteger input) {
		if (publicKey == null) {
			return null;
		} else {
			BigInteger mod = publicKey.getModulus();
			return input.modPow(publicKey.getPublicExponent(), mod);
		}
	}

	/**
	 * Concatenates SHA-1(seed || 4-byte big-endian counter) for counter 0, 1, ... and truncates
	 * the result to mLen. For example, mLen 107 takes five full digests and 7 bytes of a sixth.
	 */
	private byte[] mgf1(int mLen, byte[] seed) {
		byte[] t = new byte[mLen];
		byte[] counter = new byte[4];
		int i = 0;

		int count = 0;
		while (i < mLen) {
			counter[0] = (byte) ((count >> 24) & 0xff);
			counter[1] = (byte) ((count >> 16) & 0xff);
			counter[2] = (byte) ((count >> 8) & 0xff);
			counter[3] = (byte) (count & 0xff);
			count++;

			MessageDigest mda = null;
			try {
				mda = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			}
			mda.update(seed);
			mda.update(counter);

			if (i + 20 <= mLen) // (hashSize / 8)
			{
				System.arraycopy(mda.digest(), 0, t, i, 20);
				i += 20;
			} else {
				System.arraycopy(mda.digest(), 0, t, i, mLen - i);
				i = mLen;
			}
		}
		return t;
	}
}
