/*
 * The fields arrive in an untyped array, so a receiver has to cast the first element to read them.
 */
package com.dorvero.android.ads.mediation.partners;

/**
 * What a native mediation adapter reports: the ad's fields as a JSON object (first of the
 * parameters), or why it failed.
 */
public interface VmaxCustomNativeAdListener {
	void onAdLoaded(Object[] params);

	void onAdFailed(String errorCode, String errorDescription);
}
