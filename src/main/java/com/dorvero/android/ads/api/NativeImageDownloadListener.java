/*
 * No data is passed here; ImageLoader's nested listener receives the images or the error text.
 */
package com.dorvero.android.ads.api;

/**
 * Told by ImageLoader when every image of a native ad is loaded, or when one failed.
 */
public interface NativeImageDownloadListener {
	void onTaskDone();

	void onTaskError();
}
