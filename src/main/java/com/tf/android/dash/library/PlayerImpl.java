/*
 * Caller-side front of the player. Queries read its own fields or PlayerImplInternal's fields
 * directly. Commands are posted as numbered messages to internalPlayer.handler, and replies come
 * back through PlayerHandler, which updates playbackState and pendingOps and notifies listeners.
 * CopyOnWriteArraySet lets listeners be iterated while new ones are added.
 */
package com.tf.android.dash.library;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;

final class PlayerImpl implements Player {

	private final PlayerImplInternal internalPlayer;

	final CopyOnWriteArraySet<PlayerListener> listeners;

	private final Handler handler;
	/**
	 * Two slots, all starting true; only index 1 is toggled here, and the same array object is
	 * passed to the internal player.
	 */
	private final boolean[] rendererEnabled;
  int playbackState;
  private boolean playWhenReady;
  int pendingOps;

	PlayerImpl(int minBufferMs, int minRebufferMs) {
    Log.i("PlayerImpl","Init 1.0.0");
    // Initial state 1, before any replies from the internal player.
    this.playbackState = 1;
		this.listeners = new CopyOnWriteArraySet<PlayerListener>();
		rendererEnabled = new boolean[2];
		Arrays.fill(rendererEnabled, true);

		// 내부 플레이어로부터 응답받기 위한 핸들러
		handler = new PlayerHandler(this);

		// 내부 플레이어를 생성하고 핸들러 객체를 전달한다.
		internalPlayer = new PlayerImplInternal(handler, playWhenReady, rendererEnabled, minBufferMs, minRebufferMs);
	}


	@Override
	public int getPlaybackState() {
		return playbackState;
	}

	@Override
	public void addListener(PlayerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void prepare(Renderer mediaSource) {
		internalPlayer.prepare(mediaSource );
	}

	@Override
	public void setPlayWhenReady(boolean playWhenReady) {
		// Unchanged values post nothing; every change raises pendingOps, which PlayerHandler
		// lowers when that change is acknowledged.
		if (this.playWhenReady != playWhenReady) {
			this.playWhenReady = playWhenReady;
			pendingOps++;
			internalPlayer.handler.obtainMessage(3, playWhenReady ? 1 : 0, 0)
					.sendToTarget();

			for (PlayerListener eventListener : listeners) {
				eventListener.onPlayerStateChanged(playbackState);
			}
		}
	}

	@Override
	public boolean getPlayWhenReady() {
		return playWhenReady;
	}

	@Override
	public void seekTo(int positionMs) {
		internalPlayer.handler.obtainMessage(6, positionMs, 0).sendToTarget();
	}

	@Override
	public int getDuration() {
		return internalPlayer.getDurationMs();
	}

	@Override
	public int getCurrentPosition() {
		// positionUs is in microseconds; dividing by 1000 gives milliseconds.
		return (int) (internalPlayer.positionUs / 1000);
	}

	@Override
	public int getBufferedPercentage() {

		long bufferedDurationUs = internalPlayer.bufferedPositionUs;

		// A buffered position of -1 stays -1; otherwise microseconds become milliseconds, so
		// 30000000 becomes 30000.
		int bufferedPosition = (bufferedDurationUs == -1) ? -1 : (int) (bufferedDurationUs / 1000);

		int duration = internalPlayer.getDurationMs();

		// An unknown buffer or duration gives 0 and a zero duration gives 100; otherwise a 30000
		// ms buffer over a 60000 ms duration gives 50.
		return (bufferedPosition == -1 || duration == -1) ? 0 : (duration == 0) ? 100
				: (bufferedPosition * 100) / duration;
	}

	@Override
	public void setRendererEnabled(boolean enabled) {
		// Posts only on a real change, with renderer index 1 in arg1 and the flag in arg2.
		if (rendererEnabled[1] != enabled) {
			rendererEnabled[1] = enabled;
			internalPlayer.handler
					.obtainMessage(8, 1, enabled ? 1 : 0)
					.sendToTarget();
		}
	}

	@Override
	public void sendMessages(PlayerMessage... messages) {
		internalPlayer.handler.obtainMessage(1, messages).sendToTarget();
	}

	@Override
	public void sendMessage(Renderer target, int messageType, Object message) {
		// The counter is incremented on the calling thread before the message is posted.
		internalPlayer.customMessagesSent++;
		internalPlayer.handler.obtainMessage(9, messageType, 0, Pair.create(target, message)).sendToTarget();
	}

	@Override
	public void stop() {
		internalPlayer.handler.sendEmptyMessage(4);
	}

	@Override
	public void release() {
		internalPlayer.release();
		// Drops replies still queued on this side, so no listener is called after release.
		handler.removeCallbacksAndMessages(null);
	}

}
