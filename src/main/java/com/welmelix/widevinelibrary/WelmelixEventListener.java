package com.welmelix.widevinelibrary;

import java.util.Map;

/**
 * 
 * Welmelix DRM event listener.
 * 
 * 
 */

public interface WelmelixEventListener {
	/**
	 * Called when a error has occurred during playback.
	 * @param e
	 * 			thrown Exception
	 */
	public void onDrmSessionManagerError(Exception e);
	/**
	 * Called after stream license keys got from WelmeLix servers.
	 * @param statusMap
	 * 			Map object containing status of DRM license keys.
	 */
	public void onDrmKeysLoaded(final Map<String, String> statusMap);
}
