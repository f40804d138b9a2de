/*
 * Holds one image request and, after ImageLoader runs, its result. The fields are package-visible
 * so the loader can write bitmap directly.
 */
package com.dorvero.android.ads.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image to load for a native ad: its URL, the view to show it in and the size to load it at
 * (in pixels; 0 keeps the image's own size).
 */
public class NativeImageDownload {
	final String url;
	final ImageView imageView;
	final int width;
	final int height;
	/**
	 * Null until ImageLoader's background pass decodes this entry; it stays null if an earlier
	 * entry failed.
	 */
	Bitmap bitmap;

	public NativeImageDownload(String url, ImageView imageView, int width, int height) {
		this.url = url;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
