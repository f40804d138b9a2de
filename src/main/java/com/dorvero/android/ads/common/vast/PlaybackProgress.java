package com.dorvero.android.ads.common.vast;

/**
 * Source of the video playback progress.
 */

public interface PlaybackProgress {
	/**
	 * @return the total duration of the video in milliseconds
	 */
	int fetchVideoDuration();

	/**
	 * @return the current point of play in the video in milliseconds
	 */
	int fetchCurrentPosition();
}
