/*
 * One-method callback that AdHandler's PlayRequest calls on every registered listener.
 */
package com.longtailvideo.jwplayer.events;

/**
 * Hears a play request that goes to the ads because ads remain before the content.
 */
public interface AdPlayListener {
    void onPlayRequested();
}
