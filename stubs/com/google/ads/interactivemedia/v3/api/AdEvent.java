// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
package com.google.ads.interactivemedia.v3.api;

public final class AdEvent {

    public enum AdEventType {
        /**
         * The IMA SDK has many more types, such as CLICKED and SKIPPED.
         */
        LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED, RESUMED, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
