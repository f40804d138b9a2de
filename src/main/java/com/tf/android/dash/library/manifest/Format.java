/*
 * Per-representation values read from the manifest. bitrate comes from the representation's
 * bandwidth attribute, and bitrate, width and height are -1 when their attribute is missing.
 */
package com.tf.android.dash.library.manifest;

/**
 * Format of one representation.
 */
public final class Format {
    public final String id;
    public final String mimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;

    public Format(String id, String mimeType, String codecs, int bitrate, int width, int height) {
        this.id = id;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }
}
