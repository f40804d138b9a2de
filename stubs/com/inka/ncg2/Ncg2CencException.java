package com.inka.ncg2;

/**
 * Stand-in for the INKA NCG2 SDK's error of this name (the SDK is not served).
 */
public class Ncg2CencException extends Ncg2Exception {
    public Ncg2CencException(String message) {
        super(message);
    }
}
