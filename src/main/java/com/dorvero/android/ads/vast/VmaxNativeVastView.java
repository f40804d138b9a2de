/*
 * Plays a video on a TextureView through a MediaPlayer. setVideoURI creates a fresh player and
 * prepares it asynchronously. start may come before or after preparation because it only sets
 * startWhenPrepared, which the prepared callback checks. The surface and the player arrive
 * independently, so whichever comes second attaches the surface to the player. Every query returns
 * 0 or false until prepared, and release clears prepared so a discarded player is never touched.
 */
package com.dorvero.android.ads.vast;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.dorvero.android.ads.common.vast.PlaybackProgress;

import java.io.IOException;

/**
 * Video view of a VAST ad: a TextureView playing the media file with a MediaPlayer, reporting
 * its progress to the tracking task. Playback starts once both the surface and the player are
 * ready; a fullscreen flag only records where the view is shown.
 */
public class VmaxNativeVastView extends TextureView implements TextureView.SurfaceTextureListener, PlaybackProgress {

	/**
	 * Set when the texture becomes available; it is not cleared when the texture is destroyed.
	 */
	public SurfaceTexture surfaceTexture;
	private MediaPlayer mediaPlayer;
	private Uri videoUri;
	private Surface surface;
	/**
	 * True only between the player's prepared callback and release; every call on the player is
	 * guarded by it.
	 */
	private boolean prepared;
	/**
	 * Remembers a start request so playback begins once preparation finishes; pause and
	 * stopPlayback clear it.
	 */
	private boolean startWhenPrepared;
	private boolean fullScreen;
	/**
	 * Kept here and applied in the prepared callback, so a volume set before preparation is not
	 * lost.
	 */
	private float volume = 1f;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public VmaxNativeVastView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public VmaxNativeVastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
		// A listener set after the player exists is passed on at once; openVideo passes the stored
		// ones to each new player.
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(listener);
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
		if (mediaPlayer != null) {
			mediaPlayer.setOnErrorListener(listener);
		}
	}

	public void setVideoURI(Uri uri) {
		videoUri = uri;
		openVideo();
	}

	private void openVideo() {
		if (videoUri == null) {
			return;
		}
		// Any earlier player is released first, so each URI gets its own player and prepared
		// starts false.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// Order: volume, then the outside listener, then the start check, so a listener
				// that calls pause clears startWhenPrepared and playback does not begin.
				mp.setVolume(volume, volume);
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				if (startWhenPrepared) {
					mp.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		try {
			mediaPlayer.setDataSource(getContext(), videoUri);
			// Before the texture is available surface is null; onSurfaceTextureAvailable attaches
			// it later.
			if (surface != null) {
				mediaPlayer.setSurface(surface);
			}
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalStateException e) {
			// A failure to set the source or prepare reaches the error listener as what
			// MEDIA_ERROR_UNKNOWN, extra MEDIA_ERROR_IO, and prepared stays false.
			if (onErrorListener != null) {
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
		}
	}

	public void start() {
		startWhenPrepared = true;
		// Before preparation only the flag is set, and the prepared callback starts playback.
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		startWhenPrepared = false;
		// The isPlaying check makes pause do nothing when the player is already paused.
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		// Ignored before preparation; the position is not remembered for later.
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public int getDuration() {
		// Returns 0 until prepared, so a caller dividing by the duration must check for 0.
		return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** Volume of both channels, 0 (muted) to 1. */
	public void setVolume(float volume) {
		this.volume = volume;
		if (mediaPlayer != null && prepared) {
			mediaPlayer.setVolume(volume, volume);
		}
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Stops, then releases; playback resumes only after setVideoURI opens a new player.
	 */
	public void stopPlayback() {
		startWhenPrepared = false;
		if (mediaPlayer != null && prepared) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// Player was not in a stoppable state; release it anyway.
			}
		}
		release();
	}

	/** Releases the player; setVideoURI opens it again. */
	public void suspend() {
		release();
	}

	private void release() {
		// Does nothing without a player, so it can be called twice; nulling the field makes every
		// later guard fail until openVideo.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}

	/**
	 * Progress reporting goes through the same guards, so a tracker reads 0 before preparation and
	 * after release.
	 */
	@Override
	public int fetchVideoDuration() {
		return getDuration();
	}

	@Override
	public int fetchCurrentPosition() {
		return getCurrentPosition();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surfaceTexture = texture;
		// A new Surface wraps the texture; a player that already exists switches to it now.
		surface = new Surface(texture);
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		if (mediaPlayer != null) {
			// The player is detached before the surface is released, so it never draws to a
			// released surface.
			mediaPlayer.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// Returning true lets the TextureView release the texture now.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
