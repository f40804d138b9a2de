/*
 * Read-only view of the licence that exposes just its edition.
 */
package com.longtailvideo.jwplayer.license;

/**
 * What the player's page reports about the licence key it was set up with.
 */
public interface LicenseInfo {
    LicenseEdition getEdition();
}
