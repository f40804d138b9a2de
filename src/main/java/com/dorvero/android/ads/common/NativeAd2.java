/*
 * Parses a non-mediated native response into a NativeAd at construction and keeps the raw string
 * and headers through AdDisplay. VmaxAdView reads the result through getNativeAd.
 */
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.VmaxAdView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Handler of a native response: the JSON object of the ad's fields, read into a NativeAd (a
 * mediated response's markup is the mediation's own and is not read here).
 */
public class NativeAd2 extends AdDisplay {

	private NativeAd nativeAd;

	public NativeAd2(String response, Map<String, String> headers, Callback callback, VmaxAdView adView) {
		this.callback = callback;
		setHeaders(headers);
		setAdResponse(response);
		// The presence of the X-VSERV-MEDIATION header alone marks a mediated response, whatever
		// its value; null headers count as not mediated.
		if (headers == null || !headers.containsKey("X-VSERV-MEDIATION")) {
			try {
				nativeAd = new NativeAd(new JSONObject(response), adView.getContext());
			} catch (JSONException e) {
				nativeAd = null;
			}
		}
	}

	/** The ad, or null when the response was mediated or not a JSON object. */
	public NativeAd getNativeAd() {
		return nativeAd;
	}
}
