package com.inka.ncg2;

/**
 * Stand-in for the INKA NCG2 SDK's base error (the SDK is not served).
 */
public class Ncg2Exception extends Exception {
    public Ncg2Exception(String message) {
        super(message);
    }

    public Ncg2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
