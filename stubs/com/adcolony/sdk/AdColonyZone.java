package com.adcolony.sdk;

/**
 * Stand-in for an AdColony zone (not served): its id, how often an ad is shown (a(): every n-th
 * show), the countdown to the next shown ad (k) and whether it rewards the user (m).
 */
public class AdColonyZone {

    final String zoneId;
    public int k;
    public boolean m;
    /**
     * This is always 1 here; in AdColony, each zone takes it from its own settings.
     */
    private final int playFrequency = 1;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Every how many show() calls an ad is shown. */
    public int a() {
        return playFrequency;
    }
}
