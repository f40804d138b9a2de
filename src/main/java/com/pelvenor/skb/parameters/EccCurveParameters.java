/*
 * Wraps one final JCA ECParameterSpec for a custom curve; unlike the other parameter classes, it
 * implements no marker interface.
 */
package com.pelvenor.skb.parameters;

import java.security.spec.ECParameterSpec;

/**
 * Domain parameters of a custom curve.
 */
public class EccCurveParameters {
    private final ECParameterSpec spec;

    public EccCurveParameters(ECParameterSpec spec) {
        this.spec = spec;
    }

    public ECParameterSpec getSpec() {
        return spec;
    }
}
