package com.inmobi.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for InMobi's native strand (carousel) ad (not served): load() loads on the next
 * main-loop pass once the SDK is initialised; its view is a plain frame, and handing it out counts
 * the impression.
 */
public class InMobiNativeStrand extends StandInAd {

    public interface NativeStrandAdListener {
        void onAdLoadSucceeded(InMobiNativeStrand ad);

        void onAdLoadFailed(InMobiNativeStrand ad, InMobiAdRequestStatus status);

        void onAdImpressed(InMobiNativeStrand ad);

        void onAdClicked(InMobiNativeStrand ad);
    }

    private final Activity activity;
    private NativeStrandAdListener listener;
    private boolean loaded;

    public InMobiNativeStrand(Activity activity, long placementId, NativeStrandAdListener listener) {
        super(placementId);
        this.activity = activity;
        this.listener = listener;
    }

    /** A destroyed strand has no listener left to tell of the load. */
    @Override
    boolean listening() {
        return listener != null;
    }

    @Override
    void loaded() {
        loaded = true;
        listener.onAdLoadSucceeded(this);
    }

    @Override
    void loadFailed(InMobiAdRequestStatus status) {
        listener.onAdLoadFailed(this, status);
    }

    /** The strand's view (the given one reused when possible), or null before it loaded. */
    public View getStrandView(View convertView, ViewGroup parent) {
        if (!loaded) {
            return null;
        }
        // Here an empty frame stands for the carousel, where InMobi returns a view that renders
        // the ad.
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
