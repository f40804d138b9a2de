/*
 * Attributes stay raw strings, so width, height and bitrate need parsing by whoever reads them.
 */
package com.dorvero.android.ads.common.response;

/**
 * A VAST MediaFile: its attributes and URL.
 */
public class MediaFile {
	public String width;
	public String height;
	public String type;
	public String delivery;
	public String bitrate;
	public String scalable;
	public String maintainAspectRatio;
	public String url;
}
