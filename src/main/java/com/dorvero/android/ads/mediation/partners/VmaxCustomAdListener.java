/*
 * Callbacks an adapter makes over its ad's life: load or failure, showing, clicks and dismissal,
 * plus two for video playback.
 */
package com.dorvero.android.ads.mediation.partners;

/**
 * What a mediation adapter reports about its ad.
 */
public interface VmaxCustomAdListener {
	void onAdLoaded();

	void onAdFailed(String errorCode, String errorDescription);

	void onAdShown();

	void onAdClicked();

	void onAdDismissed();

	void onAdMediaStart();

	void onVideoAdEnd(boolean completed);
}
