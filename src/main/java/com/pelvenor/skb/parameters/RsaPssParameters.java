/*
 * Holds a final salt length and MGF1 digest for use as the extension of SignTransformParametersEx;
 * the salt length is stored unchecked, and a null digest stays null rather than being resolved
 * here.
 */
package com.pelvenor.skb.parameters;

import com.pelvenor.skb.Transform;

/**
 * RSA-PSS salt length and MGF1 digest; a null digest means the signature's own digest.
 */
public class RsaPssParameters implements SignExtendedParameters {
    private final int saltLength;
    private final Transform.DigestAlgorithm mgfDigest;

    public RsaPssParameters(int saltLength, Transform.DigestAlgorithm mgfDigest) {
        this.saltLength = saltLength;
        this.mgfDigest = mgfDigest;
    }

    public int getSaltLength() {
        return saltLength;
    }

    public Transform.DigestAlgorithm getMgfDigest() {
        return mgfDigest;
    }
}
