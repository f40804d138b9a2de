/*
 * Carries the wrap IV as WrappingParameters; the same array reference is stored and returned, with
 * no copy.
 */
package com.pelvenor.skb.parameters;

/**
 * The IV used when a key is wrapped with AES in CBC mode.
 */
public class AesWrapParameters implements WrappingParameters {
    private final byte[] iv;

    public AesWrapParameters(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }
}
