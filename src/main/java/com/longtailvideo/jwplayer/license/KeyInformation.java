/*
 * Holds the licence details the page reported, fixed at construction; only the edition is exposed
 * through LicenseInfo.
 */
package com.longtailvideo.jwplayer.license;

/**
 * The licence key's edition, text and expiration (0 when the key has none), as the page reports
 * them.
 */
public final class KeyInformation implements LicenseInfo {
    private LicenseEdition edition;
    private String key;
    private long expiration;

    /**
     * Values are stored as given with no checks, so a null edition comes back as null.
     */
    public KeyInformation(LicenseEdition edition, String key, long expiration) {
        this.edition = edition;
        this.key = key;
        this.expiration = expiration;
    }

    @Override
    public LicenseEdition getEdition() {
        return edition;
    }
}
