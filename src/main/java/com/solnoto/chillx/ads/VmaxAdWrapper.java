/*
 * Wraps a third-party ad view in two forms. The Context constructor builds an interstitial, caches
 * it immediately and tracks in ready whether an ad is available. show displays it only when ready
 * is set and forwards its close to the CloseListener passed in. The Activity constructor only
 * builds a banner view with empty callbacks and never sets ready, so show returns false on that
 * form.
 */
package com.solnoto.chillx.ads;

import android.app.Activity;
import android.content.Context;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;

public class VmaxAdWrapper {
    private static final String logTag = VmaxAdWrapper.class.getSimpleName();
    /**
     * Changed only by the interstitial's onAdReady (true) and onAdError (false) callbacks.
     */
    public boolean ready;
    private CloseListener closeListener;
    public VmaxAdView bannerView;
    private VmaxAdView interstitialView;

    public VmaxAdWrapper(Context context, String placementId) {
        interstitialView = new VmaxAdView(context, placementId, VmaxAdView.UX_INTERSTITIAL);
        interstitialView.setAdListener(new VmaxAdListener() {
            @Override
            public final void onAdReady(VmaxAdView vmaxAdView) {
                ready = true;
            }

            @Override
            public final void onAdError(VmaxAdError vmaxAdError) {
                ready = false;
            }

            @Override
            public final void onAdClose() {
                // The listener stored by the last successful show is called; nothing happens if no
                // show has succeeded.
                if (closeListener != null) closeListener.onClosed();

            }

            @Override
            public final void onAdMediaEnd(boolean b, long l) {

            }
        });

        // Caching starts the fetch; ready flips only when the ad view reports back through the
        // listener above.
        interstitialView.cacheAd();
    }

    public VmaxAdWrapper(Activity activity, String placementId) {
        bannerView = new VmaxAdView(activity, placementId, VmaxAdView.UX_BANNER);
        bannerView.setAdListener(new VmaxAdListener() {
            @Override
            public final void onAdReady(VmaxAdView vmaxAdView) {
            }

            @Override
            public final void onAdError(VmaxAdError vmaxAdError) {
            }

            @Override
            public final void onAdClose() {
            }

            @Override
            public final void onAdMediaEnd(boolean b, long l) {
            }
        });
    }

    /**
     * Returns false without storing the listener when no ad is ready, so callers should continue
     * without the ad.
     */
    public final boolean show(CloseListener closeListener) {
        if (ready) {
            this.closeListener = closeListener;
            interstitialView.showAd();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases only the interstitial; bannerView is left for its owner to manage.
     */
    public final void destroy() {
        if (interstitialView != null) {
            interstitialView.onDestroy();
        }
    }

    public interface CloseListener {
        void onClosed();
    }
}
