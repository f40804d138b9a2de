/*
 * Obtains a GCM token for the app's sender id and passes it, or null, to ChillX.setGcmRegId. When
 * the value under "appVersion" matches InstanceID.f and "lastToken" is present and at most a week
 * old, instanceID.a.a is asked first. Otherwise, or when that gives null, an options bundle and
 * key pair go to helper.a and n.a turns the response into the token. Any exception ends the
 * attempt silently without storing anything.
 */
package com.solnoto.chillx.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.premium.R;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.n;

import java.io.IOException;
import java.security.KeyPair;

/**
 * Generates the InstanceID token for GCM push notifications
 */

public class RegistrationIntentService extends IntentService {


    private static final String LOG_TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String token = null;
        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = getString(R.string.gcm_defaultSenderId);
            // onHandleIntent runs on IntentService's worker thread, so this guard throws only on a
            // direct call from the main thread, and the catch below absorbs it.
            if (Looper.getMainLooper() == Looper.myLooper())

            {
                throw new IOException("MAIN_THREAD");
            }

            boolean refreshNeeded;
            String appVersion = InstanceID.a.a("appVersion");
            if (appVersion != null && appVersion.equals(InstanceID.f)) {
                String lastToken = InstanceID.a.a("lastToken");
                if (lastToken == null) {
                    refreshNeeded = true;
                } else {
                    Long tokenGenerationTime = Long.parseLong(lastToken);
                    // Example: a lastToken value of 1,000,000 seconds and a current time of
                    // 1,700,000 seconds give 700,000 > 604,800 (seven days of 86,400 seconds), so
                    // a new request is made. A non-numeric value throws and ends the attempt.
                    refreshNeeded = (System.currentTimeMillis() / 1000) - tokenGenerationTime > 604800;
                }
            } else {
                refreshNeeded = true;
            }

            if (!refreshNeeded) {
                token = instanceID.a.a(instanceID.d, senderId, "GCM");
            }

            if (token == null) {
                Bundle options = new Bundle();
                boolean shouldCache = true;
                // options is freshly created, so neither "ttl" nor "type" is set and shouldCache
                // stays true.
                shouldCache = (options.getString("ttl") == null) && shouldCache;
                shouldCache = (!"jwt".equals(options.getString("type"))) && shouldCache;
                options.putString("scope", "GCM");
                options.putString("sender", senderId);
                String subtype = "".equals(instanceID.d) ? senderId : instanceID.d;
                // legacy.register is never set on this new bundle, so the four subscription keys
                // are always added.
                if (!options.containsKey("legacy.register")) {
                    options.putString("subscription", senderId);
                    options.putString("subtype", subtype);
                    options.putString("X-subscription", senderId);
                    options.putString("X-subtype", subtype);
                }
                n helper = InstanceID.b;
                // The key pair comes from instanceID.c. If that is null it is filled from
                // InstanceID.a.d, and if still null it is assigned from InstanceID.a.a after
                // instanceID.e is set to the current time.
                if (instanceID.c == null) {
                    instanceID.c = InstanceID.a.d(instanceID.d);
                }
                if (instanceID.c == null) {
                    instanceID.e = System.currentTimeMillis();
                    instanceID.c = InstanceID.a.a(instanceID.d, instanceID.e);
                }
                KeyPair kp = instanceID.c;
                Intent instanceIdResp = helper.a(options, kp);
                // A response carrying "google.messenger" triggers one retry. If the retry carries
                // it too, the response is dropped and n.a gets null.
                if ((instanceIdResp != null) && (instanceIdResp.hasExtra("google.messenger"))) {
                    instanceIdResp = helper.a(options, kp);
                    if ((instanceIdResp != null) && (instanceIdResp.hasExtra("google.messenger"))) {
                        instanceIdResp = null;
                    }
                }
                token = n.a(instanceIdResp);
                // Only a non-null token is passed back to instanceID.a.a, together with the
                // sender, the scope and InstanceID.f.
                if ((token != null) && (shouldCache)) {
                    instanceID.a.a(instanceID.d, senderId, "GCM", token, InstanceID.f);
                }
            }
            ((ChillX) getApplication()).setGcmRegId(token);
        } catch (Exception e) {
            // registration failures are ignored
        }
    }
}
