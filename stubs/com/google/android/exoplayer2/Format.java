package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's track format, under the field names the code uses (the library is not
 * served): {@link #f} the sample MIME type, {@link #k} the picture height in pixels.
 */
public final class Format {

    public final String f;
    public final int k;

    public Format(String sampleMimeType, int height) {
        this.f = sampleMimeType;
        this.k = height;
    }
}
