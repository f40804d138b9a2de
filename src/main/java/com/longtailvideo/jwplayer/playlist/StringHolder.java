/*
 * Holds one string, set only by the constructor.
 */
package com.longtailvideo.jwplayer.playlist;

public final class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
