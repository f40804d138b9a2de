package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's parser failure (the library is not served): content or a setting
 * that can't be read.
 */
public class ParserException extends Exception {

    public ParserException(String message) {
        super(message);
    }
}
