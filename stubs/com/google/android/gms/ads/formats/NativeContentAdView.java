package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' content native ad view (not served): a plain frame that holds
 * the ad's views.
 */
public class NativeContentAdView extends FrameLayout {
    private View callToActionView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view that opens the ad when tapped. */
    public void setCallToActionView(View view) {
        // The view is only stored here; the SDK's view also makes taps on it open the ad.
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }
}
