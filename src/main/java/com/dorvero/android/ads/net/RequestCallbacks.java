package com.dorvero.android.ads.net;

import java.util.Map;

/**
 * Callbacks of an ad request: the body with its headers, or the reason it failed.
 */
public final class RequestCallbacks {

	private RequestCallbacks() {
	}

	public interface ResponseCallback {
		void onResponse(Object response, Map headers);
	}

	public interface ErrorListener {
		void onErrorResponse(Object error);
	}
}
