/*
 * Holds only a public, settable muteControl field, which starts null, through which muting and
 * unmuting go.
 */
package com.longtailvideo.jwplayer.audio;

/**
 * Carries the player's sound on and off; muteControl is null while no player can be muted.
 */
public final class AudioFocusController {

    /** Mutes and unmutes the player's sound. */
    public interface MuteControl {
        void mute();

        void unmute();
    }

    public MuteControl muteControl;
}
