/*
 * Carries a single final padding choice as WrappingParameters for AES unwrapping; it has no IV
 * field, so nothing here sets the IV.
 */
package com.pelvenor.skb.parameters;

import com.pelvenor.skb.Cipher;

/**
 * The CBC padding of a key wrapped with AES; the IV is the first block of the wrapped data.
 */
public class AesUnwrapParameters implements WrappingParameters {
    private final Cipher.CbcPadding padding;

    public AesUnwrapParameters(Cipher.CbcPadding padding) {
        this.padding = padding;
    }

    public Cipher.CbcPadding getPadding() {
        return padding;
    }
}
