/*
 * Subclasses DHParameterSpec with only a prime and generator and no private-value length;
 * SkbDhPrivateKey reads them back through getP and getG.
 */
package com.pelvenor.skb.provider;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * Prime-field Diffie-Hellman parameters (prime and generator) for the provider's DH keys.
 */
public class SkbDhParameterSpec extends DHParameterSpec {

    public SkbDhParameterSpec(BigInteger p, BigInteger g) {
        super(p, g);
    }
}
