/*
 * Wraps a private RSA or EC key held by the engine as SecureData, so JCA code accepts it wherever
 * a PrivateKey is required.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.SecureData;

import java.security.PrivateKey;

/**
 * Private key (RSA or EC) backed by engine-held SecureData.
 */
final class SkbPrivateKey extends SkbSecureKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    SkbPrivateKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }

    /**
     * The exported bytes go to SkbSecureKey unchanged, and any failure there propagates.
     */
    SkbPrivateKey(String algorithm, byte[] exported) throws Exception {
        super(algorithm, exported);
    }
}
