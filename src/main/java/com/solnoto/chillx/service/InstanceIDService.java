/*
 * When a token refresh is reported, clears the stored GCM registration id and starts
 * RegistrationIntentService to obtain a new one.
 */
package com.solnoto.chillx.service;

import android.content.Intent;
import android.util.Log;

import com.solnoto.chillx.app.ChillX;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Service for handling the InstanceID API
 */

public class InstanceIDService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        Log.i("InstanceIDService", "++onTokenRefresh");
        ((ChillX) getApplication()).setGcmRegId(null);
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
