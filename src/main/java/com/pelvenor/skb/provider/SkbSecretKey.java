/*
 * A secret key whose material is a SecureData handle, either supplied directly or re-created from
 * exported key bytes.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.SecureData;

import javax.crypto.SecretKey;

final class SkbSecretKey extends SkbSecureKey implements SecretKey {

    private static final long serialVersionUID = 1L;

    SkbSecretKey(String algorithm, SecureData secureData) {
        super(algorithm, secureData);
    }

    SkbSecretKey(String algorithm, byte[] exported) throws Exception {
        super(algorithm, exported);
    }
}
