package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.skin.PlayerConfig;
import com.longtailvideo.jwplayer.f.bridge.ListenerRegistrar;
import com.longtailvideo.jwplayer.ads.BooleanFlag;
import com.longtailvideo.jwplayer.events.listeners.AdEvents;
import com.longtailvideo.jwplayer.events.listeners.PlayerEvents;
import com.longtailvideo.jwplayer.audio.AudioTrack;
import com.longtailvideo.jwplayer.levels.LevelSelector;
import com.longtailvideo.jwplayer.levels.QualityLevel;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.tracks.Track2;

import java.util.List;

/**
 * Keeps the player's state up to date from the events it is registered for.
 * 
 */
public final class PlayerModel implements
		AdEvents.AdScheduleListener, PlayerEvents.BitrateListener, PlayerEvents.TracksListener,
		PlayerEvents.BufferListener, PlayerEvents.PlaylistPositionListener, PlayerEvents.PlaylistItemsListener,
		PlayerEvents.ConfigStateListener, PlayerEvents.FullScreenListener, PlayerEvents.IdleListener,
		PlayerEvents.ControlsListener, PlayerEvents.PauseListener, PlayerEvents.PlayListener,
		PlayerEvents.ItemListener, PlayerEvents.PlaylistListener, PlayerEvents.PlaybackTimeListener,
		PlayerEvents.CaptionsListener, PlayerEvents.QualityListener, PlayerEvents.ProgressListener {

	// Lists
	public List<Track2> playlistItems;
	/**
	 * Each list is stored as the reference received, with no copy. The last event for a field
	 * decides its value.
	 */
	public List<PlaylistItem> playlist;
	public List<AudioTrack> tracks;
	public List<QualityLevel> captions;
	public LevelSelector adSchedule;

	// Playback
	public PlaybackState state = PlaybackState.IDLE;
	/**
	 * state is the last event's value. Nothing checks that a change, such as PAUSED to BUFFERING,
	 * is allowed.
	 */
	public int playlistIndex;
	PlaylistItem currentItem;
	public int playlistPosition;
	public long position;
	public long duration;
	public int levelIndex;
	public int bitrate;

	// Configurations
	public boolean isLive;
	public boolean fullScreen;
	public boolean isHtml5;
	public boolean controlsVisible;
	public PlayerConfig config;

	/**
	 * Create a new PlayerModel and register it for all the events it keeps track of
	 * @param registrar
	 * @param config
	 */
	public PlayerModel(ListenerRegistrar registrar, PlayerConfig config) {
		this.config = config;
		// isHtml5 comes from config.getControls() and no listener here changes it. A null config
		// throws here.
		isHtml5 = config.getControls();
		// The casts pick the register overload for each listener type this class implements.
		registrar.register((PlayerEvents.BufferListener) this);
		registrar.register((PlayerEvents.PlaylistPositionListener) this);
		registrar.register((PlayerEvents.PlaylistItemsListener) this);
		registrar.register((PlayerEvents.FullScreenListener) this);
		registrar.register((PlayerEvents.IdleListener) this);
		registrar.register((PlayerEvents.PauseListener) this);
		registrar.register((PlayerEvents.PlayListener) this);
		registrar.register((PlayerEvents.ItemListener) this);
		registrar.register((PlayerEvents.PlaylistListener) this);
		registrar.register((PlayerEvents.CaptionsListener) this);
		registrar.register((PlayerEvents.QualityListener) this);
		registrar.register((AdEvents.AdScheduleListener) this);
		registrar.register((PlayerEvents.PlaybackTimeListener) this);
		registrar.register((PlayerEvents.ProgressListener) this);
		registrar.register((PlayerEvents.BitrateListener) this);
		registrar.register((PlayerEvents.TracksListener) this);
		registrar.register((PlayerEvents.ControlsListener) this);
		registrar.register((PlayerEvents.ConfigStateListener) this);
	}

	/* BufferListener implementation */
	@Override
	public final void onBuffering() { state = PlaybackState.BUFFERING; }

	/* (non-Javadoc)
	 * @see PlayerEvents.PlaylistPositionListener#setPlaylistPosition(int, java.util.List)
	 */
	@Override
	public final void setPlaylistPosition(int position, List<Track2> playlistItems) {
		// The position argument goes to playlistPosition, not to the playback position field, and
		// the item list is replaced too.
		this.playlistPosition = position;
		this.playlistItems = playlistItems;
	}
	
	/* (non-Javadoc)
	 * @see PlayerEvents.PlaylistItemsListener#setPlaylistItems(java.util.List)
	 */
	@Override
	public final void setPlaylistItems(List<Track2> playlistItems) {
		this.playlistItems = playlistItems;
	}

	/* FullScreenListener implementation */
	@Override
	public final void setFullScreen(boolean fullscreen) { this.fullScreen = fullscreen; }

	/* IdleListener implementation */
	@Override
	public final void onIdle() { state = PlaybackState.IDLE; }

	/* PauseListener implementation */
	@Override
	public final void onPause() { state = PlaybackState.PAUSED; }

	/* PlayListener implementation */
	@Override
	public final void onPlay() { state = PlaybackState.PLAYING; }

	/* ItemListener implementation */
	@Override
	public final void setItem(int index, PlaylistItem item) {
		this.playlistIndex = index;
		this.currentItem = item;
	}

	/* (non-Javadoc)
	 * @see PlayerEvents.PlaylistListener#setPlaylist(java.util.List)
	 */
	@Override
	public final void setPlaylist(List<PlaylistItem> items) {
		this.playlist = items;
	}

	/* (non-Javadoc)
	 * @see PlayerEvents.CaptionsListener#setCaptions(java.util.List)
	 */
	@Override
	public final void setCaptions(List<QualityLevel> levels) {
		this.captions = levels;
	}
	
	/* QualityListener implementation */
	@Override
	public final void setQuality(int level) { this.levelIndex = level; }

	/* AdScheduleListener implementation */
	@Override
	public final void setAdSchedule(LevelSelector schedule) { this.adSchedule = schedule; }

	/* PlaybackTimeListener implementation */
	@Override
	public final void setPlaybackTime(long position, long duration) {
		// setPlaybackTime and setProgress write the same two fields, so whichever arrives last
		// wins.
		this.position = position;
		this.duration = duration;
	}

	/* ProgressListener implementation */
	@Override
	public final void setProgress(long position, long duration) {
		this.position = position;
		this.duration = duration;
	}

	/* BitrateListener implementation */
	@Override
	public final void setBitrate(int bitrate) { this.bitrate = bitrate; }

	/* TracksListener implementation */
	@Override
	public final void setTracks(List<AudioTrack> tracks) { this.tracks = tracks; }

	/* ControlsListener implementation */
	@Override
	public final void setControlsVisible(boolean visible) {
		this.controlsVisible = visible;
	}

	/* ConfigStateListener implementation */
	@Override
	public final void setConfigState(BooleanFlag state) { this.isLive = state.enabled; }
}
