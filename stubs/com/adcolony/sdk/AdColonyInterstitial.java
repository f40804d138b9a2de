package com.adcolony.sdk;

import java.util.UUID;

/**
 * Stand-in for an AdColony interstitial (not served; its fields keep the obfuscated names the
 * adapter reads): listener (a), pre/post popup options (c), id (e), zone (g), expired (h),
 * shown (i).
 */
public class AdColonyInterstitial {

    public AdColonyInterstitialListener a;
    public AdColonyAdOptions.Popups c;
    public final String e = UUID.randomUUID().toString();
    public final String g;
    public boolean h;
    public boolean i;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.g = zoneId;
        this.a = listener;
    }

    /** Whether the ad has expired. */
    public boolean a() {
        return h;
    }
}
