/*
 * Carries an ad source with a creative type and tag; parseTrackedCreative reads both strings as
 * optional, so missing keys give empty strings.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.AdSource;

public final class TrackedCreative {
    private AdSource creative;
    private String creativeType;
    private String tag;

    public TrackedCreative(AdSource creative, String creativeType, String tag) {
        this.creative = creative;
        this.creativeType = creativeType;
        this.tag = tag;
    }
}
