/*
 * Combines the ad position and ad source, both parsed from one JSON object, with "offset" and
 * "tag" kept as raw strings that are empty when absent.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.AdPosition;
import com.longtailvideo.jwplayer.vast.AdSource;

public final class OffsetCreative {
    private AdPosition adInfo;
    private AdSource creative;
    private String offset;
    private String tag;

    public OffsetCreative(AdPosition adPosition, AdSource creative, String offset, String tag) {
        this.adInfo = adPosition;
        this.creative = creative;
        this.offset = offset;
        this.tag = tag;
    }
}
