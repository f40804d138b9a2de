package com.pelvenor.skb.provider;

import com.pelvenor.skb.Cipher;
import com.pelvenor.skb.Engine;
import com.pelvenor.skb.SecureData;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/**
 * The {@code KeyFactorySpi} implementation for SKB components.
 */
final class SkbKeyFactorySpi extends KeyFactorySpi {
	/**
	 * The PKCS8 encoded private key.
	 */
	static final String PKCS8_KEY_FORMAT = "PKCS#8";

	/**
	 * Symbolic names of the supported key factories.
	 * 
	 */
	enum Algo {
		RSA, EC
	};

	/**
	 * The supported algorithm implemented in the class.
	 */
	private final Algo algorithm;

	/**
	 * 
	 * Provides algorithm name.
	 * 
	 * @param algoName
	 *            the algorithm name
	 */
	SkbKeyFactorySpi(final String algoName) {
		// check integrity before proceeding
		SkbIntegrity.selfIntegrityChecking();

		// The name is matched case-insensitively. An unknown name throws IllegalArgumentException.
		algorithm = Algo.valueOf(algoName.toUpperCase());
	}

	/**
	 * Checks if the key spec and the factory engine algorithms coincide. Throws an {@code InvalidKeySpecException} if is not
	 * the case.
	 * 
	 * @param algoName
	 *            the key spec name
	 * @throws InvalidKeySpecException
	 *             if the key spec and the factory engine names are different
	 */
	final void checkKeySpecAlgorithm(final String algoName) throws InvalidKeySpecException {
		// A null or unknown name makes valueOf throw. That exception is swallowed, so both cases
		// end in the InvalidKeySpecException below.
		try {
			if (algorithm == Algo.valueOf(algoName.toUpperCase())) {
				return;
			}
		} catch (final Exception e) {
			// no need for separate handling here
		}

		throw new InvalidKeySpecException("Unsupported key algorithm: " + algoName);
	}

	/**
	 * Inherited from {@code KeyFactorySpi}.
	 */
	@Override
	protected final PublicKey engineGeneratePublic(final KeySpec keySpec) throws InvalidKeySpecException {
		// Only the EC factory builds public keys, and only by returning the key held in an
		// SkbEcPublicKeySpec.
		if (algorithm == Algo.EC && keySpec instanceof SkbEcPublicKeySpec) {
			// check algorithm match
			checkKeySpecAlgorithm(((SkbEcPublicKeySpec) keySpec).getAlgorithm());

			return ((SkbEcPublicKeySpec) keySpec).getPublicKey();
		} else {
			throw new InvalidKeySpecException("Unsupported key specification format: " + keySpec.getClass());
		}
	}

	/**
	 * Inherited from {@code KeyFactorySpi}.
	 */
	@Override
	protected final PrivateKey engineGeneratePrivate(final KeySpec keySpec) throws InvalidKeySpecException {
		try {
			// an exported (wrapped) private SKB key
			if (keySpec instanceof SkbExportedKeySpec) {
				// check algorithm match
				checkKeySpecAlgorithm(((SkbExportedKeySpec) keySpec).getAlgorithm());

				return new SkbPrivateKey(((SkbExportedKeySpec) keySpec).getAlgorithm(), ((SkbExportedKeySpec) keySpec).getEncoded());

			} else if (algorithm == Algo.RSA && keySpec instanceof PKCS8EncodedKeySpec) {
				// The PKCS#8 bytes are imported with the NULL cipher algorithm and no unwrapping
				// key or parameters.
				final SecureData skbKeyData =
						Engine.createDataFromWrapped(((PKCS8EncodedKeySpec) keySpec).getEncoded(),
								SecureData.DataType.SKB_DATA_TYPE_RSA_PRIVATE_KEY, SecureData.DataFormat.SKB_DATA_FORMAT_PKCS8,
								Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NULL, null, null);

				return new SkbPrivateKey(algorithm.toString(), skbKeyData);
			} else if (algorithm == Algo.EC && keySpec instanceof ECPrivateKeySpec) {
				// private key (S BigInt)
				final ECPrivateKeySpec ecSpec = (ECPrivateKeySpec) keySpec;
				// toByteArray may add a leading 0x00 sign byte, so S can be one byte longer than
				// the field.
				final byte[] wrappedKey = encodeEcPrivateKey(ecSpec.getS().toByteArray(), ecSpec.getParams());

				final SecureData skbKeyData =
						Engine.createDataFromWrapped(wrappedKey, SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY,
								SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY, Cipher.CipherAlgorithm.SKB_CIPHER_ALGORITHM_NULL,
								null, null);

				return new SkbPrivateKey(algorithm.toString(), skbKeyData);
			}
		} catch (final Exception e) {
			throw new InvalidKeySpecException("Failed to import key", e);
		}

		throw new InvalidKeySpecException("Unsupported key spec class: " + keySpec.getClass());
	}

	/**
	 * Encodes an EC private key as a 4-byte big-endian field size followed by the private value, right-aligned and
	 * zero-padded to the byte length of the field.
	 * 
	 * @param eccBigInt
	 *            the private value as a big-endian byte array
	 * @param params
	 *            the EC domain parameters
	 * @return EC private key encoded as expected by the SKB engine
	 */
	private static byte[] encodeEcPrivateKey(final byte[] eccBigInt, final ECParameterSpec params) {
		// The field size is in bits.
		final BigInteger fieldSize = BigInteger.valueOf(params.getCurve().getField().getFieldSize());

		// need to pad key to byte count
		final byte[] encodedEcPrivateKey = new byte[((fieldSize.intValue() + 7) / 8) + 4];

		// fill with zeroes if needed
		Arrays.fill(encodedEcPrivateKey, (byte) 0x0);

		// right-align the private value
		System.arraycopy(eccBigInt, 0, encodedEcPrivateKey, encodedEcPrivateKey.length - eccBigInt.length, eccBigInt.length);

		// the bit size of each of the domain parameters
		final byte[] intByteLen = fieldSize.toByteArray();

		// right-align the field size within the leading 4 bytes
		System.arraycopy(intByteLen, 0, encodedEcPrivateKey, 4 - intByteLen.length, intByteLen.length);

		return encodedEcPrivateKey;
	}

	/**
	 * Inherited from {@code KeyFactorySpi}.
	 */
	@Override
	protected final <T extends KeySpec> T engineGetKeySpec(final Key key, final Class<T> keySpec) throws InvalidKeySpecException {
		// The only conversion supported is exporting an SkbPrivateKey into an SkbExportedKeySpec.
		if (SkbExportedKeySpec.class.equals(keySpec) && key instanceof SkbPrivateKey) {
			try {
				return keySpec.cast(new SkbExportedKeySpec(key.getAlgorithm(), ((SkbPrivateKey) key).exportKey()));
			} catch (final Exception e) {
				throw new InvalidKeySpecException("Failed to export key", e);
			}
		}

		throw new InvalidKeySpecException("Cannot convert key " + key.getClass() + " to key spec " + keySpec);
	}

	/**
	 * Inherited from {@code KeyFactorySpi}.
	 */
	@Override
	protected final Key engineTranslateKey(Key key) throws InvalidKeyException {
		// bail out
		if (key == null || key instanceof SkbPrivateKey) {
			return key;
		}

		if (!(key instanceof PrivateKey)) {
			throw new InvalidKeyException("Unsupported key class: " + key.getClass());
		}

		// check keys' format
		if (!SkbKeyFactorySpi.PKCS8_KEY_FORMAT.equalsIgnoreCase(key.getFormat())) {
			throw new InvalidKeyException("Unsupported key format: " + key.getFormat());
		}

		// use the standard key spec
		try {
			key = engineGeneratePrivate(new PKCS8EncodedKeySpec(key.getEncoded()));
		} catch (final InvalidKeySpecException e) {
			throw new InvalidKeyException("Failed to translate key", e);
		}

		return key;
	}

}
