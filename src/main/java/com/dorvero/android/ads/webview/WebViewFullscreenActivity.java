/*
 * Builds its WebView in code, applies an orientation only when one was passed, and loads the URL.
 * Back steps through the page history before closing, and destruction notifies the shared
 * controller before the WebView goes.
 */
package com.dorvero.android.ads.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvero.android.ads.api.MraidAdController;

/**
 * Opens a link of an HTML/MRAID ad full screen inside the app (extras: "url", and
 * "screen_orientation" when the ad asks for one). Leaving it hands control back to the ad's
 * controller.
 */
public class WebViewFullscreenActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// -1 means no orientation was given, whether there are no extras or no key, and the
		// activity then keeps its default.
		int orientation = extras != null ? extras.getInt("screen_orientation", -1) : -1;
		if (orientation != -1) {
			setRequestedOrientation(orientation);
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		if (extras != null && extras.getString("url") != null) {
			webView.loadUrl(extras.getString("url"));
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (MraidAdController.activeController != null) {
			// The static controller, when one is set, hears the popup callback with true before
			// the WebView is destroyed.
			MraidAdController.activeController.onPopupCallback(true);
		}
		webView.destroy();
		super.onDestroy();
	}
}
