/*
 * A Source subclass that adds a URL and header map, built with all-null base arguments.
 */
package com.mitenia.saranyuplayer.config;

import java.util.Map;

public final class PlayerSettings extends PlayerBase.Source {
	String url;
	Map<String, String> headers;
	
	protected PlayerSettings() {
		super((PlayerBase.Source.Type) null, (String) null, (String) null);
	}
}
