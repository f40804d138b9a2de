/*
 * Starts an ad fetch through a new AdFetcher and gathers the outcome in public fields that the
 * response listeners fill in. requestAd must be called before requestRecommendedAd, which does
 * nothing until a fetcher exists. A successful fetch goes to ResponseListener or
 * RecommendResponseListener. A failure goes to an error listener that reports error "1002" to the
 * ad view stored by requestAd. isHtml and isVast sort a response by its X-VSERV-MARKUP header.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.net.RequestCallbacks;

import java.util.Map;

public class AdRequester {
	/**
	 * Replaced on every requestAd call and null before the first one, so cancel and
	 * requestRecommendedAd do nothing until then.
	 */
	private AdFetcher requester;
	public boolean mediated;
	public boolean nativeAd;
	public String adSpot;
	/**
	 * Assigned by the response listeners to the object that will show the ad: NativeAd2,
	 * MraidAdController or VastAdHandler.
	 */
	public AdDisplay listener;
	Context context;
	VmaxAdView adView;
	/**
	 * Together with callback and headers, filled only by ResponseListener for mediated responses,
	 * so the mediation step can use them later.
	 */
	public String markup = null;
	public AdDisplay.Callback callback = null;
	public Map<String, String> headers = null;

	public void requestAd(String adSpot, Context context, int adType, VmaxAdView vmaxAdView, String uniqueAdId, Map<String, String> adKeys, int wrapperCount, boolean cacheEnabled, String incomeB, String incomeS, String category, AdDisplay.Callback callback, int _minHtmlSize,
			String url, String appId, Map<String, String> customData, String customTemplate, boolean adShowControls, String language) {
		// Stored before the fetch starts because the error listener reads adView when a request
		// fails.
		this.adView = vmaxAdView;
		requester = new AdFetcher();
		this.context = context;
		this.adSpot = adSpot;
		requester.setAppId(appId);
		requester.fetchAd(context, adType, new ResponseListener(AdRequester.this, vmaxAdView, callback), createErrorListener(), adSpot, uniqueAdId, adKeys, wrapperCount, cacheEnabled, incomeB, incomeS, category, _minHtmlSize, url, customData, customTemplate, adShowControls, language);
	}

	public void requestRecommendedAd(final String urlSuffix, final AdDisplay.Callback callback, VmaxAdView vAdView) {
		if (requester != null) {
			requester.fetchRecommendedAd(urlSuffix, new RecommendResponseListener(this, callback, vAdView), createErrorListener());
		}
	}

	private RequestCallbacks.ErrorListener createErrorListener() {
		return new RequestCallbacks.ErrorListener() {
			@Override
			public final void onErrorResponse(Object response) {
				Log.i("vmax", "adrequester onErrorResponse:" + response);
				// Looks up the "1002" entry and overwrites its description with the failure's text
				// before passing it to the ad view.
				VmaxAdError error = (VmaxAdError) (VmaxAdError.getErrorList().get("1002"));
				error.setErrorDescription(response.toString());
				adView.onAdError(error);
			}
		};
	}

	public void cancel() {
		// Any exception thrown while cancelling is swallowed.
		try {
			if (requester != null) {
				requester.cancel();
			}
		} catch (Exception ex) { }
	}

	public void setListener(AdDisplay l) {
		this.listener = l;
	}

	public AdDisplay getListener() {
		return this.listener;
	}

	public boolean isHtml(Map<String, String> headers) {
		// True only when the header is present, non-empty and exactly "html" or "xhtml"; the match
		// is case-sensitive, so "HTML" gives false.
		return (headers.containsKey("X-VSERV-MARKUP") && TextUtils.isEmpty(headers.get("X-VSERV-MARKUP")) == false && ((headers.get("X-VSERV-MARKUP").equals("html")) || headers.get("X-VSERV-MARKUP").equals("xhtml")));
	}

	public boolean isVast(Map<String, String> headers) {
		return (headers.containsKey("X-VSERV-MARKUP") && TextUtils.isEmpty(headers.get("X-VSERV-MARKUP")) == false && headers.get("X-VSERV-MARKUP").equals("vast"));
	}
}
