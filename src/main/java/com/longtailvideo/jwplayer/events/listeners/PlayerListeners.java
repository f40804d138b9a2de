/*
 * A namespace that cannot be instantiated, with one interface per player event. A listener
 * implements only the ones it wants, and each receives the event's data already converted to
 * native types such as playlist items, quality levels, tracks and flags.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.ads.BooleanFlag;
import com.longtailvideo.jwplayer.ads.ParseFailure;
import com.longtailvideo.jwplayer.audio.AudioTrack;
import com.longtailvideo.jwplayer.levels.LevelSelector;
import com.longtailvideo.jwplayer.levels.QualityLevel;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.tracks.Track;

import java.util.List;

/**
 * Listeners for the player events that JavascriptEventBridge hands on from the page.
 */
public final class PlayerListeners {

    /**
     * Private so the holder is never instantiated.
     */
    private PlayerListeners() {
    }

    public interface OnSetupErrorListener {
        /**
         * For a refused licence, PlayerCore passes the event bridge JSON text that holds a message
         * key.
         */
        void onSetupError(String message);
    }

    public interface OnPlaylistListener {
        void onPlaylist(List<PlaylistItem> playlist);
    }

    public interface OnPlaylistItemListener {
        /**
         * Carries both the index and the item, so a listener need not keep the playlist itself.
         */
        void onPlaylistItem(int index, PlaylistItem item);
    }

    public interface OnPlayListener {
        void onPlay();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnBufferListener {
        void onBuffer();
    }

    public interface OnIdleListener {
        void onIdle();
    }

    public interface OnErrorListener {
        /**
         * Failures arrive as a ParseFailure object, not as an exception.
         */
        void onError(ParseFailure failure);
    }

    /** Position and duration in milliseconds. */
    public interface OnTimeListener {
        void onTime(long position, long duration);
    }

    public interface OnFullscreenListener {
        /**
         * The boolean gives the new fullscreen state.
         */
        void onFullscreen(boolean fullscreen);
    }

    public interface OnLevelsListener {
        void onLevels(List<QualityLevel> levels);
    }

    public interface OnLevelsChangedListener {
        /**
         * Gives only an index; the QualityLevel objects come through OnLevelsListener.
         */
        void onLevelsChanged(int currentQuality);
    }

    public interface OnVisualQualityListener {
        void onVisualQuality(LevelSelector selector);
    }

    public interface OnAudioTracksListener {
        void onAudioTracks(List<AudioTrack> tracks);
    }

    public interface OnAudioTrackChangedListener {
        /**
         * Gives only an index; the AudioTrack objects come through OnAudioTracksListener.
         */
        void onAudioTrackChanged(int currentTrack);
    }

    public interface OnMuteListener {
        void onMute(boolean mute);
    }

    public interface OnCaptionsListListener {
        void onCaptionsList(List<Track> tracks);
    }

    public interface OnCaptionsChangedListener {
        /**
         * Unlike the level and audio changes, this one carries the track list along with the
         * index.
         */
        void onCaptionsChanged(int index, List<Track> tracks);
    }

    public interface OnPlaylistCompleteListener {
        void onPlaylistComplete();
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnDisplayClickListener {
        void onDisplayClick();
    }

    public interface OnControlBarVisibilityListener {
        /**
         * Visibility comes as a BooleanFlag, not as a primitive boolean.
         */
        void onControlBarVisibilityChanged(BooleanFlag visibility);
    }
}
