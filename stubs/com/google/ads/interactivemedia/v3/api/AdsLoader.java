// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
// A request with an ad tag and a display container loads one ad; without them it fails.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final ImaSdkSettings settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    boolean contentCompleted;

    AdsLoader(ImaSdkSettings settings) {
        this.settings = settings;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // No tag is fetched here, so any non-empty tag with a container yields one ad,
                // whereas the IMA SDK requests the tag and reports an error when the request fails
                // or returns no ads.
                if (request.adTagUrl == null || request.adTagUrl.isEmpty() || request.adDisplayContainer == null) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("No ad tag or display container"));
                    for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                        listener.onAdError(event);
                    }
                    return;
                }
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.adDisplayContainer));
                for (AdsLoadedListener listener : loadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    public void contentComplete() {
        contentCompleted = true;
    }
}
