/*
 * A plain holder of one URL, set at construction and mutable afterwards.
 */
package com.dorvero.android.ads.common.response;

/**
 * One VAST ClickTracking (or CompanionClickTracking) URL.
 */
public class ClickTracking {
	public String url;

	public ClickTracking(String url) {
		this.url = url;
	}
}
