package com.pelvenor.skb.provider;

import com.pelvenor.skb.KeyAgreement;
import com.pelvenor.skb.SecureData;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECPoint;
import java.util.Arrays;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * The {@code KeyAgreementSpi} implementation for SKB components.
 */
final class SkbKeyAgreementSpi extends KeyAgreementSpi {
	/**
	 * Symbolic names of the supported algorithms.
	 * 
	 */
	enum Algo {
		ECDH, DH
	};

	/**
	 * Key agreement protocol object used in this implementation.
	 */
	private KeyAgreement keyAgreement;

	/**
	 * Size of one EC domain number in bytes.
	 */
	private int ecKeySize;

	/**
	 * EC or DH public key of the peer.
	 */
	private byte[] peerPublicKey;

	/**
	 * Algorithm implemented by this class.
	 */
	private final Algo algorithm;

	/**
	 * Class constructor. Provides algorithm name.
	 * 
	 * @param algoName
	 *            the algorithm name
	 */
	SkbKeyAgreementSpi(final String algoName) {
		SkbIntegrity.selfIntegrityChecking();

		// The name is matched case-insensitively against Algo. An unknown name throws
		// IllegalArgumentException from the constructor.
		algorithm = Algo.valueOf(algoName.toUpperCase());
	}

	/**
	 * Inherited from {@code KeyAgreementSpi}.
	 */
	@Override
	protected final void engineInit(final Key key, final SecureRandom random) throws InvalidKeyException {
		// key type check
		if (algorithm == Algo.ECDH && key instanceof SkbEcdhPrivateKey) {
			final SkbEcdhPrivateKey eckey = (SkbEcdhPrivateKey) key;

			keyAgreement = eckey.getKeyAgreement();
			// The key size in bits becomes bytes per coordinate, rounding up. For example, 256
			// bits gives 32, and the peer key buffer is then 64 bytes.
			ecKeySize = (eckey.getKeySize() + Byte.SIZE - 1) / Byte.SIZE;
		} else if (algorithm == Algo.DH && key instanceof SkbDhPrivateKey) {
			keyAgreement = ((SkbDhPrivateKey) key).getKeyAgreement();
		} else {
			// Each instance accepts only its own SKB private key class: ECDH takes
			// SkbEcdhPrivateKey and DH takes SkbDhPrivateKey.
			throw new InvalidKeyException("Unsupported key class: " + key.getClass());
		}

		// Drops any peer key from an earlier agreement so it is not combined with the new private
		// key.
		peerPublicKey = null;
	}

	/**
	 * Unsupported. Throws an unconditional {@code UnsupportedOperationException}.
	 * 
	 */
	@Override
	protected final void engineInit(final Key key, final AlgorithmParameterSpec params, final SecureRandom random) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Inherited from {@code KeyAgreementSpi}.
	 */
	@Override
	protected final Key engineDoPhase(final Key key, final boolean lastPhase) throws InvalidKeyException {
		if (algorithm == Algo.ECDH && key instanceof ECPublicKey) {
			final ECPoint w = ((ECPublicKey) key).getW();

			// big-endian coordinates
			final byte[] x = w.getAffineX().toByteArray();
			final byte[] y = w.getAffineY().toByteArray();

			// assemble the public key from x, y
			peerPublicKey = new byte[2 * ecKeySize];
			// each coordinate is right-aligned in its half, dropping any extra leading bytes
			Arrays.fill(peerPublicKey, (byte) 0x0);
			// BigInteger.toByteArray is two's complement, so a 32-byte coordinate with its high
			// bit set comes back as 33 bytes with a leading 0x00. Only the last ecKeySize bytes
			// are copied. Shorter values keep the zero padding. The layout is x then y.
			System.arraycopy(x, x.length - Math.min(ecKeySize, x.length), peerPublicKey, ecKeySize * 1 - Math.min(ecKeySize, x.length), Math.min(ecKeySize, x.length));
			System.arraycopy(y, y.length - Math.min(ecKeySize, y.length), peerPublicKey, ecKeySize * 2 - Math.min(ecKeySize, y.length), Math.min(ecKeySize, y.length));
		} else if (algorithm == Algo.DH && key instanceof DHPublicKey) {
			// the public value is resized to the byte length of the modulus
			final DHPublicKey dhKey = (DHPublicKey) key;
			peerPublicKey = dhKey.getY().toByteArray();
			final int blen = dhKey.getParams().getP().bitLength();

			// A 2048-bit modulus gives 256 bytes. Y may come back as 257 bytes because of a sign
			// byte, or shorter when it has leading zeros.
			if (peerPublicKey.length != (blen / Byte.SIZE)) {
				final byte[] tmpKey = new byte[blen / Byte.SIZE];

				final int size = Math.min(peerPublicKey.length, tmpKey.length);
				// number of leading bytes to be zeroed in tmpKey
				final int fill = tmpKey.length - size;
				// skip extra leading bytes of peerPublicKey
				final int offset = peerPublicKey.length - size;

				// right-align the value in tmpKey
				System.arraycopy(peerPublicKey, offset, tmpKey, fill, size);
				peerPublicKey = tmpKey;

				// zero the MSBs
				Arrays.fill(peerPublicKey, 0, fill, (byte) 0);
			}
		} else {
			throw new InvalidKeyException("Unsupported key class: " + key.getClass());
		}

		// The peer key is stored before this check, so a rejected non-final phase still leaves it
		// set. Only one final phase is supported, and no intermediate key is returned.
		if (!lastPhase) {
			throw new IllegalStateException("Intermediate secrets are not supported!");
		}

		return null;
	}

	/**
	 * Unsupported. Throws an unconditional {@code UnsupportedOperationException}.
	 */
	@Override
	protected final byte[] engineGenerateSecret() {
		// The secret is kept inside SecureData and is only handed out as a key through
		// generateSecret(String).
		throw new UnsupportedOperationException("Plain keys not supported");
	}

	/**
	 * Unsupported. Throws an unconditional {@code UnsupportedOperationException}.
	 */
	@Override
	protected final int engineGenerateSecret(final byte[] sharedSecret, final int offset) {
		throw new UnsupportedOperationException("Plain keys not supported");
	}

	/**
	 * Inherited from {@code KeyAgreementSpi}.
	 */
	@Override
	protected final SecretKey engineGenerateSecret(final String algorithm) {
		try {
			// generate and return the secret
			final SecureData secretData = keyAgreement.computeSecret(peerPublicKey, 0);
			// Here algorithm is the parameter, which shadows the field. It must match a
			// SkbSlicing.Algo constant exactly, with no case folding.
			final SkbSlicing.Algo algo = SkbSlicing.Algo.valueOf(algorithm);

			final SecureData trimmedSecret = SkbSlicing.adjustSecureData(algo, secretData);

			return new SkbSecretKey(SkbSlicing.getAlgoTypeStr(algo), trimmedSecret);
		} catch (final Exception e) {
			// Every failure, including an unknown algorithm name, is rethrown unchecked because
			// this override declares no checked exceptions.
			throw new RuntimeException("Failed to generate secret", e);
		}
	}

}
