/*
 * Holds the final prime and generator as KeyAgreementParameters; SkbDhPrivateKey fills it from a
 * DHParameterSpec's p and g when it asks the engine for a prime DH key agreement.
 */
package com.pelvenor.skb.parameters;

import java.math.BigInteger;

/**
 * Prime and generator of a prime-field Diffie-Hellman key agreement.
 */
public class PrimeDhParameters implements KeyAgreementParameters {
    private final BigInteger prime;
    private final BigInteger generator;

    public PrimeDhParameters(BigInteger prime, BigInteger generator) {
        this.prime = prime;
        this.generator = generator;
    }

    public BigInteger getPrime() {
        return prime;
    }

    public BigInteger getGenerator() {
        return generator;
    }
}
