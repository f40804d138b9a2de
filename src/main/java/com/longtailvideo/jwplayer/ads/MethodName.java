/*
 * Holds the required "method" string; parseMethodName returns null instead when that key is
 * missing.
 */
package com.longtailvideo.jwplayer.ads;

public final class MethodName {
    private String method;

    public MethodName(String method) {
        this.method = method;
    }
}
