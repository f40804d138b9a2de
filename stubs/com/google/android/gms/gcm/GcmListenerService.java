package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Play services' push-message listener service (not served by any registry): a push
 * message arrives as the start intent's extras and is handed, on a worker thread, to
 * {@link #a(Bundle)}, the message callback the app overrides.
 */
public abstract class GcmListenerService extends Service {

    public void a(Bundle bundle) {
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        final Bundle extras = intent != null ? intent.getExtras() : null;
        // Like Play services, messages are handled off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any start intent with extras is handed over here, whatever its action; Play
                // services sorts intents by action and message type.
                if (extras != null) {
                    a(extras);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
