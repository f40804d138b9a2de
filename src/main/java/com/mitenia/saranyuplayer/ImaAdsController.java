/*
 * Sets up the IMA SDK at construction: hands the content and ad views to the layout, creates an
 * AdsLoader in the given language and registers itself for load results and errors. A loaded ads
 * manager gets this as its event listener and is initialised; LOADED starts it, pause and resume
 * requests stop and restart the content through the layout, and ALL_ADS_COMPLETED destroys it. Any
 * ad error resumes the content, so a failed ad does not leave playback stopped.
 */
package com.mitenia.saranyuplayer;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

/**
 * Runs the IMA ads of a VideoPlayerWithAdPlayback: the caller builds the request on
 * {@link #adsLoader}; a loaded ad pauses the content, plays, and gives the content back.
 */
public final class ImaAdsController implements AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
        AdErrorEvent.AdErrorListener {

    private static final String TAG = ImaAdsController.class.getSimpleName();

    public final Context context;
    public final VideoPlayerWithAdPlayback videoPlayerWithAdPlayback;
    public final ImaSdkFactory sdkFactory;
    public final AdsLoader adsLoader;
    public AdsManager adsManager;
    public AdDisplayContainer adDisplayContainer;
    public String adTagUrl;
    public boolean adsRequested;

    public ImaAdsController(Context context, VideoPlayerWithAdPlayback videoPlayerWithAdPlayback, String language,
            View contentView, View adUiContainer) {
        this.context = context;
        this.videoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
        // This sets the layout's videoPlayer and callbacks, which every later call on the layout
        // needs.
        videoPlayerWithAdPlayback.init(contentView, adUiContainer);
        sdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
        settings.setLanguage(language);
        adsLoader = sdkFactory.createAdsLoader(context, settings);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    public void setContentVideo(String url) {
        videoPlayerWithAdPlayback.setContentVideoPath(url);
    }

    /** Plays another stream of the same content from the current position. */
    public void changeStream(String url) {
        // The position must be saved before the path changes, because resumeContentAfterAdPlayback
        // seeks the new stream to it; while an ad shows only the path is swapped and the next
        // resume picks it up.
        videoPlayerWithAdPlayback.savePosition();
        videoPlayerWithAdPlayback.setContentVideoPath(url);
        if (!videoPlayerWithAdPlayback.getIsAdDisplayed()) {
            videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        }
    }

    /** Plays the content without ads. */
    public void playContent() {
        // Takes the same path as a resume after an ad, so it starts at the saved position, 0 if
        // none was saved, and does nothing without a content URL.
        videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        adsManager = event.getAdsManager();
        // Added before init so events raised from then on reach onAdEvent.
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        switch (event.getType()) {
            case LOADED:
                adsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                videoPlayerWithAdPlayback.pauseContentForAdPlayback();
                break;
            case CONTENT_RESUME_REQUESTED:
                videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
                break;
            case ALL_ADS_COMPLETED:
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Log.e(TAG, "Ad error: " + event.getError().getMessage());
        videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
    }
}
