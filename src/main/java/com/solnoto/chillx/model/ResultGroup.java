package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ResultGroup extends MediaItem implements Serializable {

    public List<ItemList> items;
    public PackType format;

    public ResultGroup(PackType type) {
        format = type;
        items = new ArrayList<ItemList>();
    }

    /**
     * Each positional accessor returns a new ItemList rather than null when the list is too
     * short, so callers need no size check.
     */
    public final ItemList secondItem() {
        return items.size() > 1 ? items.get(1) : new ItemList();
    }

    public final ItemList firstItem() {
        return items.size() > 0 ? items.get(0) : new ItemList();
    }

    public final ItemList thirdItem() {
        return items.size() > 2 ? items.get(2) : new ItemList();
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
        // created ItemList.
        return firstItem().items;
    }
}
