/*
 * A plain data holder. The duration stays VAST text rather than a number, and any field may be
 * null.
 */
package com.dorvero.android.ads.common.response;

import java.util.List;

/**
 * A VAST Linear creative: duration, media files, tracking events and video clicks.
 */
public class Linear {
	public String duration;
	public List<MediaFile> mediaFiles;
	public List<Tracking> trackingEvents;
	public AdSource videoClicks;
}
