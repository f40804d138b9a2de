/*
 * Wraps a map of ad-server response headers and gives typed accessors for the X-VSERV-* keys. Each
 * getter checks that the map is non-null and the value non-empty, then returns or parses the
 * value, else falls back to a default such as 0, -1, "", null or a passed-in argument. The
 * constructor also copies the context header into a static field shared by all instances, so each
 * new instance overwrites it. resolveOrientation also pushes the chosen orientation to optional
 * Unity bridge classes by reflection.
 */
package com.dorvero.android.ads.response.headers;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.util.Constants;

import java.util.Map;

/**
 * The Class ResponseHeaders.
 */
public class ResponseHeaders implements Constants.ResponseHeaderKeys,
		Constants.ResponseHeaderValues {

	private Map<String, String> headers;
	/**
	 * Static, so it holds the context header of the most recently built instance with a non-null
	 * map; a null map leaves it unchanged.
	 */
	public static  String vservContext = null;

	/**
	 * Instantiates a new response headers.
	 * 
	 * @param headers
	 *            the headers
	 */
	public ResponseHeaders(Map<String, String> headers) {
		// The map is kept as given; with a null map every getter falls back to its default or
		// passed-in value.
		this.headers = headers;
		if(headers != null) {
			vservContext = headers.get("X-VSERV-CONTEXT");
			// A missing or empty context header is stored as "blank_header", so after a non-null
			// map the field is never null or empty.
			if(TextUtils.isEmpty(vservContext)) {
				vservContext = "blank_header";
			}
		}	
	}

	// for delayed loading
	/**
	 * Gets the delay.
	 * 
	 * @return the delay
	 */
	public int getDelay() {
		int value = 0;
		if (headers != null && headers.containsKey("X-VSERV-DELAY")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-DELAY"))) {
			String delay = headers.get("X-VSERV-DELAY");
			try {
				// A non-numeric delay such as "abc" is caught and yields 0, the same as no header.
				value = Integer.parseInt(delay);
			} catch (NumberFormatException e) {
			}
		}
		return value;
	}
	
	public int resolveOrientation(int contextOrientation) {
		
		// Without the header the caller's orientation is returned unchanged; any value other than
		// landscape or portrait (case-insensitive) maps to UNSPECIFIED.
		if(headers != null  && !TextUtils.isEmpty(headers.get("X-VSERV-AD-ORIENTATION"))) {
			if (headers.get("X-VSERV-AD-ORIENTATION").equalsIgnoreCase("landscape")) {
				notifyUnityOrientation("landscape");
				contextOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (headers.get("X-VSERV-AD-ORIENTATION").equalsIgnoreCase("portrait")) {
				notifyUnityOrientation("portrait");
				contextOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				notifyUnityOrientation("unspecified");
				contextOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			}
		}
		
		return contextOrientation;
	}
	
	public void notifyUnityOrientation(String orientation) {
		try {
			Log.i("vmax", "Initiate setOrientation_forUnity plugin");
			// Both bridge classes must load; if either is absent, Class.forName throws and the
			// catch only logs, so resolveOrientation still returns its result.
			Class<?> ybClass = Class.forName("com.dorvero.unity.plugin.android.UnityBridge");
			Class<?> yb = Class.forName("com.dorvero.unity.plugin.android.UnityBridgeIncent");
			
			if (null != ybClass && null != yb) {
				ybClass.getDeclaredMethod("setOrientation", new Class[]{String.class}).invoke(null, orientation);
				yb.getDeclaredMethod("setOrientation", new Class[]{String.class}).invoke(null, orientation);
			}
		} catch (Exception e) {
			Log.i("vmax", "Unity bridge class not found:: ");
		}
	}

	public boolean isMediaCacheDisabled(boolean flag) {
		// Only the value 1 disables the cache and any other number gives false; a non-numeric
		// value throws NumberFormatException, since nothing catches it here.
		if (headers != null && headers.containsKey("X-VSERV-DISABLE-MEDIACACHE") && !TextUtils.isEmpty(headers.get("X-VSERV-DISABLE-MEDIACACHE")))
			return Integer.parseInt(headers.get("X-VSERV-DISABLE-MEDIACACHE"))==1;
		return flag;
	}
	
	
	/**
	 * Gets the body.
	 * 
	 * @return the body
	 */
	public String getBody() {
		// An absent or empty body header yields "", never null.
		String body = "";
		if (headers != null && headers.containsKey("X-VSERV-BODY") && !TextUtils.isEmpty(headers.get("X-VSERV-BODY"))) {
			body = headers.get("X-VSERV-BODY");
		}
		return body;
	}
	/**
	 * 
	 * @return impression url
	 */
	public String getImpression() {
		String val = "";
		if (headers != null && headers.containsKey("X-VSERV-IMPRESSION") && !TextUtils.isEmpty(headers.get("X-VSERV-IMPRESSION")))
			val =  headers.get("X-VSERV-IMPRESSION");
		
		return val;
		
	}

	/**
	 * Gets the refresh rate.
	 * 
	 * @return the refresh rate
	 */
	public int getRefreshRate() {
		// -1 means no refresh rate header; unlike getDelay, a non-numeric value propagates
		// NumberFormatException.
		int rate = -1;
		if (headers != null 
				&& headers.containsKey("X-VSERV-AD-REFRESH-RATE")
						&& !TextUtils.isEmpty(headers.get("X-VSERV-AD-REFRESH-RATE"))) {
			String refreshRate = headers.get("X-VSERV-AD-REFRESH-RATE");
			rate = Integer.parseInt(refreshRate);
		}
		return rate;
	}

	/**
	 * Gets the image width.
	 * 
	 * @return the image width
	 */
	public int getImageWidth() {
		// Defaults to 0 when absent; a parse failure is not caught here, and getImageHeight
		// follows the same rule.
		int width = 0;
		if (headers != null 
				&& headers.containsKey("X-VSERV-IMAGE-WIDTH")
						&& !TextUtils.isEmpty(headers.get("X-VSERV-IMAGE-WIDTH"))) {
			width = Integer.parseInt(headers.get("X-VSERV-IMAGE-WIDTH"));
			
		}
		return width;
	}

	/**
	 * Gets the image height.
	 * 
	 * @return the image height
	 */
	public int getImageHeight() {
		int height = 0;
		if (headers != null
				&& headers.containsKey("X-VSERV-IMAGE-HEIGHT")
						&& !TextUtils.isEmpty(headers.get("X-VSERV-IMAGE-HEIGHT")))
			height = Integer.parseInt(headers.get("X-VSERV-IMAGE-HEIGHT"));
		return height;
	}

	/**
	 * Gets the zone type.
	 * 
	 * @return the zone type
	 */
	public int getZoneType() {
		int type = -1;
		if (headers != null && headers.containsKey("X-VSERV-ZONE-TYPE") && !TextUtils.isEmpty(headers.get("X-VSERV-ZONE-TYPE"))) {
			// Only the exact, case-sensitive "Banner" maps to UX_BANNER; any other non-empty
			// value, including "banner", becomes UX_INTERSTITIAL.
			type = headers.get("X-VSERV-ZONE-TYPE").equals("Banner") ? VmaxAdView.UX_BANNER
					: VmaxAdView.UX_INTERSTITIAL;
		}
		return type;
	}

	/**
	 * Gets the mediation tag.
	 * 
	 * @return the mediation tag
	 */
	public String getMediation() {
		// Returns null rather than "" when absent, unlike getBody and getImpression.
		String mediationTag = null;
		if (headers != null && headers.containsKey("X-VSERV-MEDIATION") && !TextUtils.isEmpty(headers.get("X-VSERV-MEDIATION"))) {
			mediationTag = headers.get("X-VSERV-MEDIATION");
		}
		return mediationTag;
	}

	/**
	 * Gets the mediation fallback tag.
	 * 
	 * @return the mediation fallback tag
	 */
	public String getMediationFallback() {
		String mediationFallbackTag = null;
		if (headers != null
				&& headers.containsKey("X-VSERV-MEDIATION-FALLBACK") && !TextUtils.isEmpty(headers.get("X-VSERV-MEDIATION-FALLBACK"))) {
			mediationFallbackTag = headers.get("X-VSERV-MEDIATION-FALLBACK");
		}
		return mediationFallbackTag;
	}
	
	public String getMediaPartner() {
		String mp = null;
		if(headers != null && headers.containsKey("X-VSERV-MP") && !TextUtils.isEmpty(headers.get("X-VSERV-MP")))
		mp = headers.get("X-VSERV-MP");
		return mp;
	}

	/**
	 * Gets the headers.
	 * 
	 * @return the headers
	 */
	public Map<String, String> getHeaders() {
		// Returns the wrapped map reference itself, so changes made through it are seen by every
		// getter.
		return headers;
	}

	/**
	 * Gets the reward for this ad.
	 * 
	 * @return reward availble if any
	 */
	public String getReward() {
		// The reward header value is returned unparsed, or null when it is absent or empty.
		String mediationFallbackTag = null;
		if (headers != null && headers.containsKey("X-VSERV-REWARD") && !TextUtils.isEmpty(headers.get("X-VSERV-REWARD"))) {
			mediationFallbackTag = headers.get("X-VSERV-REWARD");
		}
		return mediationFallbackTag;

	}

	public String getRequestId() {
		// Same null-or-value rule as the other string getters, written as a single conditional
		// expression.
		return headers!=null && headers.containsKey("X-VSERV-REQUEST-ID") && !TextUtils.isEmpty(headers.get("X-VSERV-REQUEST-ID")) ? headers.get("X-VSERV-REQUEST-ID") : null;
	}
}
