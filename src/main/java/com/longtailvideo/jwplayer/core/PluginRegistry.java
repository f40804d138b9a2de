/*
 * Keeps plugin entries, each a name, an enabled flag and license features, in an initially empty
 * list, plus a selected entry that stays null until assigned.
 */
package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.license.LicenseFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds plugin entries and the selected one.
 * 
 */
public final class PluginRegistry {

	List<Entry> entries = new ArrayList<Entry>();
	Entry selected;
	
	/**
	 * A plugin entry
	 * 
	 */
	final class Entry {
		
		public Entry(String name, boolean enabled, LicenseFeature... plugins) {
			this.name = name;
			this.plugins = plugins;
			this.enabled = enabled;
		}
		
		String name;
		boolean enabled;
		LicenseFeature[] plugins;
	}
}
