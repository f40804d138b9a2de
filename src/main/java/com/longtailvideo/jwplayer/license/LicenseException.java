package com.longtailvideo.jwplayer.license;

/**
 * Exception thrown when the license key setup is deemed invalid
 */
public final class LicenseException extends AssertionError {

    /**
     * Instantiates a new License exception.
     *
     * @param msg the msg
     */
    public LicenseException(Object msg) {
        // Being an Error, this escapes catch (Exception) blocks.
        super(msg);
    }
}
