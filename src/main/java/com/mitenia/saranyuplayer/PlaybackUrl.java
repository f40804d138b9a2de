/*
 * Immutable record of one playback URL; SmartUrlTask fills label from the entry's size text, empty
 * when absent.
 */
package com.mitenia.saranyuplayer;

/**
 * A playable URL of a smart URL, labelled with its size for the quality list.
 */
public final class PlaybackUrl {
    public final String profile;
    public final String url;
    public final String label;

    public PlaybackUrl(String profile, String url, String label) {
        this.profile = profile;
        this.url = url;
        this.label = label;
    }
}
