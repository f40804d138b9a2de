/*
 * The core calls handleMessage on its thread; getDurationUs is also read from other threads, and a
 * negative value is treated as unknown.
 */
package com.tf.android.dash.library;

/**
 * A renderer the player core drives: it receives messages on the player's thread and knows the
 * duration of what it renders.
 */
interface Renderer {
    void handleMessage(int messageType, Object message);
    long getDurationUs();
}
