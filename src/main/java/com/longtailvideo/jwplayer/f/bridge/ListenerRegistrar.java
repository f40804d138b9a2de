/*
 * Declares one register overload per listener interface. An object implementing several listener
 * types must be cast to choose the overload it registers under, as PlayerModel and
 * VolumeController do, and registering it under one interface does not register it under the
 * others. registerError is the only method that takes no listener.
 */
package com.longtailvideo.jwplayer.f.bridge;

import com.longtailvideo.jwplayer.events.listeners.AdListeners;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;

/**
 * 
 * Basic interface for registering listeners for events.
 *
 */
public interface ListenerRegistrar {

	void register(AdListeners.OnAdSkippedListener listener);
	void register(AdListeners.OnAdCompleteListener listener);
	void register(AdListeners.OnAdErrorListener listener);
	void register(AdListeners.OnAdBreakEndListener listener);
	void register(AdListeners.OnAdPauseListener listener);
	void register(AdListeners.OnAdPlayListener listener);
	void register(PlayerListeners.OnVisualQualityListener listener);
	/**
	 * Though declared in AdListeners, this is what VolumeController registers through to switch
	 * the volume stream before playback.
	 */
	void register(AdListeners.OnBeforePlayListener listener);
	/**
	 * Deprecated but still called: PlayerModel registers itself through this overload and the
	 * other deprecated ones for caption changes, time and levels.
	 */
	@Deprecated
	void register(PlayerListeners.OnAudioTrackChangedListener listener);
	void register(PlayerListeners.OnAudioTracksListener listener);
	void register(PlayerListeners.OnBufferListener listener);
	@Deprecated
	void register(PlayerListeners.OnCaptionsChangedListener listener);
	void register(PlayerListeners.OnCaptionsListListener listener);
	void register(PlayerListeners.OnCompleteListener listener);
	void register(PlayerListeners.OnControlBarVisibilityListener listener);
	void register(PlayerListeners.OnErrorListener listener);
	void register(PlayerListeners.OnFullscreenListener listener);
	void register(PlayerListeners.OnIdleListener listener);
	void register(PlayerListeners.OnMuteListener listener);
	void register(PlayerListeners.OnPauseListener listener);
	void register(PlayerListeners.OnPlayListener listener);
	void register(PlayerListeners.OnPlaylistCompleteListener listener);
	void register(PlayerListeners.OnPlaylistItemListener listener);
	void register(PlayerListeners.OnPlaylistListener listener);
	@Deprecated
	void register(PlayerListeners.OnTimeListener listener);
	@Deprecated
	void register(PlayerListeners.OnLevelsListener listener);
	void register(PlayerListeners.OnSetupErrorListener listener);
	void register(PlayerListeners.OnLevelsChangedListener listener);
	void register(AdListeners.OnAdTimeListener listener);
	/**
	 * Takes a message and an exception instead of a listener.
	 */
	void registerError(String msg, Exception e);
}
