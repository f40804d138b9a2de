/*
 * Implemented by the controls; VideoPlayer calls the first four from state changes, with progress
 * given as a whole percent.
 */
package com.tf.android.dash.library;

/**
 * Playback events the player reports to the controls.
 */
public interface PlayerEventListener {
    void onPlaybackStarted();
    void onPlaybackStopped();
    void hidePlayButton();
    void onProgressPercent(int progressPercent);
    void onPlaybackError(Exception e);
}
