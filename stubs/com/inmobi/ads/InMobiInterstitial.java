package com.inmobi.ads;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for InMobi's interstitial (not served): load() loads on the next main-loop pass once
 * the SDK is initialised (else REQUEST_INVALID); show() displays the ad and closes it at once.
 */
public class InMobiInterstitial extends StandInAd {

    public interface InterstitialAdListener2 {
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdReceived(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdListener2 listener) {
        super(placementId);
        this.listener = listener;
    }

    @Override
    void loaded() {
        ready = true;
        listener.onAdReceived(this);
        listener.onAdLoadSucceeded(this);
    }

    @Override
    void loadFailed(InMobiAdRequestStatus status) {
        listener.onAdLoadFailed(this, status);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        // All three callbacks fire at once, so the ad counts as dismissed the moment it shows,
        // unlike InMobi, where the interstitial stays on screen until the user closes it.
        listener.onAdWillDisplay(this);
        listener.onAdDisplayed(this);
        listener.onAdDismissed(this);
    }
}
