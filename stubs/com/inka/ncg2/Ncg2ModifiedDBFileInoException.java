package com.inka.ncg2;

/**
 * Stand-in for the INKA NCG2 SDK's error of this name (the SDK is not served).
 */
public class Ncg2ModifiedDBFileInoException extends Ncg2Exception {
    public Ncg2ModifiedDBFileInoException(String message) {
        super(message);
    }
}
