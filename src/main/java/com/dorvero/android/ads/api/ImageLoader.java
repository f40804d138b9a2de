/*
 * Downloads each image over HTTP on a background thread, decodes it and scales it into its
 * NativeImageDownload, then on the main thread either sets every bitmap into its view and reports
 * success, or reports the first failure. doInBackground stops at the first failing download and
 * returns that failure's message as the task result. onPostExecute treats a null result as
 * success. Both listener kinds, registered through the two setNativeImageDownloadListener
 * overloads, hear the same outcome.
 */
package com.dorvero.android.ads.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvero.android.ads.util.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

/**
 * Loads the images of a native ad in the background, scales each to its requested size and sets
 * them into their views on the main thread; then tells the listener that all loaded, or that one
 * failed (and then no image is set).
 */
public class ImageLoader extends AsyncTask {

	/** Listener that receives the loaded images themselves. */
	public interface NativeImageDownloadListener {
		void done(Set<NativeImageDownload> imageDownloads);

		void error(String error);
	}

	/**
	 * Shared across threads: the worker writes each entry's bitmap field, and onPostExecute reads
	 * those fields after the task ends.
	 */
	private final Set<NativeImageDownload> imageDownloads;
	private com.dorvero.android.ads.api.NativeImageDownloadListener taskListener;
	private NativeImageDownloadListener listener;

	public ImageLoader(Set<NativeImageDownload> imageDownloads) {
		this.imageDownloads = imageDownloads;
	}

	public void setNativeImageDownloadListener(com.dorvero.android.ads.api.NativeImageDownloadListener taskListener) {
		this.taskListener = taskListener;
	}

	public void setNativeImageDownloadListener(NativeImageDownloadListener listener) {
		this.listener = listener;
	}

	/** Returns null when all loaded, else the error. */
	@Override
	protected Object doInBackground(Object[] params) {
		// Downloads run one after another. On a failure the later entries are never fetched, and
		// onPostExecute sets no image at all; for example, a 404 yields "Image download failed:
		// <url> (HTTP 404)".
		for (NativeImageDownload download : imageDownloads) {
			try {
				download.bitmap = load(download);
			} catch (IOException e) {
				return "Image download failed: " + download.url + " (" + e.getMessage() + ")";
			}
		}
		return null;
	}

	private static Bitmap load(NativeImageDownload download) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(download.url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				throw new IOException("not an image");
			}
			// Scaling needs both sizes to be positive; for example, a request of 0 by 50 keeps the
			// decoded size.
			if (download.width > 0 && download.height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, download.width, download.height, true);
			}
			return bitmap;
		} finally {
			connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Null means the loop finished without an IOException, so an empty set also counts as
		// success, with nothing to set.
		if (result == null) {
			for (NativeImageDownload download : imageDownloads) {
				if (download.imageView != null) {
					download.imageView.setImageBitmap(download.bitmap);
				}
			}
			if (taskListener != null) {
				taskListener.onTaskDone();
			}
			if (listener != null) {
				listener.done(imageDownloads);
			}
		} else {
			if (taskListener != null) {
				taskListener.onTaskError();
			}
			if (listener != null) {
				listener.error((String) result);
			}
		}
	}
}
