package com.dorvero.android.ads.api;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that remembers whether it has been destroyed.
 */
public class AdWebView extends WebView {
	private boolean destroyed;

	public AdWebView(Context context) {
		super(context);
		// Do not show scrollbar
		this.setVerticalScrollBarEnabled(false);
		this.setBackgroundColor(getResources().getColor(
				android.R.color.black));
	}

	/**
	 * Checks if this WebView has been destroyed.
	 * 
	 * @return {@code true} if WebView has been destroyed.
	 */
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public void destroy() {
		// Set before super.destroy() so the flag is already true while WebView tears down.
		destroyed = true;
		super.destroy();
	}

	@Deprecated
	void setIsDestroyed(boolean newIsDestroyed) {
		// Changes the flag without destroying or reviving the WebView.
		destroyed = newIsDestroyed;
	}
}
