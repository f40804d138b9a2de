/*
 * Watches the cancel-subscription web page and turns its result URLs into app actions, showing a
 * progress bar while each page loads. shouldOverrideUrlLoading checks each URL in order. Success
 * clears the stored order id, shows a message and calls navigateTo(1, null, false). A refusal
 * closes the fragment's paymentDialog, and a failure page only shows a message. Any other URL is
 * loaded in the same view.
 */
package com.solnoto.chillx.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

public final class CancelSubscriptionWebClient extends WebViewClient {

    final SubscriptionFragment fragment;
    final ProgressBar progressBar;

    public CancelSubscriptionWebClient(SubscriptionFragment fragment, ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The checks run in this order, so a URL containing both "success.jsp" and "failure.jsp"
        // counts as success.
        if (url.contains("success.jsp")) {
            // SubscriptionFragment checks the order id to decide whether to label its button as
            // cancel; null clears it after a successful cancel.
            UserPrefs.getInstance(ActivityUtils.getAppContext(fragment)).setSubscriberOrderId(null);
            fragment.showMessage(fragment.getString(R.string.cancel_subscription_success));
            ((HostActivity) ActivityUtils.findActivity(fragment)).navigateTo(1, null, false);
        } else if (url.contains("&consent=No&")) {
            fragment.paymentDialog.dismiss();
        } else if (url.contains("failure.jsp")) {
            fragment.showMessage(fragment.getString(R.string.cancel_subscription_failure));
        } else {
            view.loadUrl(url);
        }
        // Returning true for every URL stops the WebView from navigating by itself, which is why
        // unmatched URLs are loaded explicitly above.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.INVISIBLE);
    }

}
