/*
 * Pairs a required tag with companion creatives; parseCompanionList builds one Creative per
 * "companions" array element, keeping the array order.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.vast.Creative;

import java.util.List;

public final class CompanionList {
    private String tag;
    private List<Creative> companions;

    public CompanionList(String tag, List<Creative> companions) {
        this.tag = tag;
        this.companions = companions;
    }
}
