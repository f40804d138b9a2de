package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Stand-in for the cloud storage SDK's identity-pool credentials (works only against the vendor's
 * services): holds the pool it was made for; the local stand-in client needs no credentials.
 */
public class CognitoCachingCredentialsProvider {
    final Context context;
    final String identityPoolId;
    final Regions region;

    /**
     * This only stores its arguments. The AWS provider also caches credentials on the device.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.context = context;
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
