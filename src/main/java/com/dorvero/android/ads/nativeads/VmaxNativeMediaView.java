/*
 * Wraps a VmaxNativeVastView that fills the frame, and routes the frame's own tap and long press
 * to the ad. State is kept in flags: startVideo loads and plays the URL only the first time. The
 * pause and resume calls flip a pair of flags the caller can read to avoid repeating itself. Once
 * the player reports completion, later resumes no longer restart playback. Impression URLs are
 * collected first and sent as one batch when the ad counts as seen.
 */
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.vast.VmaxNativeVastView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video of a native ad: plays the ad's media file in a VmaxNativeVastView, pauses and resumes
 * as the ad scrolls out of and into view, calls the ad's impression trackers once, opens the ad's
 * link on a tap and toggles fullscreen on a long press.
 */
public class VmaxNativeMediaView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
		MediaPlayer.OnCompletionListener {

	/** Told when the user makes the video fullscreen or small again. */
	public interface VmaxNativeVideoViewListener {
		void onVideoMaximised();

		void onVideoMinimized();

		void didVideoInteracted();
	}

	private final VmaxNativeVastView videoView;
	private final String videoUrl;
	/**
	 * Trackers gathered from the ad's body; they go out in one batch, so URLs added after that
	 * batch has been sent are never sent.
	 */
	private final List<String> impressionUrls = new ArrayList<String>();
	private VmaxNativeVideoViewListener listener;
	private String linkUrl;
	private boolean startVideoFired;
	private boolean videoAlreadyPaused;
	private boolean videoAlreadyResumed;
	private boolean videoCompleted;
	/** Shown fullscreen (a long press toggles it). */
	public boolean isFullscreen;
	private boolean impressionSent;

	public VmaxNativeMediaView(Context context, String videoUrl) {
		super(context);
		this.videoUrl = videoUrl;
		videoView = new VmaxNativeVastView(context);
		videoView.setOnCompletionListener(this);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public void setVmaxNativeVideoViewListener(VmaxNativeVideoViewListener listener) {
		this.listener = listener;
	}

	public void setLinkURL(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void addBodyImpressionToImpressionList(List<String> urls) {
		impressionUrls.addAll(urls);
	}

	/** Calls the impression trackers collected so far, once. */
	public void performImpressionTask() {
		// An empty list leaves impressionSent false, so a later call can still send once URLs
		// arrive. The copy hands the fetcher a snapshot that later additions don't touch.
		if (!impressionSent && !impressionUrls.isEmpty()) {
			impressionSent = true;
			new AdFetcher().fireImpressionUrls(new ArrayList<String>(impressionUrls));
		}
	}

	/** The ad is in view at least half: the impression counts. */
	public void sendStatusForAdInView() {
		performImpressionTask();
	}

	public void startVideo() {
		// A null URL leaves startVideoFired false, so nothing plays and a repeated call has no
		// effect either.
		if (!startVideoFired && videoUrl != null) {
			startVideoFired = true;
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.start();
		}
	}

	public void handlePauseVideo() {
		videoView.pause();
		videoAlreadyPaused = true;
		videoAlreadyResumed = false;
	}

	public void handleResumeVideo() {
		// After completion a resume only updates the flags; the player is not started again, so a
		// finished video stays at its end.
		if (!videoCompleted) {
			videoView.start();
		}
		videoAlreadyResumed = true;
		videoAlreadyPaused = false;
	}

	public boolean isStartVideoFired() {
		return startVideoFired;
	}

	public boolean isVideoAlreadyPaused() {
		return videoAlreadyPaused;
	}

	public boolean isVideoAlreadyResumed() {
		return videoAlreadyResumed;
	}

	public boolean isVideoCompleted() {
		return videoCompleted;
	}

	public boolean isNativeFullscreen() {
		return isFullscreen;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		videoCompleted = true;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.didVideoInteracted();
		}
		if (linkUrl != null && !linkUrl.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
			// The context may not be an Activity, and starting an activity from another kind of
			// context needs this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		isFullscreen = !isFullscreen;
		videoView.setFullScreen(isFullscreen);
		if (listener != null) {
			if (isFullscreen) {
				listener.onVideoMaximised();
			} else {
				listener.onVideoMinimized();
			}
		}
		// Returning true consumes the long press, so the click handler doesn't also fire and open
		// the link.
		return true;
	}
}
