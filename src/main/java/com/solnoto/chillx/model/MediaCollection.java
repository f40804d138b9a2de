package com.solnoto.chillx.model;

import java.util.ArrayList;

/**
 * A named collection of media items.
 */
public class MediaCollection {
	private static final String TAG = MediaCollection.class.getSimpleName();

	public String name;
	public ArrayList<MediaItem> items;

	/**
	 * Returns a copy of this collection.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy rather than Object.clone, so the class needs no Cloneable.
		return copy();
	}

	/**
	 * Returns a copy of this collection with a shallow copy of the item list.
	 */
	public final MediaCollection copy() {
		// The result has a new list holding the same MediaItem instances. A null items list
		// throws.
		MediaCollection object = new MediaCollection();
		object.name = this.name;
		object.items = (ArrayList<MediaItem>) this.items.clone();
		return object;
	}
}
