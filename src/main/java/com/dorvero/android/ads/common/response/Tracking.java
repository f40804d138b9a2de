/*
 * VmaxAdView fires the url of each companion entry whose event is creativeView.
 */
package com.dorvero.android.ads.common.response;

/**
 * One VAST Tracking element: the event it fires on and the URL to call.
 */
public class Tracking {
	public String event;
	public String url;
}
