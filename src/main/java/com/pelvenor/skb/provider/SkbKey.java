/*
 * Implements Key for keys whose material is not exportable: only the algorithm name is kept, and
 * getFormat and getEncoded both return null, so callers that expect an encoding must check for
 * null.
 */
package com.pelvenor.skb.provider;

import java.security.Key;

/**
 * Base class of the provider's keys. Their material stays in the engine, so they have no
 * encoding.
 */
abstract class SkbKey implements Key {

    private static final long serialVersionUID = 1L;

    private final String algorithm;

    SkbKey(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
