/*
 * Gated capabilities; LicenseChecker maps each one to the editions allowing it.
 */
package com.longtailvideo.jwplayer.license;

public enum LicenseFeature {
    SETUP,
    CASTING,
    ADS,
    DRM,
    RECOMMENDATIONS
}
