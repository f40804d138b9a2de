/*
 * Holds the related playlist with its "method" and "relatedFile" strings; parseRelatedItems needs
 * all three keys and returns null when any one is missing.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.playlist.PlaylistItem;

import java.util.List;

public final class RelatedItems {
    private String method;
    private String relatedFile;
    private List<PlaylistItem> items;

    public RelatedItems(String method, String relatedFile, List<PlaylistItem> items) {
        this.method = method;
        this.relatedFile = relatedFile;
        this.items = items;
    }
}
