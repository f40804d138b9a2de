/*
 * Holds an EC key size in bits and derives two views of the same curve from it. The engine's
 * EccParameters are built once at construction, and a JCA ECParameterSpec is built on each call
 * from the name "secp" + bits + "r1".
 */
package com.pelvenor.skb.provider;

import com.pelvenor.skb.parameters.EccParameters;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * EC domain parameters for the provider: a fixed curve chosen by its key length in bits.
 */
public class SkbEcParameterSpec implements AlgorithmParameterSpec {

    private final int keySize;
    private final EccParameters eccParameters;

    public SkbEcParameterSpec(int keySize) {
        this.keySize = keySize;
        this.eccParameters = new EccParameters(keySize);
    }

    public EccParameters getEccParameters() {
        return eccParameters;
    }

    /** The same curve as standard JCA parameters, for public keys other providers read. */
    ECParameterSpec getEcParameterSpec() throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        // For 256 this requests secp256r1; a size with no such named curve makes init throw
        // InvalidParameterSpecException.
        parameters.init(new ECGenParameterSpec("secp" + keySize + "r1"));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    int getKeySize() {
        return keySize;
    }
}
