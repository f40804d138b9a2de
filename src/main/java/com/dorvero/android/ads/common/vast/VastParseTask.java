package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.api.VastAdHandler;
import com.dorvero.android.ads.common.AdDisplay;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.util.AsyncTask;

import java.util.Map;

/**
 * AsyncTask used to offload the heavy VAST parsing work off the UI thread.
 * 
 * On completion or error, it signals its creator back at listener.onVastParsed()
 * and passes the parsed VAST or null object.
 */
public class VastParseTask extends AsyncTask {

	private AdDisplay.Listener listener;
	private Map<String, String> macros;
	private String mediaType;

	@Override
	protected final Object doInBackground(final Object[] params) {

		// The first parameter is the VAST xml.
		String vastData = (String) params[0];
		// Trimmed so that no leading whitespace comes before the xml declaration.
		VideoSelector videoSelectorInstance = parseVast(vastData.trim());

		return videoSelectorInstance;
	}
	
	@Override
	protected final void onPostExecute(final Object result) {

		VideoSelector videoSelectorInstance = (VideoSelector) result;
		// result is null when parsing threw; the listener still receives it along with the macros.
		listener.onVastParsed(videoSelectorInstance, macros);
	}

	public VastParseTask(AdDisplay.Listener listener,
			Map<String, String> macros, String mediaType) {
		this.listener = listener;
		this.macros = macros;
		this.mediaType = mediaType;
	}

	private VideoSelector parseVast(String vastData) {
		VastParser parser = new VastParser(mediaType);
		VideoSelector selector = null;
		try {
			selector = parser.parse(vastData);
		} catch (Exception e) {
			// Reporting casts the listener, so it must be a VastAdHandler.
			if (listener != null) {
				((VastAdHandler) listener).reportError("Error in parsing Vast Ad");
			}
		}
		return selector;
	}

}
