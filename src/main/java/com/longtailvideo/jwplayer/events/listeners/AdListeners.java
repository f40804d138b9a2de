/*
 * A namespace that cannot be instantiated, holding single-method listener interfaces; only the
 * time listener takes arguments.
 */
package com.longtailvideo.jwplayer.events.listeners;

/**
 * Listeners for the ad events that JavascriptEventBridge hands on from the page.
 */
public final class AdListeners {

    /**
     * Private so the holder is never instantiated.
     */
    private AdListeners() {
    }

    /**
     * Each ad event has its own interface, so a listener implements only the ones it needs.
     */
    public interface OnAdCompleteListener {
        void onAdComplete();
    }

    public interface OnAdSkippedListener {
        void onAdSkipped();
    }

    public interface OnAdErrorListener {
        void onAdError();
    }

    /** Position and duration in milliseconds. */
    public interface OnAdTimeListener {
        void onAdTime(long position, long duration);
    }

    public interface OnBeforePlayListener {
        void onBeforePlay();
    }

    public interface OnAdBreakEndListener {
        void onAdBreakEnd();
    }

    public interface OnAdSkipEndListener {
        void onAdSkipEnd();
    }

    public interface OnAdPauseListener {
        void onAdPause();
    }

    public interface OnAdPlayListener {
        void onAdPlay();
    }
}
