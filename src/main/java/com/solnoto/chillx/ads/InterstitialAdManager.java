/*
 * Shows Google Mobile Ads in two separate ways. The ChillX constructor creates two interstitials,
 * one video and one static. It takes each unit id from the app object, falling back to shared
 * preferences, and starts loading both at once. When either ad is closed, its listener reloads the
 * same kind and then reports to the last AdClosedListener handed to showInterstitial. The
 * four-argument constructor instead places a banner in the given LinearLayout and shows or hides
 * that container, plus an optional extra view, as the banner loads, fails or closes. That banner
 * form leaves both interstitial fields null, so loadAd and showInterstitial belong to the first
 * form only.
 */
package com.solnoto.chillx.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solnoto.chillx.app.ChillX;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    private static final String logTag = InterstitialAdManager.class.getSimpleName();
    /**
     * Shared by both interstitials and set only when a show actually starts, so it holds whoever
     * showed last. It is not cleared after onClosed runs.
     */
    private AdClosedListener listener;
    public InterstitialAd videoInterstitial;
    public InterstitialAd statialInterstitial;

    public InterstitialAdManager(ChillX chillX) {

        videoInterstitial = new InterstitialAd(chillX);
        // The id is cached on the app object, so preferences are read only while it is still null.
        // Note that the two preference keys differ in case ("videoAdUnitId" vs "statialAdUnitID"
        // below).
        if (chillX.videoAdUnitId == null) {
            chillX.videoAdUnitId = chillX.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE)
                    .getString("videoAdUnitId", "YOUR_VIDEO_AD_UNIT_ID");
        }
        videoInterstitial.setAdUnitId(chillX.videoAdUnitId);
        videoInterstitial.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public final void onAdClosed() {
                // Reloading before notifying means the next ad is already being requested when the
                // caller reacts to the close.
                loadAd(true);
                if (listener != null) {
                    listener.onClosed(true);
                }
            }
        });
        // The first load starts only after the listener is attached, so its callbacks are handled.
        loadAd(true);

        statialInterstitial = new InterstitialAd(chillX);
        if (chillX.statialAdUnitId == null) {
            chillX.statialAdUnitId = chillX.getSharedPreferences("CINE_PREFS", Context.MODE_PRIVATE)
                    .getString("statialAdUnitID", "YOUR_INTERSTITIAL_AD_UNIT_ID");
        }
        statialInterstitial.setAdUnitId(chillX.statialAdUnitId);
        statialInterstitial.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public final void onAdClosed() {
                loadAd(false);
                if (listener != null) {
                    listener.onClosed(false);
                }
            }
        });
        loadAd(false);
    }

    public InterstitialAdManager(Activity activity, LinearLayout container, String toolbarAdUnitId, View viewToHide) {
        // Clearing first keeps a second construction for the same container from stacking banners.
        container.removeAllViews();
        AdView mAdView = new AdView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mAdView.setLayoutParams(params);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(toolbarAdUnitId);
        container.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Failure hides both the container and the extra view so no empty banner space
                // remains; onAdLoaded makes them visible again after a later successful load.
                container.setVisibility(View.GONE);
                if(viewToHide != null) {
                    viewToHide.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onAdClosed() {
                super.onAdClosed();
                container.setVisibility(View.GONE);
                if(viewToHide != null) {
                    viewToHide.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onAdLoaded() {
                super.onAdLoaded();
                container.setVisibility(View.VISIBLE);
                if(viewToHide != null) {
                    viewToHide.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds a fresh AdRequest on every call. Any Exception, and an UnsatisfiedLinkError from
     * native code, is swallowed, so a failed load only leaves isLoaded false until the next
     * attempt.
     */
    public final void loadAd(boolean video) {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        try {
            if(video) {
                videoInterstitial.loadAd(adRequest);
            } else {
                statialInterstitial.loadAd(adRequest);
            }
        } catch (UnsatisfiedLinkError | Exception e) {
        }
    }

    /**
     * Returns true only when the chosen kind was already loaded and show was called. Otherwise it
     * starts a new load and returns false without storing the listener. For example,
     * showInterstitial(l, true) with nothing loaded returns false, and l is not called for that
     * attempt.
     */
    public final boolean showInterstitial(AdClosedListener listener, boolean video) {
        if(video) {
            if (videoInterstitial.isLoaded()) {
                this.listener = listener;
                videoInterstitial.show();
                return true;
            } else {
                loadAd(video);
                return false;
            }
        } else {
            if (statialInterstitial.isLoaded()) {
                this.listener = listener;
                statialInterstitial.show();
                return true;
            } else {
                loadAd(video);
                return false;
            }
        }
    }

    /**
     * Receives true when the video interstitial closed and false for the static one.
     */
    public interface AdClosedListener {
        public void onClosed(boolean video);
    }
}
