package com.pelvenor.skb.provider;

import com.pelvenor.skb.Engine;
import com.pelvenor.skb.SecureData;
import com.pelvenor.skb.parameters.EccParameters;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The {@code KeyPairGeneratorSpi} implementation for SKB components.
 */
final class SkbKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
	/**
	 * Symbolic names of the supported key pair generators.
	 * 
	 */
	enum Algo {
		EC, ECDH, DH
	};

	/**
	 * The supported algorithm implemented in the class.
	 */
	private final Algo algorithm;
	/**
	 * EC parameters specification if available.
	 */
	private SkbEcParameterSpec ecParamSpec;

	/**
	 * DH parameters specification if available.
	 */
	private SkbDhParameterSpec dhParamSpec;

	/**
	 * Class constructor. Provides the algorithm.
	 * 
	 * @param algoName
	 *            the algorithm name
	 */
	SkbKeyPairGeneratorSpi(final String algoName) {
		SkbIntegrity.selfIntegrityChecking();

		algorithm = Algo.valueOf(algoName.toUpperCase());
		ecParamSpec = null;
		dhParamSpec = null;
	}

	/**
	 * Inherited from {@code KeyPairGeneratorSpi}.
	 */
	@Override
	public final KeyPair generateKeyPair() {
		// EC and ECDH use ecParamSpec and DH uses dhParamSpec, both set only by initialize.
		// Without it, EC fails on the null spec.
		try {
			final String algo = algorithm.toString();

			if (algorithm == Algo.EC) {
				// EC parameters
				final EccParameters parameters = ecParamSpec.getEccParameters();

				// use SKB's native engine
				final SecureData secureData =
						Engine.generateSecureData(SecureData.DataType.SKB_DATA_TYPE_ECC_PRIVATE_KEY, parameters);

				// private key
				final SkbPrivateKey privateKey = new SkbPrivateKey(algo, secureData);

				// public key
				final SkbEcPublicKeySpec keySpec = new SkbEcPublicKeySpec(algo, ecParamSpec, privateKey);

				return new KeyPair(keySpec.getPublicKey(), privateKey);
			} else if (algorithm == Algo.ECDH) {
				final SkbEcdhPrivateKey skbEckdkKey = new SkbEcdhPrivateKey(algo, ecParamSpec);
				return new KeyPair(skbEckdkKey.getPublicKey(), skbEckdkKey);
			} else if (algorithm == Algo.DH) {
				// private key
				final SkbDhPrivateKey skbDhKey = new SkbDhPrivateKey(algo, dhParamSpec);
				return new KeyPair(skbDhKey.getPublicKey(), skbDhKey);
			} else {
				// Reached only if a constant is added to Algo without a branch here.
				throw new RuntimeException("Operation not supported for algorithm: " + algo);
			}
		} catch (final Exception e) {
			// Failures are rethrown unchecked because generateKeyPair declares no checked
			// exceptions.
			throw new RuntimeException("Failed to generate key pair", e);
		}
	}

	/**
	 * 
	 * Inherited from {@code KeyPairGeneratorSpi}. Supported for EC and ECDH only.
	 */
	@Override
	public final void initialize(final int keysize, final SecureRandom random) {
		// DH cannot be sized by a bit count and needs an SkbDhParameterSpec.
		if (algorithm != Algo.EC && algorithm != Algo.ECDH) {
			throw new RuntimeException("Operation not supported for algorithm: " + algorithm.toString());
		}

		ecParamSpec = new SkbEcParameterSpec(keysize);
	}

	/**
	 * 
	 * Inherited from {@code KeyPairGeneratorSpi}.
	 */
	@Override
	public final void initialize(final AlgorithmParameterSpec params, final SecureRandom random)
			throws InvalidAlgorithmParameterException {
		// The spec class is not checked against the algorithm. A DH spec given to an EC generator
		// is stored but never used.
		if (params instanceof SkbDhParameterSpec) {
			dhParamSpec = (SkbDhParameterSpec) params;
		} else if (params instanceof SkbEcParameterSpec) {
			ecParamSpec = (SkbEcParameterSpec) params;
		} else {
			throw new InvalidAlgorithmParameterException("Operation not supported for algorithm parameter class: "
					+ params.getClass());
		}
	}

}
