package com.dorvero.android.ads.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvero.android.ads.api.MraidAdController;

/**
 * Web view client of an ad page: tells the listener when the page has loaded, hands the
 * creative's "mraid://" calls to the MRAID controller, and (when asked to) opens the page's
 * links outside the ad and tells the listener the user left.
 */
public class AdWebViewClient extends WebViewClient {

	private final boolean openLinksOutside;
	private final AdDisplay.Listener listener;
	private MraidAdController mraidController;
	/**
	 * Starts true so the page's first navigations load in place; links open outside only after
	 * setLoading(false).
	 */
	private boolean loading = true;

	public AdWebViewClient(boolean openLinksOutside, AdDisplay.Listener listener) {
		this.openLinksOutside = openLinksOutside;
		this.listener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setMraidController(MraidAdController mraidController) {
		this.mraidController = mraidController;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (loading && listener != null) {
			listener.onDisplay();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && url.startsWith("mraid://")) {
			if (mraidController != null) {
				mraidController.handleMraidUrl(url);
			}
			return true;
		}
		if (openLinksOutside && !loading && url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can open the link: the navigation is still swallowed, and onClose is not
				// called.
				return true;
			}
			if (listener != null) {
				listener.onClose();
			}
			return true;
		}
		// While still loading, or when outside opening is off, returning false lets the web view
		// follow the link itself.
		return false;
	}
}
