/*
 * License key editions; LicenseChecker's table allows INVALID for no feature.
 */
package com.longtailvideo.jwplayer.license;

public enum LicenseEdition {
    INVALID,
    FREE,
    PREMIUM,
    PLATINUM,
    ENTERPRISE,
    UNLIMITED,
    TRIAL,
    LEGACY_ADS
}
