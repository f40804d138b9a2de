/*
 * An immutable triple carried by Player.sendMessages; for each one in array order, the core calls
 * target.handleMessage(messageType, message) on its thread.
 */
package com.tf.android.dash.library;

/**
 * A message for a renderer, delivered on the player's thread.
 */
final class PlayerMessage {
    final Renderer target;
    final int messageType;
    final Object message;

    PlayerMessage(Renderer target, int messageType, Object message) {
        this.target = target;
        this.messageType = messageType;
        this.message = message;
    }
}
