/*
 * Immutable holder for one URL read from the service's adaptive_urls.
 */
package com.mitenia.saranyuplayer;

/**
 * An adaptive (multi-bitrate) stream URL of a smart URL.
 */
public final class AdaptiveStream {
    public final String url;

    public AdaptiveStream(String url) {
        this.url = url;
    }
}
