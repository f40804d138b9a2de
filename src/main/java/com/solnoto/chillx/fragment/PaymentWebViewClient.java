/*
 * Drives the carrier payment WebView that SubscriptionFragment opens in a dialog, mapping the URLs
 * the payment pages load onto app outcomes and toggling a progress bar for each page. On success
 * it stores the order id and puts SubscriptionSuccessFragment into the activity's container. A
 * refusal closes the dialog and navigates home. Failure pages choose a message from their error
 * parameter. Every URL returns true, so unmatched URLs are loaded explicitly in the same view.
 */
package com.solnoto.chillx.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.activity.SubscriptionActivity;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

final class PaymentWebViewClient extends WebViewClient {
    final SubscriptionFragment fragment;
    final ProgressBar progressBar;

    PaymentWebViewClient(SubscriptionFragment fragment, ProgressBar progressBar) {
        super();
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("success.jsp")) {
            String orderId = null;
            // Example: for "...success.jsp?orderid=A12&st=ok", the first substring gives
            // "orderid=A12&st=ok". Skipping the 8 characters of "orderid=" up to the first "&"
            // then leaves "A12". With no "orderid=", null is stored.
            if (url.contains("orderid=")) {
                orderId = url.substring(url.indexOf("orderid="));
                orderId = orderId.substring(8, orderId.indexOf("&"));
            }
            UserPrefs.getInstance(ActivityUtils.getAppContext(fragment)).setSubscriberOrderId(orderId);
            fragment.showMessage(fragment.getString(R.string.subscription_success));
            SubscriptionSuccessFragment fragment1 = new SubscriptionSuccessFragment();
            // The cast requires the fragment to be hosted in a SubscriptionActivity; any other
            // host throws ClassCastException here.
            SubscriptionActivity activity = (SubscriptionActivity) ActivityUtils.findActivity(fragment);
            activity.replaceFragment(R.id.fragmentContainer, fragment1, DetailsFragment.class.getSimpleName(),
                    false);
        } else if (url.contains("&consent=No&")) {
            fragment.paymentDialog.dismiss();
            ((HostActivity) ActivityUtils.findActivity(fragment)).navigateTo(1, null, false);
        } else if (url.contains("failure.jsp")) {
            // Error values are matched in their URL-encoded form, with %20 for spaces. A user
            // cancel only shows a message and stays on the screen; the other failures also
            // navigate away.
            if (url.contains("error=User%20Cancel")) {
                fragment.showMessage(fragment.getString(R.string.user_cancelled));
            } else if (url.contains("error=Sorry!%20this%20user%20has%20active%20subscription")) {
                fragment.showMessage(fragment.getString(R.string.active_subscription));
                ((HostActivity) ActivityUtils.findActivity(fragment)).navigateTo(1, null, false);
            } else {
                fragment.showMessage(fragment.getString(R.string.payment_failure));
                ((HostActivity) ActivityUtils.findActivity(fragment)).navigateTo(1, null, false);
            }
        } else {
            view.loadUrl(url);
        }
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
