/*
 * A single-method callback, so it can be written as a lambda.
 */
package com.dorvero.android.ads.api;

/**
 * Told the reward a user earned by watching a rewarded ad to its end.
 */
public interface VmaxAdReward {
	void onAdReward(long reward);
}
