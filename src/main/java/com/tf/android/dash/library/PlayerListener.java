/*
 * Receives the core's three kinds of event: a state change, an applied play/pause, and an error.
 */
package com.tf.android.dash.library;

interface PlayerListener {
    void onPlayerStateChanged(int playbackState);
    void onPlayWhenReadyCommitted();
    void onPlayerError(PlaybackException e);
}
