package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.events.AdPlayListener;

/**
 * Posted when the content ends: the ad listeners are asked to play, which plays the next break if
 * one remains.
 */
public final class AdHandler$1 implements Runnable {
    final AdHandler this$0;

    public AdHandler$1(AdHandler adHandler) {
        this.this$0 = adHandler;
    }

    @Override
    public final void run() {
        if (this$0.adQueue.hasMore()) {
            for (Object listener : this$0.adListeners) {
                ((AdPlayListener) listener).onPlayRequested();
            }
        }
    }
}
