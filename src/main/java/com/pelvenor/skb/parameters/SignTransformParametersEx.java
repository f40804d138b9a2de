/*
 * Bundles what a sign transform needs. The algorithm and key are fixed at construction, while the
 * extension alone can be replaced later or left null when no RSA-PSS or EC extension applies.
 * Nothing is validated here, so any mismatch between algorithm and extension is left to the code
 * that reads them.
 */
package com.pelvenor.skb.parameters;

import com.pelvenor.skb.SecureData;
import com.pelvenor.skb.Transform;

/**
 * Parameters of a sign transform: the algorithm, the signing key and an optional extension
 * (RSA-PSS or EC parameters).
 */
public class SignTransformParametersEx {
    private final Transform.SignatureAlgorithm algorithm;
    private final SecureData key;
    private SignExtendedParameters extension;

    public SignTransformParametersEx(Transform.SignatureAlgorithm algorithm, SecureData key, SignExtendedParameters extension) {
        this.algorithm = algorithm;
        this.key = key;
        this.extension = extension;
    }

    public Transform.SignatureAlgorithm getAlgorithm() {
        return algorithm;
    }

    public SecureData getKey() {
        return key;
    }

    public SignExtendedParameters getExtension() {
        return extension;
    }

    public void setExtension(SignExtendedParameters extension) {
        this.extension = extension;
    }
}
