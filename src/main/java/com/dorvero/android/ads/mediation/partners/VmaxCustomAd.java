/*
 * Sets the contract every mediation adapter fulfils. loadAd starts loading the partner's ad and
 * reports the outcome through the given listener, showAd then displays it, and onInvalidate
 * releases it. showAd takes no arguments, so anything it needs has to be kept from the loadAd
 * call. handleImpression has an empty default, so only adapters that render native ads need to
 * override it.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * A mediation adapter: loads an ad of a partner SDK with the parameters the ad server sent, shows
 * it, and reports through a VmaxCustomAdListener.
 */
public abstract class VmaxCustomAd {

	/**
	 * @param localParams  the SDK's own objects for the adapter (partner record, listeners,
	 *                     targeting)
	 * @param serverParams the partner's ids and settings from the ad server
	 */
	public abstract void loadAd(Context context, VmaxCustomAdListener listener, Map<String, Object> localParams, Map<String, Object> serverParams);

	public abstract void showAd();

	/** Releases the partner's ad. */
	public abstract void onInvalidate();

	/**
	 * A native adapter's ad is rendered in convertView: the adapter binds it and listens for
	 * clicks on clickableViewList (or on clickableViews when there is no list).
	 */
	public void handleImpression(ViewGroup convertView, View clickableViews, List<View> clickableViewList) {
	}
}
