/*
 * Maps each sort order to rows of media items, starting from an empty map that callers fill,
 * alongside a recommendations flag.
 */
package com.solnoto.chillx.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryGroup {

  public boolean hasRecommendations;

  public Map<MediaItem.SortOrder, List<List<MediaItem>>> itemsByCategory;

  public CategoryGroup() {
    itemsByCategory = new HashMap<MediaItem.SortOrder, List<List<MediaItem>>>();
  }

}
