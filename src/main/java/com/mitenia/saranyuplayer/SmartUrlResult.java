/*
 * Filled by SmartUrlTask.parse; each playback_urls entry adds one item to both profiles and
 * playbackUrls, so those two lists stay the same length.
 */
package com.mitenia.saranyuplayer;

import java.util.ArrayList;

/**
 * What the smart-URL service answered for one protocol.
 */
public final class SmartUrlResult {
    public final ArrayList<StreamProfile> profiles = new ArrayList<StreamProfile>();
    public final ArrayList<PlaybackUrl> playbackUrls = new ArrayList<PlaybackUrl>();
    public final ArrayList<AdaptiveStream> adaptiveStreams = new ArrayList<AdaptiveStream>();
}
