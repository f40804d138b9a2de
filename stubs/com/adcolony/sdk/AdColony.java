package com.adcolony.sdk;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK's entry point (not served): configure() sets up the controller
 * for the app's zones; requestInterstitial() fills a request for a configured zone on the next
 * main-loop pass (an unknown zone is not filled).
 */
public final class AdColony {

    private AdColony() {
    }

    /** The SDK's version. */
    public static String a() {
        return "stand-in";
    }

    /**
     * The activity and the options are ignored here; the AdColony SDK uses both to start its
     * session.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return o.configure(appId, zoneIds);
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        if (!o.b()) {
            return false;
        }
        o.a().k = listener;
        return true;
    }

    /**
     * The request is filled without any network call, while the AdColony SDK asks its ad servers.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener, final AdColonyAdOptions options) {
        if (!o.b()) {
            return false;
        }
        o.handler.post(new Runnable() {
            @Override
            public void run() {
                AdColonyZone zone = o.a().p.get(zoneId);
                if (zone == null) {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                    return;
                }
                AdColonyInterstitial ad = new AdColonyInterstitial(zoneId, listener);
                o.a().ads.put(ad.e, ad);
                listener.onRequestFilled(ad);
            }
        });
        return true;
    }
}
