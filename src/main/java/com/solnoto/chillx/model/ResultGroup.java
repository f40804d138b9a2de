package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ResultGroup extends MediaItem implements Serializable {

    public List<SimilarGroup> items;
    public PackType format;

    public ResultGroup(PackType type) {
        format = type;
        items = new ArrayList<SimilarGroup>();
    }

    /**
     * Each positional accessor returns a new SimilarGroup rather than null when the list is too
     * short, so callers need no size check.
     */
    public final SimilarGroup secondItem() {
        return items.size() > 1 ? items.get(1) : new SimilarGroup();
    }

    public final SimilarGroup firstItem() {
        return items.size() > 0 ? items.get(0) : new SimilarGroup();
    }

    public final SimilarGroup thirdItem() {
        return items.size() > 2 ? items.get(2) : new SimilarGroup();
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
        // created SimilarGroup.
        return firstItem().items;
    }
}
