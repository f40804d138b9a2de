package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.api.VastAdHandler;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that runs through the VAST tracking events for a VAST ad by
 * monitoring the progress of the video content.
 */
public class VastTrackingTask extends AsyncTask {

	PlaybackProgress progressSource;

	boolean firstQuartileFired = false;
	boolean midpointFired = false;
	boolean thirdQuartileFired = false;
	boolean startFired = false;
	boolean skipOffsetFired = false;
	boolean creativeViewFired = false;
	boolean fireCreativeViewOnStart;
	VastAdHandler listener;

	/**
	 * params[0] is the VastAdHandler and params[1] is the skip offset in whole seconds, or -1 for
	 * none. Polls until cancelled or until thirdQuartile fires.
	 */
	@Override
	protected final Object doInBackground(final Object[] params) {
		listener = (VastAdHandler) params[0];
		int contentStart = Integer.parseInt(params[1].toString());
		// Read once. A zero duration gives Infinity or NaN below, which cast to Integer.MAX_VALUE
		// or 0, so no quartile fires.
		float videoDuration = progressSource.fetchVideoDuration() / 1000.0F; // in
																			// seconds

		while (!isCancelled()) {
			float contentProgress = (float) (progressSource.fetchCurrentPosition() / 1000.0); 
			// Example: 12,500 ms of a 40,000 ms video gives 12.5 / 40 * 100 = 31, which fires
			// firstQuartile.
			int percent = (int) (contentProgress / videoDuration * 100.0F);

			// Manage the start event for any interested observers
			int kProgress = (int) contentProgress;

			// kProgress is truncated, so start fires only after a full second has played.
			if (kProgress > 0 && !startFired) {
				startFired = true;
				fireEvents("start");
			}

			// creativeView URLs are merged into the impression list, copied, then cleared and
			// removed so each fires only once. The ad is resumed afterwards.
			if (fireCreativeViewOnStart && kProgress >= 2
					&& !creativeViewFired) {
				creativeViewFired = true;
				AdFetcher fetcher = new AdFetcher();

				// Fire creative view event to all listeners
				List<String> creativeViewTrackers = listener
						.getTrackingUrls("creativeView");
				
				if (creativeViewTrackers != null
						&& creativeViewTrackers.size() > 0) {
					listener.getImpressionUrls().addAll(creativeViewTrackers);
				}

				for (int i = 0; i < listener.getImpressionUrls().size(); i++) {
					StringBuilder logStatement = new StringBuilder(
							"Firing VAST Event: Impression VAST url=")
							.append(listener.getImpressionUrls().get(i));
				
				}

				List<String> creativeViewTrackersUrls = new ArrayList<String>(
						listener.getImpressionUrls());
				// empty out the impression beacons bcuz we have already fired
				// them
				listener.getImpressionUrls().clear();
				// remove impression beacons from tracking events as well
				listener.removeTrackingEvents("creativeView");

				fetcher.fireImpressionUrls(creativeViewTrackersUrls);

				if (listener != null) {
					listener.resumeAd();
				}
			}

			// Manage skip offset event
			if (contentProgress >= contentStart && contentStart != -1
					&& !skipOffsetFired && listener != null) {
				skipOffsetFired = true;
				listener.pauseAd();
			}

			// fire each quartile event once
			if (percent >= 25 && percent <= 50) {
				if (!firstQuartileFired) {
					fireEvents("firstQuartile");
					firstQuartileFired = true;
				}
			} else if (percent >= 50 && percent <= 75) {
				if (!midpointFired) {
					fireEvents("midpoint");
					midpointFired = true;
				}
			} else if (percent >= 75 && percent <= 100) {
				if (!thirdQuartileFired) {
					fireEvents("thirdQuartile");
					thirdQuartileFired = true;
					break;
				}
			}
		}
		return null;

	}

	/**
	 * Creates the tracking task.
	 * 
	 * @param progress
	 *            the VAST video content progress source
	 * @param fireCreativeViewOnStart
	 *            whether the creative view event is fired after two seconds
	 *            of playback instead of with the start event
	 */
	public VastTrackingTask(PlaybackProgress progress,
			boolean fireCreativeViewOnStart) {
		progressSource = progress;
		this.fireCreativeViewOnStart = fireCreativeViewOnStart;

	}

	/**
	 * Fires the URLs for eventKey, then removes them so a later call cannot fire them again.
	 * getTrackingUrls must not return null here.
	 */
	private void fireEvents(String eventKey) {

		AdFetcher fetcher = new AdFetcher();

		List<String> urls = listener.getTrackingUrls(eventKey);
		for (int i = 0; i < urls.size(); i++) {
			StringBuilder logStatement = new StringBuilder(
					"Firing VAST Event: ").append(eventKey).append(" VAST url=")
					.append(urls.get(i));
		
		}

		fetcher.fireTrackingUrls(urls);
		listener.removeTrackingEvents(eventKey);

		// Use start event as a onScreen view event.
		if (!fireCreativeViewOnStart && eventKey.equals("start")) {
			// Fire creative view event to all listeners for on video screen
			List<String> creativeViewTrackers = listener
					.getTrackingUrls("creativeView");
			// When creativeView is not tied to two seconds, it fires with start together with the
			// pending impression URLs.
			if (creativeViewTrackers != null && creativeViewTrackers.size() > 0) {
				listener.getImpressionUrls().addAll(creativeViewTrackers);
			}

			for (int i = 0; i < listener.getImpressionUrls().size(); i++) {
				StringBuilder logStatement = new StringBuilder(
						"Firing VAST Event: event= Impression VAST url=")
						.append(listener.getImpressionUrls().get(i));
			
			}
			// The list is copied before getImpressionUrls is cleared, so the fired URLs survive
			// the clear.
			List<String> creativeViewTrackersUrls = new ArrayList<String>(
					listener.getImpressionUrls());
			listener.getImpressionUrls().clear(); // empty out the impression
													// beacons bcuz we have
													// already fired them
			listener.removeTrackingEvents("creativeView"); // remove
																		// impression
																		// beacons
																		// from
																		// tracking
																		// events
																		// as
																		// well
			fetcher.fireImpressionUrls(creativeViewTrackersUrls);
		}

	}

}
