/*
 * Writes the X-VSERV-UNIVERSAL header value of an ad response to storage through
 * FileUtils.storeFile, and stores "blank_header" instead when the value is null or empty.
 * ResponseListener creates it and calls run directly.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.text.TextUtils;

import com.dorvero.android.ads.util.FileUtils;

import java.util.Map;

final class StoreUniversalTask implements Runnable {

	final AdRequester adRequester;
	final Context context;
	final Map headers;

	StoreUniversalTask(final AdRequester adRequester, final Context context, final Map headers) {
		super();
		this.adRequester = adRequester;
		this.context = context;
		this.headers = headers;
	}

	@Override
	public final void run() {
		FileUtils.storeFile(this.context,
				(String) (TextUtils.isEmpty((String) this.headers.get("X-VSERV-UNIVERSAL")) ? "blank_header" : this.headers.get("X-VSERV-UNIVERSAL")));
	}
}
