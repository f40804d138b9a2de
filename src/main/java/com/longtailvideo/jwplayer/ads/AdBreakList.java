/*
 * Holds one parsed ad-break message: parseAdBreakList fills it from an optional "tag", which is
 * empty when absent, the ad source, and the required "adbreaks" array.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.AdBreak;
import com.longtailvideo.jwplayer.vast.AdSource;

import java.util.List;

public final class AdBreakList {
    private AdSource creative;
    private List<AdBreak> adBreaks;
    private String tag;

    public AdBreakList(AdSource adSource, List<AdBreak> adBreaks, String tag) {
        this.creative = adSource;
        this.adBreaks = adBreaks;
        this.tag = tag;
    }
}
