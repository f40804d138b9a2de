/*
 * Pairs a playlist item with a flag; parseItemSelection sets the flag true for any "method" except
 * "manual", so "auto" gives true.
 */
package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.playlist.PlaylistItem;

public final class ItemSelection {
    private boolean automatic;
    private PlaylistItem item;

    public ItemSelection(PlaylistItem item, boolean useAlternateSource) {
        this.automatic = useAlternateSource;
        this.item = item;
    }
}
