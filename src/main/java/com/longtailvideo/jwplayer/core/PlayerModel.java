/*
 * Mirrors player and ad events into public fields that other code reads. The constructor registers
 * this one object with the registrar under each of its eighteen listener interfaces. Each callback
 * then overwrites the matching fields with the event's arguments, so each field holds the value
 * from the most recent event of its kind. Four callbacks move state between IDLE, BUFFERING,
 * PLAYING and PAUSED, and onTime and onAdTime share position and duration. Lists are kept as the
 * very objects the events pass in, without copying.
 */
package com.longtailvideo.jwplayer.core;

import com.longtailvideo.jwplayer.skin.PlayerConfig;
import com.longtailvideo.jwplayer.f.bridge.ListenerRegistrar;
import com.longtailvideo.jwplayer.ads.BooleanFlag;
import com.longtailvideo.jwplayer.events.listeners.AdListeners;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;
import com.longtailvideo.jwplayer.audio.AudioTrack;
import com.longtailvideo.jwplayer.levels.LevelSelector;
import com.longtailvideo.jwplayer.levels.QualityLevel;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.tracks.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the player's state up to date from the events it is registered for.
 * 
 */
public final class PlayerModel implements
		PlayerListeners.OnVisualQualityListener, PlayerListeners.OnAudioTrackChangedListener, PlayerListeners.OnAudioTracksListener,
		PlayerListeners.OnBufferListener, PlayerListeners.OnCaptionsChangedListener, PlayerListeners.OnCaptionsListListener,
		PlayerListeners.OnControlBarVisibilityListener, PlayerListeners.OnFullscreenListener, PlayerListeners.OnIdleListener,
		PlayerListeners.OnMuteListener, PlayerListeners.OnPauseListener, PlayerListeners.OnPlayListener,
		PlayerListeners.OnPlaylistItemListener, PlayerListeners.OnPlaylistListener, PlayerListeners.OnTimeListener,
		PlayerListeners.OnLevelsListener, PlayerListeners.OnLevelsChangedListener, AdListeners.OnAdTimeListener {

	// Lists
	public List<Track> playlistItems;
	/**
	 * Null until the first onPlaylist event, then the list object that event passed.
	 */
	public List<PlaylistItem> playlist;
	public List<AudioTrack> tracks;
	/**
	 * Holds the QualityLevel list from onLevels, and is null before that event.
	 */
	public List<QualityLevel> captions;
	/**
	 * Set by onVisualQuality to the LevelSelector it receives, and is null before that.
	 */
	public LevelSelector adSchedule;

	// Playback
	public PlaybackState state = PlaybackState.IDLE;
	/**
	 * Index from the latest onPlaylistItem, 0 before the first one; nothing checks it against the
	 * playlist size.
	 */
	public int playlistIndex;
	PlaylistItem currentItem;
	/**
	 * Only onCaptionsChanged writes this; onCaptionsList replaces playlistItems but leaves this
	 * position as it was.
	 */
	public int playlistPosition;
	/**
	 * Written by both onTime and onAdTime, so during ads it reports the ad's values until the next
	 * onTime overwrites them.
	 */
	public long position;
	public long duration;
	/**
	 * Set from onLevelsChanged.
	 */
	public int levelIndex;
	/**
	 * Set from the argument of onAudioTrackChanged.
	 */
	public int bitrate;

	// Configurations
	public boolean isLive;
	public boolean fullScreen;
	public boolean isHtml5;
	/**
	 * Copied from BooleanFlag.enabled in onControlBarVisibilityChanged, and false until the first
	 * such event.
	 */
	public boolean controlsVisible;
	public boolean muted;
	public PlayerConfig config;

	/**
	 * Create a new PlayerModel and register it for all the events it keeps track of
	 * @param registrar
	 * @param config
	 */
	public PlayerModel(ListenerRegistrar registrar, PlayerConfig config) {
		this.config = config;
		// Read once from config.getControls(); no callback updates it afterwards.
		isHtml5 = config.getControls();
		// Each cast picks one register overload, because this object matches every listener
		// overload it implements and the call would otherwise be ambiguous. Dropping a line stops
		// the matching fields from updating.
		registrar.register((PlayerListeners.OnBufferListener) this);
		registrar.register((PlayerListeners.OnCaptionsChangedListener) this);
		registrar.register((PlayerListeners.OnCaptionsListListener) this);
		registrar.register((PlayerListeners.OnFullscreenListener) this);
		registrar.register((PlayerListeners.OnIdleListener) this);
		registrar.register((PlayerListeners.OnPauseListener) this);
		registrar.register((PlayerListeners.OnPlayListener) this);
		registrar.register((PlayerListeners.OnPlaylistItemListener) this);
		registrar.register((PlayerListeners.OnPlaylistListener) this);
		registrar.register((PlayerListeners.OnLevelsListener) this);
		registrar.register((PlayerListeners.OnLevelsChangedListener) this);
		registrar.register((PlayerListeners.OnVisualQualityListener) this);
		registrar.register((PlayerListeners.OnTimeListener) this);
		registrar.register((AdListeners.OnAdTimeListener) this);
		registrar.register((PlayerListeners.OnAudioTrackChangedListener) this);
		registrar.register((PlayerListeners.OnAudioTracksListener) this);
		registrar.register((PlayerListeners.OnMuteListener) this);
		registrar.register((PlayerListeners.OnControlBarVisibilityListener) this);
	}

	/* BufferListener implementation */
	@Override
	public final void onBuffer() { state = PlaybackState.BUFFERING; }

	/* (non-Javadoc)
	 * @see PlayerListeners.OnCaptionsChangedListener#setPlaylistPosition(int, java.util.List)
	 */
	@Override
	public final void onCaptionsChanged(int position, List<Track> playlistItems) {
		this.playlistPosition = position;
		this.playlistItems = playlistItems;
	}
	
	/* (non-Javadoc)
	 * @see PlayerListeners.OnCaptionsListListener#setPlaylistItems(java.util.List)
	 */
	@Override
	public final void onCaptionsList(List<Track> playlistItems) {
		// Replaces the list only, keeping playlistPosition from the last onCaptionsChanged.
		this.playlistItems = playlistItems;
	}

	/* FullScreenListener implementation */
	@Override
	public final void onFullscreen(boolean fullscreen) { this.fullScreen = fullscreen; }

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
	public final void onPlaylistItem(int index, PlaylistItem item) {
		// Index and item come from the same event, so they always describe the same entry.
		this.playlistIndex = index;
		this.currentItem = item;
	}

	/* (non-Javadoc)
	 * @see PlayerListeners.OnPlaylistListener#setPlaylist(java.util.List)
	 */
	@Override
	public final void onPlaylist(List<PlaylistItem> items) {
		this.playlist = items;
	}

	/* (non-Javadoc)
	 * @see PlayerListeners.OnLevelsListener#setCaptions(java.util.List)
	 */
	@Override
	public final void onLevels(List<QualityLevel> levels) {
		this.captions = levels;
	}
	
	/* QualityListener implementation */
	@Override
	public final void onLevelsChanged(int level) { this.levelIndex = level; }

	/* AdScheduleListener implementation */
	@Override
	public final void onVisualQuality(LevelSelector schedule) { this.adSchedule = schedule; }

	/* PlaybackTimeListener implementation */
	@Override
	public final void onTime(long position, long duration) {
		this.position = position;
		this.duration = duration;
	}

	/* ProgressListener implementation */
	@Override
	public final void onAdTime(long position, long duration) {
		// Writes the same fields as onTime, so the two event streams overwrite each other.
		this.position = position;
		this.duration = duration;
	}

	/* BitrateListener implementation */
	@Override
	public final void onAudioTrackChanged(int bitrate) { this.bitrate = bitrate; }

	/* TracksListener implementation */
	@Override
	public final void onAudioTracks(List<AudioTrack> tracks) { this.tracks = tracks; }

	/* ControlsListener implementation */
	@Override
	public final void onMute(boolean visible) {
		// The parameter named visible is what ends up in muted.
		this.muted = visible;
	}

	/* ConfigStateListener implementation */
	@Override
	public final void onControlBarVisibilityChanged(BooleanFlag state) { this.controlsVisible = state.enabled; }

	/**
	 * ArrayList that starts with exactly one element, the given item, and stays an ordinary
	 * mutable list afterwards.
	 */
	static final class SingleItemPlaylist extends ArrayList<PlaylistItem> {
		final PlayerModel val$model;
		final PlaylistItem val$item;

		SingleItemPlaylist(PlayerModel playerModel, PlaylistItem playlistItem) {
			this.val$model = playerModel;
			this.val$item = playlistItem;
			// Runs after val$item is assigned, so the stored item is the one added.
			add(this.val$item);
		}
	}
}
