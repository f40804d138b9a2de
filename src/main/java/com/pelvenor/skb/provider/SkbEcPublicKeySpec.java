/*
 * Gets a private key's public point from the engine in its binary ECC format and turns it into a
 * JCA EC PublicKey on the matching named curve. All the work happens in the constructor, so the
 * spec holds a ready key. toPublicKey is shared with SkbEcdhPrivateKey, which passes it the key
 * agreement's public value.
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.SecureData;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.util.Arrays;

/**
 * The public key of an SKB EC private key, computed by the engine.
 */
public class SkbEcPublicKeySpec implements KeySpec {

    private final String algorithm;
    private final PublicKey publicKey;

    SkbEcPublicKeySpec(String algorithm, SkbEcParameterSpec spec, SkbPrivateKey privateKey) throws Exception {
        this.algorithm = algorithm;
        byte[] xy = privateKey.getSecureData().getPublicKey(SecureData.DataFormat.SKB_DATA_FORMAT_ECC_BINARY,
                spec.getEccParameters());
        this.publicKey = toPublicKey(xy, spec.getEcParameterSpec());
    }

    /** Builds an EC public key from x followed by y, each half of the buffer. */
    static PublicKey toPublicKey(byte[] xy, ECParameterSpec params) throws Exception {
        // Splits at the midpoint: a 64-byte buffer gives x from bytes 0 to 31 and y from bytes 32
        // to 63, each read as unsigned. With an odd length, the extra byte goes to y.
        int size = xy.length / 2;
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOf(xy, size)),
                new BigInteger(1, Arrays.copyOfRange(xy, size, xy.length)));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, params));
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
