/*
 * Records a playback state change from old to new; parseStateChange builds one only when both
 * "newstate" and "oldstate" match PlaybackState names after upper-casing, and otherwise returns
 * null.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.core.PlaybackState;

public final class StateChange {
    private String creativeType;
    private PlaybackState newState;
    private PlaybackState oldState;
    private String tag;

    public StateChange(String creativeType, PlaybackState newState, PlaybackState oldState, String tag) {
        this.creativeType = creativeType;
        this.newState = newState;
        this.oldState = oldState;
        this.tag = tag;
    }
}
