/*
 * Plain mutable holder with no checks. A new instance has a null URL and view and a zero size
 * until the setters fill them, and every value, null included, is stored as given.
 */
package com.dorvero.android.ads.nativeads;

import android.widget.ImageView;

/**
 * One image of a native ad: its URL and size, and the view a mediation partner drew it into.
 */
public class VmaxImage {
	private String url;
	private int width;
	private int height;
	private ImageView imageView;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
