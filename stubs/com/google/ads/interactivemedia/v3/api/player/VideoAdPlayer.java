// Stand-in for the IMA SDK (Google Interactive Media Ads), which is not served: a plain ad flow.
package com.google.ads.interactivemedia.v3.api.player;

/** The player an ad plays on. */
public interface VideoAdPlayer {
    /**
     * The IMA SDK's player interface also loads, pauses and resumes ads and takes callbacks.
     */
    void playAd();

    void stopAd();
}
