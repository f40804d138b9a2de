/*
 * Declares the calls a playback session must answer: transport, position and buffer queries, and
 * setting up the renderer and video player.
 */
package com.tf.android.dash.library;

/**
 * What the facade asks of a playback session.
 */
interface MediaControl {
    void start();
    void pause();
    void stop();
    void release();
    void seekTo(int position);
    int getCurrentPosition();
    int getDuration();
    int getBufferPercentage();
    boolean isPlaying();
    boolean hasRenderer();
    void attachRenderer();
    void requestPlay();
    void ensureVideoPlayer();
}
