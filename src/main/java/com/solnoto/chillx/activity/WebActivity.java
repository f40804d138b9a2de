/*
 * Hosts a WebViewFragment built from the intent extras, adding it only when none was restored. It
 * also routes permission results: request code 105 goes to the page, and every other code goes to
 * the host.
 */
package com.solnoto.chillx.activity;

import android.os.Bundle;

import com.solnoto.chillx.fragment.WebViewFragment;

/**
 * In-app web page: shows a WebViewFragment with the intent extras ("url") as its arguments.
 */
public class WebActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (findFragmentByTag(WebViewFragment.class.getSimpleName()) == null) {
            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(getIntent().getExtras());
            showFragment(webViewFragment, webViewFragment.getClass().getSimpleName());
        }
    }

    /* A download's storage permission is asked for by this activity; the answer goes to the page */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 105: {
                // The page is looked up through the host's current fragment tag, not through the
                // class name used in onCreate.
                WebViewFragment webViewFragment = (WebViewFragment) findFragmentByTag(currentFragmentTag);
                webViewFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
            default:
                // Other codes fall through to the host's default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
