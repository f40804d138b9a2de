/*
 * Handles the body of a recommended-ad fetch started by AdRequester.requestRecommendedAd. A null,
 * empty or whitespace-only body is reported to the requester's ad view as error "1001". Otherwise
 * the trimmed body becomes a non-mediated native ad, which is set as the requester's listener. The
 * callback then receives the same trimmed text.
 */
package com.dorvero.android.ads.api;

import android.util.Log;

import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.common.NativeAd2;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.net.RequestCallbacks;

import java.util.Map;

final class RecommendResponseListener implements RequestCallbacks.ResponseCallback {

	final AdRequester adRequester;
	final AdDisplay.Callback callback;
	final VmaxAdView adView;

	@Override
	public final void onResponse(Object responseObject, Map responseHeaders) {
		String response = (String) responseObject;
		// The error goes to the requester's adView, not to the view passed to this listener's
		// constructor.
		if (response == null || response.trim().equals("")) {
			VmaxAdError error = (VmaxAdError) VmaxAdError.getErrorList().get("1001");
			error.setErrorDescription("No Ad in Inventory");
			this.adRequester.adView.onAdError(error);
		} else {
			Log.i("vmax", "Vserv Recommended Native Ad");
			adRequester.nativeAd = true;
			adRequester.mediated = false;
			adRequester.listener = new NativeAd2(response.trim(), responseHeaders, this.callback, adView);
			this.callback.onAdResponse(response.trim());
		}
	}

	RecommendResponseListener(final AdRequester adRequester, final AdDisplay.Callback callback, final VmaxAdView vAdView) {
		super();
		this.adRequester = adRequester;
		this.callback = callback;
		this.adView = vAdView;
	}
}
