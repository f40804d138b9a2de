/*
 * The contract the player core is driven through: prepare a renderer, set play-when-ready, seek,
 * enable the renderer, send it messages, and register listeners for state changes.
 */
package com.tf.android.dash.library;

interface Player {
    int getPlaybackState();
    void addListener(PlayerListener listener);
    void prepare(Renderer mediaSource);
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    void seekTo(int positionMs);
    int getDuration();
    int getCurrentPosition();
    int getBufferedPercentage();
    void setRendererEnabled(boolean enabled);
    void sendMessages(PlayerMessage... messages);
    void sendMessage(Renderer target, int messageType, Object message);
    void stop();
    void release();
}
