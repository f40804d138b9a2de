/*
 * Runs one clock check on its own thread. It records the current wall-clock time under a fixed
 * owner through ContentStore, and when the store refuses the time it sends the exception to the
 * handler as the message object.
 */
package com.welmelix.widevinelibrary;

import android.content.Context;
import android.os.Handler;

/**
 * Background check of the device clock: records the current time in the content store and,
 * when the clock was set back before the last time recorded, reports a
 * DetectedDeviceTimeModifiedException to the handler as message 1.
 */
class ProvisioningThread extends Thread {

    private static final String OWNER = "device";

    private final Context context;
    private final Handler handler;

    ProvisioningThread(Context context, Handler handler) {
        super("WelmelixProvisioning");
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        ContentStore store = new ContentStore(context);
        // recordTick runs before the handler check, so the time is still recorded when no handler
        // is given. A refused tick leaves the stored time as it was.
        if (!store.recordTick(OWNER, System.currentTimeMillis()) && handler != null) {
            handler.obtainMessage(1, new DetectedDeviceTimeModifiedException("The device time was set back")).sendToTarget();
        }
    }
}
