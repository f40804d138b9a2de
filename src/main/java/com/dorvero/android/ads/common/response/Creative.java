/*
 * One media creative: id, type, encoding fields, url, Tracking events and ClickTracking entries.
 */
package com.dorvero.android.ads.common.response;

import java.util.List;

public class Creative {
	public String mediaId;
	public String type;
	public String bitrate;
	public String codec;
	public String format;
	public String url;
	public List<Tracking> events;
	public List<ClickTracking> trackers;
}
