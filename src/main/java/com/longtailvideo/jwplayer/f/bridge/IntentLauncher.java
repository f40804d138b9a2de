package com.longtailvideo.jwplayer.f.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.longtailvideo.jwplayer.events.listeners.UriLauncher;

import java.net.URISyntaxException;

/**
 * Launches intents parsed from URIs as browsable, without an explicit component or selector.
 *
 */
public final class IntentLauncher implements UriLauncher {

	private Context context;

	public IntentLauncher(Context context) {
		this.context = context;
	}

	/**
	 * Implements launch uri by creating a new intent and starting the activity
	 * @see UriLauncher#launchUri(String)
	 */
	@Override
	public final void launchUri(String str) {
		// The intent is marked browsable, and its component and selector are cleared. Only its
		// action, data and categories then decide which activity receives it.
		try {
			Intent intent = Intent.parseUri(str, 0);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			context.startActivity(intent);
        } catch (URISyntaxException e) {
            // A malformed URI is only logged, and nothing is launched.
            Log.e("JWPlayerSDK", "Invalid URI: " + e.getMessage());
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // No activity can handle the URI, so nothing is launched.
            Log.e("JWPlayerSDK", "No activity found for URI: " + e.getMessage());
        }
	}

}
