package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for InMobi's native strand (carousel) ad (not served): load() loads on the next
 * main-loop pass once the SDK is initialised; its view is a plain frame, and handing it out counts
 * the impression.
 */
public class InMobiNativeStrand {

    public interface NativeStrandAdListener {
        void onAdLoadSucceeded(InMobiNativeStrand ad);

        void onAdLoadFailed(InMobiNativeStrand ad, InMobiAdRequestStatus status);

        void onAdImpressed(InMobiNativeStrand ad);

        void onAdClicked(InMobiNativeStrand ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final long placementId;
    private NativeStrandAdListener listener;
    private Map<String, String> extras = Collections.emptyMap();
    private boolean loaded;

    public InMobiNativeStrand(Activity activity, long placementId, NativeStrandAdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (com.inmobi.sdk.InMobiSdk.getAccountId() == null || placementId <= 0) {
                    listener.onAdLoadFailed(InMobiNativeStrand.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "SDK not initialised or bad placement"));
                    return;
                }
                loaded = true;
                listener.onAdLoadSucceeded(InMobiNativeStrand.this);
            }
        });
    }

    /** The strand's view (the given one reused when possible), or null before it loaded. */
    public View getStrandView(View convertView, ViewGroup parent) {
        if (!loaded) {
            return null;
        }
        View view = convertView != null ? convertView : new FrameLayout(activity);
        if (listener != null) {
            listener.onAdImpressed(this);
        }
        return view;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
