/*
 * Bundles a readable error message, exposed as a public field, with the exception behind it.
 */
package com.longtailvideo.jwplayer.ads;

public final class ParseFailure {
    public String message;
    private Exception cause;

    public ParseFailure(String message, Exception cause) {
        this.message = message;
        this.cause = cause;
    }
}
