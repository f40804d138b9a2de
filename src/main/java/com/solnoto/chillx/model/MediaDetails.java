/*
 * Carries a media listing's display fields, its item list, its source channels and two ad slots,
 * all read and written directly by callers.
 */
package com.solnoto.chillx.model;

import java.util.ArrayList;
import java.util.List;

public final class MediaDetails {
    /**
     * Only sources is created here; items stays null, which is what isItemsMissing reports.
     */
    public MediaDetails() {
        this.sources = new ArrayList<Channel>();
    }

    /**
     * Creates items as an empty list but leaves sources null. The ad arguments replace the NoAd
     * defaults, because field initializers run before the constructor body, so a null argument
     * leaves that slot null.
     */
    public MediaDetails(String title, String url, String description, int sortOrder, boolean featured, String subtitle, MediaItem.AdType adType, MediaItem.AdType adType2, String image, boolean locked) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.sortOrder = sortOrder;
        this.featured = featured;
        this.subtitle = subtitle;
        this.primaryAd = adType;
        this.secondaryAd = adType2;
        this.imageUrl = image;
        this.locked = locked;
        this.items = new ArrayList<>();
    }

    public List<MediaItem> items;
    public List<Channel> sources;
    public String title;
    public String description;
    public String url;
    public String subtitle;
    public boolean featured;
    public int sortOrder;
    public String imageUrl;
    public boolean locked;

    public final boolean isItemsMissing() {
        return items == null;
    }

    // ad related fields start
    public MediaItem.AdType primaryAd = MediaItem.AdType.NoAd;
    public MediaItem.AdType secondaryAd = MediaItem.AdType.NoAd;
    // ad related fields end
}
