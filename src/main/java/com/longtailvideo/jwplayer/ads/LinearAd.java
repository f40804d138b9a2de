/*
 * Collects what parseLinearAd reads for one linear ad: the position and source through JsonUtils,
 * several optional strings that are empty when absent, a media file, and an optional VMAP break.
 * The constructor sets every value once.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.playlist.StringHolder;
import com.longtailvideo.jwplayer.vast.AdPosition;
import com.longtailvideo.jwplayer.vast.AdSource;
import com.longtailvideo.jwplayer.vast.VmapBreak;

public final class LinearAd {
    private AdPosition adInfo;
    private String adSystemName;
    private String adTitle;
    private String clickThroughUrl;
    private AdSource creative;
    private String creativeType;
    private String linear;
    /**
     * parseLinearAd never leaves this null; its file is null when the JSON has no "mediafile"
     * object.
     */
    private StringHolder mediaFile;
    private String tag;
    private String vastVersion;
    private String wrapper;
    /**
     * Null when the JSON has no "vmap" key.
     */
    private VmapBreak vmap;

    public LinearAd(AdPosition adInfo, String adSystemName, String adTitle, String clickThroughUrl, AdSource creative, String creativeType, String linear, StringHolder mediaFile, String tag, String vastVersion, String wrapper, VmapBreak vmapBreak) {
        this.adInfo = adInfo;
        this.adSystemName = adSystemName;
        this.adTitle = adTitle;
        this.clickThroughUrl = clickThroughUrl;
        this.creative = creative;
        this.creativeType = creativeType;
        this.linear = linear;
        this.mediaFile = mediaFile;
        this.tag = tag;
        this.vastVersion = vastVersion;
        this.wrapper = wrapper;
        this.vmap = vmapBreak;
    }
}
