package com.longtailvideo.jwplayer.core;

/**
 * Callbacks for scripts and events of the player's web page
 * 
 */
public interface ScriptCallback {
	/**
	 * Runs JavaScript in the player's page.
	 */
	public void executeScript(String script);
	/**
	 * SkinLoader always passes true.
	 */
	public void onLoadComplete(boolean skinLoaded);
	public void onError(String msg, String data, Exception e);
	public void onDimensionsChanged(String context, float height, float width);
	public void onSafeRegionChanged(String context, int x, float y, float height);
}
