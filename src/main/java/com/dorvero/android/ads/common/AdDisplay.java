/*
 * Holds the state that every response handler shares: the raw response, its headers wrapped as
 * ResponseHeaders, its cookies, and the Callback into the ad view. The interfaces are the channels
 * back to the view: Callback for a response's outcome, Listener for VAST parsing and page events,
 * DisplayListener for the expanded popup. clearAdData drops the response data but keeps callback
 * and adFetcher.
 */
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.response.headers.ResponseHeaders;

import java.util.Map;

/**
 * Base of the handlers that turn one ad response into something to show (HTML/MRAID, VAST,
 * native): it keeps the response, its headers and cookies and the ad view's callback.
 */
public abstract class AdDisplay {

	/** How a handler reports to the ad view. */
	public interface Callback {
		/** A native or mediated response: its markup, or null for a mediated one. */
		void onAdResponse(String response);

		/** The HTML markup to load, or null when there is none. */
		void onResponseReady(String markup);

		/** A parsed VAST ad is ready to play. */
		void onAdReady(Object ad);
	}

	/** Events of a VAST parse and of an ad web page. */
	public interface Listener {
		/**
		 * Every Listener method is a default no-op, so an implementer overrides only the events it
		 * needs.
		 */
		default void onVastParsed(VideoSelector vast, Map<String, String> cookies) {
		}

		/** The ad page has loaded. */
		default void onDisplay() {
		}

		/** The user left the ad page through one of its links. */
		default void onClose() {
		}
	}

	/** Told when the expanded ad's popup is closed (false) or opened again (true). */
	public interface DisplayListener {
		void onPopupCallback(boolean status);
	}

	protected Callback callback;
	protected AdFetcher adFetcher;
	/**
	 * Typed as Object because handlers store different kinds: NativeAd2 stores the response
	 * string, while VmaxAdView reads a VAST handler's response as a VideoSelector.
	 */
	private Object adResponse;
	private ResponseHeaders adInfo;
	private Map<String, String> cookies;

	public void setAdResponse(Object adResponse) {
		this.adResponse = adResponse;
	}

	public Object getAdResponse() {
		return adResponse;
	}

	public void setHeaders(Map<String, String> headers) {
		// Wrapped at once; calling again replaces the earlier headers.
		this.adInfo = new ResponseHeaders(headers);
	}

	/** The response's headers, read through their named getters; null before setHeaders. */
	public ResponseHeaders getAdInfo() {
		return adInfo;
	}

	public void setCookies(Map<String, String> cookies) {
		this.cookies = cookies;
	}

	public Map<String, String> getCookies() {
		return cookies;
	}

	public void clearAdData() {
		adResponse = null;
		adInfo = null;
		cookies = null;
	}
}
