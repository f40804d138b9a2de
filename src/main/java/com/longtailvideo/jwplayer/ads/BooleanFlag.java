/*
 * Wraps one public, mutable boolean that callers read and set directly.
 */
package com.longtailvideo.jwplayer.ads;

public final class BooleanFlag {
    public boolean enabled;

    public BooleanFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
