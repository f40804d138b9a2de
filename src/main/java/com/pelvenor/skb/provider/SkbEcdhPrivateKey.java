/*
 * Creates an engine ECDH key agreement on the spec's curve. In the constructor it converts the
 * agreement's public value into a JCA EC PublicKey on the spec's named curve, through
 * SkbEcPublicKeySpec.toPublicKey. The key size is copied from the spec. The agreement field is
 * transient, so it is null after deserialization, while the key size and public key are regular
 * fields.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.Engine;
import com.pelvenor.skb.KeyAgreement;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * ECDH private key: an engine key agreement whose private half never leaves the engine.
 */
final class SkbEcdhPrivateKey extends SkbKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final transient KeyAgreement keyAgreement;
    private final int keySize;
    private final PublicKey publicKey;

    SkbEcdhPrivateKey(String algorithm, SkbEcParameterSpec spec) throws Exception {
        super(algorithm);
        keyAgreement = Engine.createKeyAgreement(KeyAgreement.KeyAgreementAlgorithm.SKB_KEY_AGREEMENT_ALGORITHM_ECDH,
                spec.getEccParameters());
        keySize = spec.getKeySize();
        publicKey = SkbEcPublicKeySpec.toPublicKey(keyAgreement.getPublicKey(), spec.getEcParameterSpec());
    }

    KeyAgreement getKeyAgreement() {
        return keyAgreement;
    }

    /** Key size in bits. */
    int getKeySize() {
        return keySize;
    }

    PublicKey getPublicKey() {
        return publicKey;
    }
}
