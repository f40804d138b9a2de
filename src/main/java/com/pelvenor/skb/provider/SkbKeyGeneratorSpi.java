package com.pelvenor.skb.provider;

import com.pelvenor.skb.Engine;
import com.pelvenor.skb.SecureData;
import com.pelvenor.skb.parameters.RawBytesParameters;

import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The {@code KeyGeneratorSpi} implementation for SKB components.
 */
final class SkbKeyGeneratorSpi extends KeyGeneratorSpi {
	/**
	 * Symbolic names of the supported key generators.
	 * 
	 */
	enum Algo {
		AES, DES, DESede, HMACSHA1, HMACSHA224, HMACSHA256, HMACSHA384, HMACSHA512, HMACMD5
	};

	/**
	 * Default key sizes for the supported algorithms.
	 */
	private static final Map<Algo, Integer> DEFAULT_KEY_SIZES = new HashMap<Algo, Integer>();

	/**
	 * The supported algorithm implemented in the class.
	 */
	private final Algo algorithm;

	/**
	 * The parameters of key generator.
	 */
	private final RawBytesParameters generateParameters;

	static {
		// All sizes are in bits. DES counts its parity bits, and DESede is three 64-bit keys.
		DEFAULT_KEY_SIZES.put(Algo.AES, 128);
		DEFAULT_KEY_SIZES.put(Algo.DES, 64);
		DEFAULT_KEY_SIZES.put(Algo.DESede, 192);
		DEFAULT_KEY_SIZES.put(Algo.HMACSHA1, 160);
		DEFAULT_KEY_SIZES.put(Algo.HMACSHA224, 224);
		DEFAULT_KEY_SIZES.put(Algo.HMACSHA256, 256);
		DEFAULT_KEY_SIZES.put(Algo.HMACSHA384, 384);
		DEFAULT_KEY_SIZES.put(Algo.HMACSHA512, 512);
		DEFAULT_KEY_SIZES.put(Algo.HMACMD5, 128);
	}

	/**
	 * 
	 * Provides algorithm name.
	 * 
	 * @param algoName
	 *            the algorithm name
	 */
	SkbKeyGeneratorSpi(final String algoName) {
		SkbIntegrity.selfIntegrityChecking();

		// Unlike the other factories there is no case folding here, so "DESede" must be given
		// exactly. An unknown name throws IllegalArgumentException.
		algorithm = Algo.valueOf(algoName);

		// Every Algo needs an entry in DEFAULT_KEY_SIZES, because a missing one unboxes null and
		// throws. Bits are rounded up to bytes, so 192 gives 24 and 160 gives 20.
		final int keySize = DEFAULT_KEY_SIZES.get(algorithm);
		generateParameters = new RawBytesParameters((keySize + 7) / 8);
	}

	/**
	 * Inherited from {@code KeyGeneratorSpi}.
	 */
	@Override
	protected final SecretKey engineGenerateKey() {
		try {
			// generate a requested key type together with its internal encoding, otherwise throw an RTE
			final SecureData skbKey = Engine.generateSecureData(SecureData.DataType.SKB_DATA_TYPE_BYTES, generateParameters);

			return new SkbSecretKey(algorithm.toString(), skbKey);
		} catch (final Exception e) {
			throw new RuntimeException("Failed to generate key", e);
		}
	}

	/**
	 * Not supported. Will throw an unconditional {@code UnsupportedOperationException}.
	 */
	@Override
	protected final void engineInit(final SecureRandom random) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported. Will throw an unconditional {@code UnsupportedOperationException}.
	 */
	@Override
	protected final void engineInit(final AlgorithmParameterSpec params, final SecureRandom random) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Inherited from {@code KeyGeneratorSpi}. The key size should be a positive multiple of 8, otherwise throws
	 * {@code InvalidParameterException}.
	 */
	@Override
	protected final void engineInit(final int keysize, final SecureRandom random) {
		// Since only multiples of 8 pass, the rounding below never changes the result: 256 gives
		// 32 bytes. The size is not checked against the algorithm.
		if (keysize <= 0 || keysize % Byte.SIZE != 0) {
			throw new InvalidParameterException("Key size in bits must be a positive multiple of " + Byte.SIZE);
		}

		// These parameters are shared by every later generateKey call on this instance.
		generateParameters.setByteCount((keysize + 7) / 8);
	}

}
