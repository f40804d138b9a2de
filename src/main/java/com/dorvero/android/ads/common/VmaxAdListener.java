/*
 * An abstract class rather than an interface, so onAdClick and onAdMediaStart can default to doing
 * nothing; the four abstract methods must be implemented.
 */
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.exception.VmaxAdError;

/**
 * What an ad view tells the app: ready, error, closed and the end of a media ad; clicks and the
 * start of a media ad only to those who want them.
 */
public abstract class VmaxAdListener {

	public abstract void onAdReady(VmaxAdView adView);

	public abstract void onAdError(VmaxAdError error);

	public abstract void onAdClose();

	/** A media ad ended: whether it played to its end, and its duration in seconds. */
	public abstract void onAdMediaEnd(boolean isCompleted, long duration);

	/**
	 * VmaxAdView calls it when the user leaves through a link, and the mediation selector calls it
	 * on partner clicks.
	 */
	public void onAdClick() {
	}

	public void onAdMediaStart() {
	}
}
