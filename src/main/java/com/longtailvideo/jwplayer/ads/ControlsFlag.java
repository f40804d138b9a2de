/*
 * Holds the required "controls" boolean; when that key is missing, parseControlsFlag returns null
 * instead of building one.
 */
package com.longtailvideo.jwplayer.ads;

public final class ControlsFlag {
    private boolean controls;

    public ControlsFlag(boolean controls) {
        this.controls = controls;
    }
}
