package com.dorvero.android.ads.net;

import java.util.Map;

/**
 * Callbacks of a plain fetch (a VAST wrapper's document): the body with its headers, or the
 * reason it failed.
 */
public final class Response {

	private Response() {
	}

	public interface ResponseCallback {
		void onResponse(Object result, Map headers);
	}

	public interface ErrorListener {
		void onError(Object error);
	}
}
