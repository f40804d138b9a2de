/*
 * Methods the page's JavaScript calls, each forwarding to listener, which must be set before the
 * page calls in.
 */
package com.longtailvideo.jwplayer.f.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.license.KeyInformation;
import com.longtailvideo.jwplayer.license.LicenseInfo;
import com.longtailvideo.jwplayer.license.LicenseChecker;
import com.longtailvideo.jwplayer.license.LicenseEdition;

import java.util.Locale;

public final class WebPlayerBridge {

	public WebPlayerListener listener;
	private Context context;

	public WebPlayerBridge(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public final void onReady() {
		listener.onPlayerReady();
	}

	@JavascriptInterface
	public final void storeKeyInformation(String edition, String key, long exp) {
		// The edition is upper-cased with Locale.US, and "ads" in any case maps to LEGACY_ADS. Any
		// other value must name a LicenseEdition constant, or valueOf throws
		// IllegalArgumentException.
		LicenseEdition le = LicenseEdition.valueOf(edition.toUpperCase(Locale.US)
				.equals("ADS") ? "LEGACY_ADS" : edition.toUpperCase(Locale.US));
		KeyInformation info = new KeyInformation(le, key, exp);
		// The license check runs before the listener receives the key information.
		LicenseChecker.checkLicense(context, le, exp);
		listener.onKeyInformation(info);
	}

	@JavascriptInterface
	public final void storeWebplayerVersion(String version) {
		listener.onWebplayerVersion(version);
	}

	/**
	 * Receives the calls made from the web player.
	 *
	 */
	public interface WebPlayerListener {
		void onKeyInformation(LicenseInfo info);
		void onWebplayerVersion(String version);
		void onPlayerReady();
	}
}
