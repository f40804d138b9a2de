/*
 * Receives each URI the page asks to open; implementers decide how.
 */
package com.longtailvideo.jwplayer.events.listeners;

/**
 * Opens a URI that the player's page asks for.
 */
public interface UriLauncher {
    void launchUri(String uri);
}
