package com.dorvero.android.ads.network;

import java.util.Map;

/**
 * Callbacks of a fetched image: the Bitmap, or the reason it failed.
 */
public final class AdCallbacks {

	private AdCallbacks() {
	}

	public interface ResponseCallback {
		void onResponse(Object response, Map headers);
	}

	public interface ErrorListener {
		void onError(Object error);
	}
}
