// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
// One linear ad: init() reports LOADED; start() pauses the content, plays the ad through the
// display container's player, completes it and resumes the content.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsManager {
    private final AdDisplayContainer container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<AdEvent.AdEventListener>();
    private boolean destroyed;

    AdsManager(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    public void init() {
        post(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && container.player != null) {
                    container.player.playAd();
                }
            }
        });
        post(AdEvent.AdEventType.STARTED);
        // Here the ad is stopped and marked completed on the next looper turns without waiting for
        // it to play, while the IMA SDK completes an ad only when its player reports that it
        // ended.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && container.player != null) {
                    container.player.stopAd();
                }
            }
        });
        post(AdEvent.AdEventType.COMPLETED);
        post(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        post(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    public void pause() {
        post(AdEvent.AdEventType.PAUSED);
    }

    public void resume() {
        post(AdEvent.AdEventType.RESUMED);
    }

    public void destroy() {
        destroyed = true;
    }

    private void post(final AdEvent.AdEventType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdEvent event = new AdEvent(type);
                for (AdEvent.AdEventListener listener : listeners) {
                    listener.onAdEvent(event);
                }
            }
        });
    }
}
