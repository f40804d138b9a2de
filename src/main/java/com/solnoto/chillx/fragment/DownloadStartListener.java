/*
 * Passes WebView download requests to the owning WebViewFragment. It stores the URL and a guessed
 * file name on the fragment, then either starts the download at once or first asks for permission
 * to write to storage.
 */
package com.solnoto.chillx.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.solnoto.chillx.util.ActivityUtils;

final class DownloadStartListener implements DownloadListener {

  final WebViewFragment fragment;

  DownloadStartListener(WebViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    fragment.downloadUrl = url;
    fragment.fileName = URLUtil.guessFileName(fragment.downloadUrl, contentDisposition, mimetype);

    // Request code 105 must match the case in WebViewFragment.onRequestPermissionsResult, which
    // starts the download once permission is granted.
    if (ContextCompat.checkSelfPermission(ActivityUtils.findActivity(fragment), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(ActivityUtils.findActivity(fragment),
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
          105);
    } else {
      fragment.startDownload();
    }
  }
}
