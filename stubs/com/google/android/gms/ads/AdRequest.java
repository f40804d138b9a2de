package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (not served): a request with no targeting.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
