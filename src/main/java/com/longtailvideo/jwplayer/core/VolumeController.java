package com.longtailvideo.jwplayer.core;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.longtailvideo.jwplayer.f.bridge.ListenerRegistrar;
import com.longtailvideo.jwplayer.events.listeners.AdListeners;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;

/**
 * Switches the activity's volume control stream between the music stream and
 * the platform default.
 */
public final class VolumeController implements AdListeners.OnBeforePlayListener, PlayerListeners.OnCompleteListener,
		PlayerListeners.OnPauseListener {

	/**
	 * Only an Activity context changes the volume stream. Any other context makes every method
	 * here do nothing.
	 */
	private Context context;

	/**
	 * Instantiate a new VolumeController and register it for its events
	 */
	public VolumeController(Context context, ListenerRegistrar registrar) {
		this.context = context;
		registrar.register((AdListeners.OnBeforePlayListener) this);
		registrar.register((PlayerListeners.OnCompleteListener) this);
		registrar.register((PlayerListeners.OnPauseListener) this);
	}

	/**
	 * Sets the volume control stream to music if the context is an activity
	 * 
	 * @see AdListeners.OnBeforePlayListener#onBeforePlay()
	 */
	@Override
	public final void onBeforePlay() {
		// An Activity Context sets music stream
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Hands the volume control stream back to the platform
	 * 
	 * @see PlayerListeners.OnCompleteListener#onComplete()
	 */
	@Override
	public final void onComplete() {
		// Stop and pause both hand the hardware volume keys back to the platform default stream.
		resetVolumeControl();
	}

	/**
	 * Hands the volume control stream back to the platform
	 * 
	 * @see PlayerListeners.OnPauseListener#onPause()
	 */
	@Override
	public final void onPause() {
		resetVolumeControl();
	}

	/**
	 * Reset the Volume Control stream
	 */
	private void resetVolumeControl() {
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		}
	}
}
