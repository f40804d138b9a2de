package com.dorvero.android.ads.common.cache;

import com.dorvero.android.ads.api.VastAdHandler;

import java.util.HashMap;

/**
 * Single shared holder of a source map; the map stays null until setSources is called.
 */
public class AdCache {

	private HashMap<String, VastAdHandler> sources;

	private static AdCache instance;

	private AdCache() {
		
	}
	
	/**
	 * Returns the singleton instance, creating it on first use.
	 */
	public static synchronized AdCache getInstance() {
		if (instance == null) {
			instance = new AdCache();
		}
		return instance;
	}
	
	/**
	 * Clears the cached sources and drops the instance.
	 */
	public static void reset() {
		if (instance != null) {
			if (instance.sources != null) {
				// The map is emptied in place, so anyone holding getSources' result sees it empty
				// too.
				instance.sources.clear();
			}
			instance = null;
		}
	}
	
	public void setSources(HashMap<String, VastAdHandler> sources) {
		// Keeps the caller's map itself, not a copy.
		this.sources = sources;
	}
	
	public HashMap<String, VastAdHandler> getSources() {
		return this.sources;
	}
}
