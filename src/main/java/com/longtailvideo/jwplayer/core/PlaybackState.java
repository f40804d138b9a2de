package com.longtailvideo.jwplayer.core;

/**
 * Playback state of the player.
 */
public enum PlaybackState {
    /**
     * IDLE is the starting value in PlayerModel, and each constant is set there by its matching
     * event.
     */
    IDLE, BUFFERING, PLAYING, PAUSED
}
