/*
 * Fragment that shows a URL in a JavaScript-enabled WebView and turns WebView downloads into
 * DownloadManager jobs. PDF URLs are wrapped in a document viewer URL, and link handling goes to
 * UrlOverrideClient. Downloads go through DownloadStartListener, which fills downloadUrl and
 * fileName before calling startDownload or asking for permission. A started download or a denied
 * permission both finish the host activity.
 */
package com.solnoto.chillx.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.solnoto.chillx.api.ApiRequest;
import com.solnoto.chillx.premium.R;
import com.solnoto.chillx.util.ActivityUtils;

public class WebViewFragment extends BaseFragment {

  private static final String TAG = WebViewFragment.class.getSimpleName();
  public WebView webView;
  /**
   * Set by DownloadStartListener; startDownload reads both fields, so it must run only after that
   * listener.
   */
  String downloadUrl;
  String fileName;
  private String url;

  @Override
  public final void onCreate(Bundle b) {
    super.onCreate(b);
    // The arguments must hold a "url" string, since the view method calls endsWith on it without a null
    // check.
    url = getArguments().getString("url");
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_web_view, container, false);


    webView = (WebView) v.findViewById(R.id.webView);

    if (url.endsWith(".pdf")) {
      // The document viewer address is put in front of the file URL, so the PDF is shown as a
      // viewer page.
      url = ApiRequest.docViewerUrl + url;

    }

    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new UrlOverrideClient(this));

    WebSettings websettings = webView.getSettings();
    websettings.setJavaScriptEnabled(true);
    websettings.setUseWideViewPort(true);
    websettings.setBuiltInZoomControls(true);
    websettings.setDisplayZoomControls(true);
    websettings.setDomStorageEnabled(true);


    // Overview mode zooms out so a whole image fits the screen width.
    if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
      websettings.setLoadWithOverviewMode(true);
    }

    webView.setDownloadListener(new DownloadStartListener(this));
    webView.loadUrl(url);

    return v;
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      // 105 matches the request code used by DownloadStartListener.
      case 105: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startDownload();
        } else {
          Toast.makeText(ActivityUtils.getApplication(this), getString(R.string.download_grant_permission), Toast.LENGTH_SHORT).show();
          // On denial the user sees a toast and the host closes without downloading.
          ActivityUtils.findActivity(this).finish();
        }
      }
      break;
    }
  }

  final void startDownload() {
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
    request.allowScanningByMediaScanner();
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    // The file is saved in the public Downloads folder under the name guessed from the URL,
    // content disposition and MIME type.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
    DownloadManager dm = (DownloadManager) ActivityUtils.findActivity(this).getSystemService(Context.DOWNLOAD_SERVICE);
    dm.enqueue(request);
    ActivityUtils.findActivity(this).finish();
  }
}
