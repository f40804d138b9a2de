/*
 * WebViewClient for WebViewFragment that shows page loading in the host's progress indicator and
 * intercepts store and intent links. Store links go to a market app, with the web store page in
 * the WebView as the fallback, and the host finishes once an outside app has taken over. Image and
 * HTML links load in the fragment's WebView, and all other links get the default handling.
 */
package com.solnoto.chillx.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.util.ActivityUtils;

import java.net.URISyntaxException;

final class UrlOverrideClient extends WebViewClient {

  final WebViewFragment fragment;

  UrlOverrideClient(WebViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    ((HostActivity) ActivityUtils.findActivity(fragment)).hideProgress();
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    ((HostActivity) ActivityUtils.findActivity(fragment)).showProgress();

  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    boolean res = true;

    // Both store branches assume the query starts with "id=". The web prefix is 43 characters, so
    // substring(46) skips it plus "id="; the market prefix is 17, so substring(20) does the same.
    if (url.startsWith("https://play.google.com/store/apps/details?")) {
      try {
        ActivityUtils.findActivity(fragment).startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?"
                + "id=" + url.substring(46))));
      } catch (ActivityNotFoundException e) {
        // Returning here skips finish, so the host stays open on the web store page.
        view.loadUrl(url);
        return res;
      }
      ActivityUtils.findActivity(fragment).finish();
    } else if (url.startsWith("market://details?")) {
      try {
        ActivityUtils.findActivity(fragment).startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (ActivityNotFoundException e) {
        view.loadUrl("https://play.google.com/store/apps/details?"
            + "id=" + url.substring(20));
        return res;
      }
      ActivityUtils.findActivity(fragment).finish();
    } else if (url.startsWith("intent://")) {

      Intent intent = null;
      try {
        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        // Web content may only reach browsable activities
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector leaves resolution to the category and data, so the
        // URI cannot name a specific class.
        intent.setComponent(null);
        intent.setSelector(null);
        ActivityUtils.findActivity(fragment).startActivity(intent);
      } catch (ActivityNotFoundException | URISyntaxException e) {
        if (intent != null) {
          String dataString = intent.getDataString();
          String[] data = dataString != null ? dataString.split("\\?") : new String[0];
          // Carry over the query of the data uri, if it has one
          String query = data.length > 1 ? "&" + data[1] : "";


          try {
            ActivityUtils.findActivity(fragment).startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?"
                    + "id=" + intent.getPackage() + query)));
          } catch (ActivityNotFoundException err) {
            view.loadUrl("https://play.google.com/store/apps/details?"
                + "id=" + intent.getPackage() + query);
            return res;
          }

        }
      }
      // A parse failure leaves intent null, so the host finishes without launching anything.
      ActivityUtils.findActivity(fragment).finish();
    } else if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".html")) {
      fragment.webView.loadUrl(url);
    } else {
      // The default returns false, which lets the WebView load the URL itself.
      res = super.shouldOverrideUrlLoading(view, url);
    }

    return res;
  }

}
