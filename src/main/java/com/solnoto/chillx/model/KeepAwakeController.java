/*
 * Keeps the device screen on while a JW Player view plays video or an ad, and lets it turn off
 * when playback stops. The constructor registers one object for eight player and ad events, and
 * every callback funnels into setKeepScreenOn, which adds or clears the window's keep-screen-on
 * flag. The flag reflects only the latest event, so an ad pause clears it even if the main video
 * resumes next.
 */
package com.solnoto.chillx.model;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Ties the window's keep-screen-on flag to player callbacks. onPlay and onAdPlay turn it on. Every other
 * callback, including the error one, turns it off.
 */
public final class KeepAwakeController implements com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdPauseListener,
        com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdCompleteListener,
        com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdPlayListener,
        com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdSkippedListener,
        com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdErrorListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnCompleteListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnErrorListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnPauseListener,
        com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnPlayListener {
    /**
     * The callbacks dereference this window, so it must be non-null.
     */
    private Window window;

    /**
     * Registers this object once under each listener role; the cast tells the event registry which
     * role each call adds.
     */
    public KeepAwakeController(JWPlayerView playerView, Window w) {
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnPlayListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnPauseListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnCompleteListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.PlayerListeners.OnErrorListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdSkippedListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdPlayListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdPauseListener) this);
        playerView.events.register((com.longtailvideo.jwplayer.events.listeners.AdListeners.OnAdCompleteListener) this);
        window = w;
    }

    /**
     * Adding or clearing the flag is idempotent, so repeated play or stop events leave the window
     * in the same state; while the flag is set, the system does not turn the screen off.
     */
    private void setKeepScreenOn(boolean on) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onPlay() {
        setKeepScreenOn(true);
    }

    @Override
    public final void onPause() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onComplete() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdPause() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onError(com.longtailvideo.jwplayer.ads.ParseFailure error) {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdPlay() {
        setKeepScreenOn(true);
    }

    @Override
    public final void onAdComplete() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdSkipped() {
        setKeepScreenOn(false);
    }

    @Override
    public final void onAdError() {
        setKeepScreenOn(false);
    }
}
