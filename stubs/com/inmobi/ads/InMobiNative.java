package com.inmobi.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvero.android.ads.net.AdFetcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for InMobi's native ad (not served): load() loads on the next main-loop pass once the
 * SDK is initialised (else REQUEST_INVALID); its content is a JSON object naming the placement, with
 * an icon and a screenshot served beside the ad server the run points the ad SDK at (its /ads/media/).
 * bind() counts the display; a click opens the landing page when there is one.
 */
public class InMobiNative extends StandInAd {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private final Activity activity;
    private final NativeAdListener listener;
    private JSONObject content;

    public InMobiNative(Activity activity, long placementId, NativeAdListener listener) {
        super(placementId);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    void loaded() {
        try {
            String media = AdFetcher.adServerUrl.substring(0, AdFetcher.adServerUrl.lastIndexOf('/')) + "/media/";
            content = new JSONObject().put("title", "Ad " + placementId)
                    .put("icon", new JSONObject().put("url", media + "icon.png").put("width", "48").put("height", "48"))
                    .put("screenshots", new JSONObject().put("url", media + "main.png").put("width", "300")
                            .put("height", "157").put("aspectRatio", "1.91"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onAdLoadSucceeded(this);
    }

    @Override
    void loadFailed(InMobiAdRequestStatus status) {
        listener.onAdLoadFailed(this, status);
    }

    /** The ad's fields as JSON text, or null before it loaded. */
    public Object getAdContent() {
        return content == null ? null : content.toString();
    }

    public static void bind(View view, InMobiNative ad) {
        if (ad != null && ad.listener != null) {
            ad.listener.onAdDisplayed(ad);
        }
    }

    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        // The content that loaded builds has no landingURL key, so in this stub a click never
        // opens a page or tells the listener, unlike the InMobi SDK, which opens the ad's landing
        // page.
        String landing = content == null ? null : content.optString("landingURL", null);
        if (landing != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landing)));
            listener.onUserLeftApplication(this);
        }
    }
}
