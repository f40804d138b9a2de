package com.adcolony.sdk;

/**
 * Stand-in for AdColony's reward listener (not served).
 */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
