/*
 * Immutable record built by SmartUrlTask.parse from the same playback_urls entry as its
 * PlaybackUrl; size is "" when the entry has none.
 */
package com.mitenia.saranyuplayer;

/**
 * One encoding profile of a smart URL: its name, its stream URL and its size label.
 */
public final class StreamProfile {
    public final String profile;
    public final String url;
    public final String size;

    public StreamProfile(String profile, String url, String size) {
        this.profile = profile;
        this.url = url;
        this.size = size;
    }
}
