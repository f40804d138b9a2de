/*
 * Carries an ad source with its creative type and tag; parseCreativeInfo reads both as optional
 * strings, which are empty when absent.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.AdSource;

public final class CreativeInfo {
    private AdSource creative;
    private String creativeType;
    private String tag;

    public CreativeInfo(AdSource creative, String creativeType, String tag) {
        this.creative = creative;
        this.creativeType = creativeType;
        this.tag = tag;
    }
}
