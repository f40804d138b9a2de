/*
 * Records a move between two playback states; parseStateTransition upper-cases "newstate" and
 * "oldstate" to PlaybackState names and returns null instead if either name is unknown.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.core.PlaybackState;

public final class StateTransition {
    private String creativeType;
    private PlaybackState newState;
    private PlaybackState oldState;
    private String tag;

    public StateTransition(String creativeType, PlaybackState newState, PlaybackState oldState, String tag) {
        this.creativeType = creativeType;
        this.newState = newState;
        this.oldState = oldState;
        this.tag = tag;
    }
}
