/*
 * Builds a fresh single-entry header map on every call, so callers may add to it.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.os.Build;

import com.dorvero.android.ads.api.VmaxSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers the ad SDK sends with its calls.
 */
public final class NetUtils {

	private NetUtils() {
	}

	/** The User-Agent header: SDK version, Android version, device model and app package. */
	public static Map<String, String> getUserAgentHeader(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		// The package name ends the value; with a null context the value ends right after the
		// closing parenthesis that follows the model.
		headers.put("User-Agent", "Vmax/" + VmaxSdk.getSDKVersion() + " (Linux; Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ") " + (context != null ? context.getPackageName() : ""));
		return headers;
	}
}
