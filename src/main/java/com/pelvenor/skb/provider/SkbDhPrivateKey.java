/*
 * Creates an engine prime DH key agreement from the spec's p and g. At construction it also turns
 * the engine's public value into a standard DH PublicKey. The key agreement field is transient, so
 * it is null after deserialization, while the algorithm and public key are regular fields.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.Engine;
import com.pelvenor.skb.KeyAgreement;
import com.pelvenor.skb.parameters.PrimeDhParameters;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.spec.DHPublicKeySpec;

/**
 * Prime DH private key: an engine key agreement whose private half never leaves the engine.
 */
final class SkbDhPrivateKey extends SkbKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final transient KeyAgreement keyAgreement;
    private final PublicKey publicKey;

    SkbDhPrivateKey(String algorithm, SkbDhParameterSpec spec) throws Exception {
        super(algorithm);
        keyAgreement = Engine.createKeyAgreement(KeyAgreement.KeyAgreementAlgorithm.SKB_KEY_AGREEMENT_ALGORITHM_PRIME_DH,
                new PrimeDhParameters(spec.getP(), spec.getG()));
        // The engine's public value is read as an unsigned big-endian integer (signum 1), so a
        // leading high bit never makes it negative.
        publicKey = KeyFactory.getInstance("DH").generatePublic(
                new DHPublicKeySpec(new BigInteger(1, keyAgreement.getPublicKey()), spec.getP(), spec.getG()));
    }

    KeyAgreement getKeyAgreement() {
        return keyAgreement;
    }

    PublicKey getPublicKey() {
        return publicKey;
    }
}
