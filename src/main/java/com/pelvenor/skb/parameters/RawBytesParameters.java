/*
 * Carries one mutable byte count that serves as both GenerateParameters and DerivationParameters;
 * the count is stored without a range check, so zero or negative values pass through.
 */
package com.pelvenor.skb.parameters;

/**
 * A byte count: the size of random bytes to generate, or of the leading slice to derive.
 */
public class RawBytesParameters implements GenerateParameters, DerivationParameters {
    private int byteCount;

    public RawBytesParameters(int byteCount) {
        this.byteCount = byteCount;
    }

    public int getByteCount() {
        return byteCount;
    }

    public void setByteCount(int byteCount) {
        this.byteCount = byteCount;
    }
}
