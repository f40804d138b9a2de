package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;

/**
 * What the InMobi ad stand-ins share (no class of the SDK): an ad of a placement that loads on the
 * next main-loop pass once the SDK is initialised (else REQUEST_INVALID), with the extras set on it.
 */
abstract class StandInAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    final long placementId;
    private Map<String, String> extras = Collections.emptyMap();

    StandInAd(long placementId) {
        this.placementId = placementId;
    }

    public void setExtras(Map<String, String> extras) {
        // Extras are kept but never sent anywhere here, unlike InMobi, which passes them with the
        // ad request.
        this.extras = extras;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listening()) {
                    return;
                }
                if (com.inmobi.sdk.InMobiSdk.getAccountId() == null || placementId <= 0) {
                    loadFailed(new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialised or bad placement"));
                    return;
                }
                loaded();
            }
        });
    }

    /** Whether a listener still waits for the load. */
    boolean listening() {
        return true;
    }

    abstract void loaded();

    abstract void loadFailed(InMobiAdRequestStatus status);
}
