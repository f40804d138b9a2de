package com.longtailvideo.jwplayer.core;

import android.content.Context;
import android.os.AsyncTask;

import com.longtailvideo.jwplayer.skin.PlayerConfig;
import com.longtailvideo.jwplayer.callbacks.StringPairCallback;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Applies a skin's CSS to the player page through JavaScript and swaps the
 * skin class on the player container.
 * 
 */
public final class SkinLoader implements PlayerCore.ConfigListener, StringPairCallback {
	
	public String skinName = "jw-skin-seven";
	public AsyncTask<String, Void, String> skinTask = null;
	/**
	 * A count of zero lets await return at once until a loader replaces the latch.
	 */
	public CountDownLatch loadLatch = new CountDownLatch(0);
	public PlayerConfig config;
	public ScriptCallback callback;
	public Context context;
	
	public SkinLoader(Context context) {
		this.context = context;
	}

	/**
	 * Inject the skin's stylesheet and switch to its class
	 * @param theName
	 * @param theCss
	 */
	@Override
	public final void invoke(String theName, String theCss) {
		if (theCss != null && theName != null) {
			String stylesheet = "var style=document.createElement('style');" +
					"style.type='text/css';var css=\""
					+ theCss.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\"", "\\\"")
					+ "\";if (style.styleSheet) { style.styleSheet.cssText = css; } else { style.appendChild(document.createTextNode(css)); };document.getElementsByTagName('head')[0].appendChild(style);"
					+ buildClassToggleScript("container", skinName, "jw-skin-" + theName);
			callback.executeScript(stylesheet);
			// Updated only after the script is built, so the toggle replaces the previous class.
			// For example, name dark turns jw-skin-seven into jw-skin-dark.
			skinName = "jw-skin-" + theName;
			config.clearSkin();
			config.skinName = theName.toLowerCase(Locale.US);
		}

		callback.onLoadComplete(true);
		loadLatch.countDown();
	}
	
	/**
	 * Build the script that replaces a class of an element with another one
	 * @param elementID
	 * @param oldClass
	 * @param newClass
	 * @return the script
	 */
	public static String buildClassToggleScript(String elementID, String oldClass, String newClass) {
		return "new function(elt) { " +
		" elt.className = elt.className.replace(/(^|\\s)" + oldClass + "($|\\s)/g, '$1" + newClass + "$2');" +
		"} (document.getElementById('" + elementID + "'));";
	}
	
	/**
	 * Save the config and recalculate the skin name to be used
	 * @param config
	 */
	@Override
	public final void setConfig(PlayerConfig config) {
		this.config = config;
		// A null skin name falls back to seven, the same as the field default.
		this.skinName = "jw-skin-" + ((config.skinName != null) ? config.skinName : "seven");
	}
}
