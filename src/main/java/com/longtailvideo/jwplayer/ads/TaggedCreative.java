/*
 * Holds a tag, ad source and creative type; parseTaggedCreative reads the tag and type as optional
 * strings, which are empty when absent.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.AdSource;

public final class TaggedCreative {
    private String tag;
    private AdSource creative;
    private String creativeType;

    public TaggedCreative(String tag, AdSource creative, String creativeType) {
        this.tag = tag;
        this.creative = creative;
        this.creativeType = creativeType;
    }
}
