/*
 * Holds the ECC settings passed to several operations: either a fixed curve looked up by its
 * length, or a curve given together with explicit curve parameters and a random value, all
 * returned unchanged by the getters.
 */
package com.pelvenor.skb.parameters;

public class EccParameters implements CipherParameters, GenerateParameters, KeyAgreementParameters, SignExtendedParameters, WrappingParameters {
    private final EccCurves.Curve curve;
    private final EccCurveParameters curve_parameters;
    private final int[] randomValue;

    // fixed curve
    public EccParameters(int curveLength) {
        // A length missing from ECC_CURVE_MAP throws a RuntimeException instead of storing a null
        // curve.
        if (EccCurves.ECC_CURVE_MAP.containsKey(curveLength)) {
            this.curve = EccCurves.ECC_CURVE_MAP.get(curveLength);
        } else {
            throw new RuntimeException("Invalid ECC fixed curve length" + curveLength);
        }
        // Fixed curves carry no parameters or random value, so both getters return null here.
        this.curve_parameters = null;
        this.randomValue = null;
    }

    // custom curve with random value
    public EccParameters(EccCurveParameters curve_parameters, int[] randomValue) {
        // The curve is forced to SKB_ECC_CURVE_CUSTOM, and both arguments are stored without null
        // checks.
        this.curve = EccCurves.Curve.SKB_ECC_CURVE_CUSTOM;
        this.curve_parameters = curve_parameters;
        this.randomValue = randomValue;
    }

    // given curve with curve parameters and random value
    public EccParameters(EccCurves.Curve curve, EccCurveParameters curve_parameters, int[] randomValue) {
        this.curve = curve;
        this.curve_parameters = curve_parameters;
        this.randomValue = randomValue;
    }

    public EccCurves.Curve getCurve() {
        return curve;
    }

    public EccCurveParameters getEccCurveParameters() {
        return curve_parameters;
    }

    public int[] getRandomValue() {
        return randomValue;
    }
}
