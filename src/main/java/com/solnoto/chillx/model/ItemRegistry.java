/*
 * Indexes user actions in four maps: by timestamp, by integer id, by string id and by string key.
 * find picks the map from the key's runtime type. remove picks the map from the saved item's kind.
 * getAllKeys merges the keys of three of the maps.
 */
package com.solnoto.chillx.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Index of user actions by timestamp, integer id or string key.
 */
public class ItemRegistry {
	private static final String TAG = ItemRegistry.class.getSimpleName();

	public Map<Long, UserAction> byTimestamp = new HashMap<Long, UserAction>();
	public Map<Integer, UserAction> byIntegerId = new HashMap<Integer, UserAction>();
	public Map<String, UserAction> byStringId = new HashMap<String, UserAction>();
	public Map<String, UserAction> byStringKey = new HashMap<String, UserAction>();

	/**
	 * A null key or any type other than Long, Integer or String fails every instanceof test and
	 * returns null; an Integer 5 and a Long 5L reach different maps.
	 */
	public final UserAction find(Object key) {
		if (key instanceof Long) {
			return byTimestamp.get(key);
		} else if (key instanceof Integer) {
			return byIntegerId.get(key);
		} else if (key instanceof String) {
			// containsKey rather than a null check decides the branch, so a key mapped to null in
			// byStringKey returns null without trying byStringId.
			if (byStringKey.containsKey(key)) {
				return byStringKey.get(key);
			} else {
				return byStringId.get(key);
			}
		}
		return null;
	}

	public final void remove(SavedItem item) {
		int value = item.getSavedKind();
		// The kind comes from SavedItem.getSavedKind. A nonzero timestamp removes by timestamp,
		// integer-id items remove by contentId, and every other kind removes from byStringKey
		// using the thumbnail.
		if (value == SavedItem.SavedKind.BY_TIMESTAMP) {
			byTimestamp.remove(item.timestamp);
		} else if (value == SavedItem.SavedKind.BY_INTEGER_ID) {
			byIntegerId.remove(item.contentId);
		} else {
			byStringKey.remove(item.thumbnail);
		}
	}

	/**
	 * The result is a set, so keys equal across maps appear once; keys held only in byStringId are
	 * not included.
	 */
	public final Iterable<Object>getAllKeys(){
		Set<Object>allKeys=new HashSet<Object>();
		allKeys.addAll(byTimestamp.keySet());
		allKeys.addAll(byIntegerId.keySet());
		allKeys.addAll(byStringKey.keySet());
		return allKeys;
	}
}
