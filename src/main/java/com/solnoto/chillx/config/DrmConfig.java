/*
 * Process-wide mutable static settings with no instances; any code can read or overwrite them at
 * any time, and nothing synchronises access.
 */
package com.solnoto.chillx.config;

/**
 * Settings of the protected (DRM) playback: the scheme ("widevine", "playready" or a UUID), the
 * licence server and the keys the player passes to the DRM library; whoever runs the app sets them (start, tests).
 */
public final class DrmConfig {
    public static String drmScheme = "widevine";
    public static String licenseUrl;
    public static String licenseKey;
    public static String providerName;
    public static String accessToken;

    private DrmConfig() {
    }
}
