/*
 * A titled, serializable page of media items with a hasMore flag. The list starts empty, and
 * getItem follows List.get, throwing IndexOutOfBoundsException outside 0 to size minus one.
 */
package com.solnoto.chillx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ItemList implements Serializable {

  public String title;

  public List<MediaItem> items;

  public boolean hasMore;

	public ItemList() {
		items = new ArrayList<MediaItem>();
	}

  public MediaItem getItem(int index) {
    return items.get(index);
  }

  public int getItemCount() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

}
