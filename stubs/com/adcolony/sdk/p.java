package com.adcolony.sdk;

import org.json.JSONObject;

/**
 * Stand-in for AdColony's (obfuscated) message to its ad units: a() sends it. The one message the
 * adapter sends, "AdSession.launch_ad_unit", shows the ad with the message's id: it is opened and
 * closed at once, a rewarding zone rewards the user, and the ad can't be shown again.
 */
public class p {

    private final String type;
    private final JSONObject message;

    public p(String type, int module, JSONObject message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Opened, rewarded and closed within this one call. The AdColony SDK instead shows a
     * full-screen ad activity and reports later.
     */
    public void a() {
        if (!"AdSession.launch_ad_unit".equals(type) || !o.b()) {
            return;
        }
        aq controller = o.a();
        AdColonyInterstitial ad = controller.ads.remove(message.optString("id"));
        if (ad == null || ad.a == null) {
            return;
        }
        ad.i = true;
        controller.t_2 = true;
        ad.a.onOpened(ad);
        AdColonyZone zone = controller.p.get(ad.g);
        if (zone != null && zone.m && controller.k != null) {
            controller.k.onReward(new AdColonyReward(ad.g));
        }
        controller.t_2 = false;
        ad.a.onClosed(ad);
    }
}
