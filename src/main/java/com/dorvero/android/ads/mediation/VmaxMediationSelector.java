/*
 * Reads the mediated markup as JSON, creates the named adapter by reflection, and forwards the
 * adapter's events to the ad view. showAd, handleMediationImpression and onDestroy act only on an
 * adapter that loadAd created. This object is both the adapter's ad listener and, through the
 * "nativeListener" local parameter, its native listener. A native load wraps the adapter's JSON
 * into a NativeAd linked back to this selector.
 */
package com.dorvero.android.ads.mediation;

import android.view.View;
import android.widget.RelativeLayout;

import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAd;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs a mediated response: its markup names the adapter (a class of mediation.partners, e.g.
 * "InmobiInterstitial") and the partner's parameters ({"adapter": ..., "params": {...}}). The
 * adapter is loaded with them and its events reach the ad view; a native adapter's ad becomes the
 * view's NativeAd.
 */
public class VmaxMediationSelector implements VmaxCustomAdListener, VmaxCustomNativeAdListener {

	/**
	 * A prefix for short adapter names; a name containing a dot is used as a full class name.
	 */
	private static final String PARTNERS = "com.dorvero.android.ads.mediation.partners.";

	private final VmaxAdView adView;
	private final String markup;
	private VmaxCustomAd customAd;
	private String adapterName;

	public VmaxMediationSelector(VmaxAdView adView, String markup) {
		this.adView = adView;
		this.markup = markup;
	}

	public void loadAd() {
		try {
			JSONObject mediation = new JSONObject(markup);
			adapterName = mediation.getString("adapter");
			// For example, adapter "XInterstitial" loads PARTNERS + "XInterstitial" through its
			// no-argument constructor. A missing class, a missing constructor or a wrong type ends
			// in error 1009.
			customAd = (VmaxCustomAd) Class.forName(adapterName.contains(".") ? adapterName : PARTNERS + adapterName)
					.getDeclaredConstructor().newInstance();
			// The local parameters carry SDK objects: the partner holder to fill in, the ad view,
			// and this selector as the native listener.
			Map<String, Object> localParams = new HashMap<String, Object>();
			localParams.put("vmaxAdPartner", adView.getVmaxAdPartner());
			localParams.put("adview", adView);
			localParams.put("nativeListener", this);
			Map<String, Object> serverParams = new HashMap<String, Object>();
			JSONObject params = mediation.optJSONObject("params");
			if (params != null) {
				Iterator<String> keys = params.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Values are copied exactly as JSON gives them (strings, numbers, nested
					// objects), with no conversion.
					serverParams.put(key, params.get(key));
				}
			}
			customAd.loadAd(adView.getContext(), this, localParams, serverParams);
		} catch (JSONException | ReflectiveOperationException | ClassCastException e) {
			// Reported as an ordinary ad failure, so the view reaches STATE_AD_ERROR and the app
			// hears onAdError.
			onAdFailed("1009", "Mediation markup not usable: " + e.getMessage());
		}
	}

	public void showAd() {
		if (customAd != null) {
			customAd.showAd();
		}
	}

	public void onDestroy() {
		if (customAd != null) {
			customAd.onInvalidate();
			customAd = null;
		}
	}

	/** A mediated native ad is shown in these views: its adapter binds them and counts the impression. */
	public void handleMediationImpression(RelativeLayout container, View adView, List<View> clickViews) {
		if (customAd != null) {
			customAd.handleImpression(container, adView, clickViews);
		}
	}

	@Override
	public void onAdLoaded() {
		adView.onMediationAdReady();
	}

	@Override
	public void onAdLoaded(Object[] params) {
		// The adapter must pass the ad's JSONObject as the first element; anything else throws
		// ClassCastException here.
		NativeAd nativeAd = new NativeAd((JSONObject) params[0], adView.getContext());
		nativeAd.setMediation(adapterName, this);
		adView.onMediationNativeAd(nativeAd);
	}

	@Override
	public void onAdFailed(String errorCode, String errorDescription) {
		// Listed codes keep their title; unknown codes get "Mediation error" under the same code.
		Object known = VmaxAdError.getErrorList().get(errorCode);
		VmaxAdError error = known != null ? (VmaxAdError) known : new VmaxAdError(errorCode, "Mediation error");
		error.setErrorDescription(errorDescription);
		adView.onAdError(error);
	}

	@Override
	public void onAdShown() {
		// Shown counts as seen (event 2), which fires the impression URL once.
		adView.onAdView(2);
	}

	@Override
	public void onAdClicked() {
		adView.setAdState(VmaxAdView.AdState.STATE_AD_INTERACTED);
		if (adView.adListener != null) {
			adView.adListener.onAdClick();
		}
	}

	@Override
	public void onAdDismissed() {
		adView.dismissAd();
	}

	@Override
	public void onAdMediaStart() {
		if (adView.adListener != null) {
			adView.adListener.onAdMediaStart();
		}
	}

	@Override
	public void onVideoAdEnd(boolean completed) {
		if (adView.adListener != null) {
			// Partners give no duration here, so 0 is reported.
			adView.adListener.onAdMediaEnd(completed, 0);
		}
	}
}
