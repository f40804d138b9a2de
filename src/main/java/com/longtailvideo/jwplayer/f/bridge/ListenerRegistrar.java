package com.longtailvideo.jwplayer.f.bridge;

import com.longtailvideo.jwplayer.events.listeners.AdEvents;
import com.longtailvideo.jwplayer.events.listeners.PlayerEvents;

/**
 * 
 * Basic interface for registering listeners for events.
 *
 */
public interface ListenerRegistrar {

	/**
	 * There is one overload per listener type, so a class implementing several types must cast
	 * when it registers itself.
	 */
	void register(AdEvents.AdClickListener listener);
	void register(AdEvents.AdCompleteListener listener);
	void register(AdEvents.AdErrorListener listener);
	void register(AdEvents.AdImpressionListener listener);
	void register(AdEvents.AdPauseListener listener);
	void register(AdEvents.AdPlayListener listener);
	void register(AdEvents.AdScheduleListener listener);
	void register(AdEvents.VolumeControlListener listener);
	@Deprecated
	void register(PlayerEvents.BitrateListener listener);
	void register(PlayerEvents.TracksListener listener);
	void register(PlayerEvents.BufferListener listener);
	@Deprecated
	void register(PlayerEvents.PlaylistPositionListener listener);
	void register(PlayerEvents.PlaylistItemsListener listener);
	void register(PlayerEvents.StopListener listener);
	void register(PlayerEvents.ConfigStateListener listener);
	void register(PlayerEvents.ErrorListener listener);
	void register(PlayerEvents.FullScreenListener listener);
	void register(PlayerEvents.IdleListener listener);
	void register(PlayerEvents.ControlsListener listener);
	void register(PlayerEvents.PauseListener listener);
	void register(PlayerEvents.PlayListener listener);
	void register(PlayerEvents.SeekListener listener);
	void register(PlayerEvents.ItemListener listener);
	void register(PlayerEvents.PlaylistListener listener);
	@Deprecated
	void register(PlayerEvents.PlaybackTimeListener listener);
	@Deprecated
	void register(PlayerEvents.CaptionsListener listener);
	void register(PlayerEvents.ReadyListener listener);
	void register(PlayerEvents.QualityListener listener);
	void register(PlayerEvents.ProgressListener listener);
	void registerError(String msg, Exception e);
}
