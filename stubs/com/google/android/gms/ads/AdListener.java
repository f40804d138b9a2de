package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener (not served): the events an ad reports.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
