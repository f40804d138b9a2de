package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ResultGroup extends MediaItem implements Serializable {

    public List<MediaGroup> items;
    public PackType format;

    public ResultGroup(PackType type) {
        format = type;
        items = new ArrayList<MediaGroup>();
    }

    /**
     * Each positional accessor returns a new MediaGroup rather than null when the list is too
     * short, so callers need no size check.
     */
    public final MediaGroup secondItem() {
        return items.size() > 1 ? items.get(1) : new MediaGroup();
    }

    public final MediaGroup firstItem() {
        return items.size() > 0 ? items.get(0) : new MediaGroup();
    }

    public final MediaGroup thirdItem() {
        return items.size() > 2 ? items.get(2) : new MediaGroup();
    }

    @Override
    public final PackType getPackType() {
        return format;
    }

    @Override
    public final boolean isPlayable() {
        return false;
    }

    @Override
    public final List<MediaItem> getRelated() {
        // Related items come only from the first group. With no groups, they come from a freshly
        // created MediaGroup.
        return firstItem().items;
    }
}
