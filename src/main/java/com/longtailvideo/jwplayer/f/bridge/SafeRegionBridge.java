/*
 * Receives a safe region from page JavaScript as a JSON string and moves the work onto the given
 * Handler's thread. There it converts x, y, width and height from dp to pixels and answers the
 * request at the head of the player's safeRegionCallbacks queue.
 */
package com.longtailvideo.jwplayer.f.bridge;

import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeRegionBridge {

	/**
	 * Must be set before the page calls onSafeRegion, since run dereferences it.
	 */
	public PlayerCore player;
	private Handler handler;

	public SafeRegionBridge(Handler handler) {
		this.handler = handler;
	}

	@JavascriptInterface
	public final void onSafeRegion(final String json) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				PlayerCore core = SafeRegionBridge.this.player;
				// Converts the region from dp to pixels and hands it to the oldest waiting request
				if (!core.safeRegionCallbacks.isEmpty()) {
					try {
						JSONObject object = new JSONObject(json);
						// The int cast truncates: 11 dp at density 1.5 gives 16.5, stored as 16.
						int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, object.getInt("x"),
								core.context.getResources().getDisplayMetrics());
						int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, object.getInt("y"),
								core.context.getResources().getDisplayMetrics());
						int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, object.getInt("width"),
								core.context.getResources().getDisplayMetrics());
						int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, object.getInt("height"),
								core.context.getResources().getDisplayMetrics());
						// poll removes the answered request, so each message satisfies one
						// request.
						core.safeRegionCallbacks.poll().onSafeRegion(x, y, width, height);
					} catch (JSONException e) {
						// On a missing key or bad JSON nothing is polled, so the request stays
						// queued for the next message.
						Log.e("SAFEREGION", "Could not parse output of getSafeRegion().");
					}
				}
			}
		});
	}
}
