/*
 * Pairs a representation's format with the BaseURL text found inside it, or null when it has none.
 */
package com.tf.android.dash.library.manifest;

public final class Representation {
    public final Format format;
    public final String baseUrl;

    public Representation(Format format, String baseUrl) {
        this.format = format;
        this.baseUrl = baseUrl;
    }
}
