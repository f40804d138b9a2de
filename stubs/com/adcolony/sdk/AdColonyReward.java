package com.adcolony.sdk;

/**
 * Stand-in for an AdColony reward (not served): the zone that rewarded the user.
 */
public class AdColonyReward {

    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }
}
