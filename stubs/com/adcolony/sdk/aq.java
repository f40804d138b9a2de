package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AdColony's (obfuscated) controller: its zones (p), the reward listener (k), whether
 * an ad is showing (t_2), and the ads it filled.
 */
public class aq {

    final String appId;
    public boolean t_2;
    public final Map<String, AdColonyZone> p = new HashMap<String, AdColonyZone>();
    public AdColonyRewardListener k;
    final Map<String, AdColonyInterstitial> ads = new HashMap<String, AdColonyInterstitial>();

    aq(String appId) {
        this.appId = appId;
    }
}
