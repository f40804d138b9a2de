/*
 * Robolectric tests for the terms page and the in-app WebActivity, built on AppTestBase's app(),
 * started and nextStarted helpers. Each test builds the screen that opens the page, captures the
 * intent it starts, and builds the page from that intent. WebView and DownloadManager shadows then
 * show what the page loaded or queued. The download test must grant the storage permission and
 * feed the result back before the request is queued.
 */
package com.solnoto.chillx.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;

import com.solnoto.chillx.activity.AboutUSActivity;
import com.solnoto.chillx.activity.LanguageActivity;
import com.solnoto.chillx.activity.TermsServicesActivity;
import com.solnoto.chillx.activity.WebActivity;
import com.solnoto.chillx.app.ChillX;
import com.solnoto.chillx.login.AppTestBase;
import com.solnoto.chillx.premium.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The terms page and the in-app web page. */
public class PagesTest extends AppTestBase {

    /** The language screen's terms link opens the terms page, with the drawer locked, showing the terms text. */
    @Test
    public void languageScreenLinkShowsTerms() throws Exception {
        ChillX app = app();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        TextView terms = language.findViewById(R.id.tosTextView);
        Spanned text = (Spanned) terms.getText();
        String label = app.getString(R.string.terms_and_conditions);
        // If the label is missing, indexOf gives -1 and the span lookup below finds nothing.
        int at = text.toString().indexOf(label);
        // Takes the first clickable span over the label; an empty array ends in
        // ArrayIndexOutOfBoundsException.
        ClickableSpan link = text.getSpans(at, at + label.length(), ClickableSpan.class)[0];
        // The link must start exactly at the label, so a span over the whole sentence fails.
        assertEquals(at, text.getSpanStart(link));
        // Clicks the span the way a tap on the text view would.
        link.onClick(terms);

        Intent opened = started(TermsServicesActivity.class);
        TermsServicesActivity page = Robolectric.buildActivity(TermsServicesActivity.class, opened).setup().get();
        // The terms page locks its left drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) page.findViewById(R.id.navDrawerLayout)).getDrawerLockMode(Gravity.LEFT));
        assertEquals(label, ((TextView) page.findViewById(R.id.toolbarTitle)).getText().toString());
        // The terms arrive through loadData rather than a URL, so the loaded data is checked.
        ShadowWebView.LoadData shown = shadowOf((WebView) page.findViewById(R.id.webViewTerms)).getLastLoadData();
        assertTrue(shown.data, shown.data.contains("By using this app you agree"));
    }

    /** About's privacy policy (a PDF) opens in the in-app page through the document viewer. */
    @Test
    public void privacyPdfOpensThroughViewer() throws Exception {
        app();
        AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        about.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent opened = started(WebActivity.class);
        // The PDF is served from the test server's legal path.
        String pdf = server.baseUrl() + "/legal/PrivacyPolicy.pdf";
        assertEquals(pdf, opened.getStringExtra("url"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The page loads the viewer path on the same base with embedded=true and the PDF's URL
        // appended as asserted.
        assertEquals(server.baseUrl() + "/gview?embedded=true&url=" + pdf, shadowOf(web).getLastLoadedUrl());
    }

    /** In the page a store link goes to the store app, and a file download is queued with DownloadManager. */
    @Test
    public void storeLinksLeaveAndDownloadsAreQueued() throws Exception {
        ChillX app = app();
        String url = server.baseUrl() + "/legal/Offers.html";
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", url)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The web client must report the store link as handled, having turned it into a market:
        // link with the same id.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://play.google.com/store/apps/details?id=com.example.blockgarden"));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.blockgarden", store.getDataString());
        assertTrue(page.isFinishing());

        // A new page is built because the first one finished when it left for the store.
        page = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url))
                .setup().get();
        web = page.findViewById(R.id.webView);
        String file = server.baseUrl() + "/legal/manual.zip";
        // Reports a 1024-byte zip download whose content disposition names the file manual.zip.
        shadowOf(web).getDownloadListener().onDownloadStart(file, "test", "attachment; filename=\"manual.zip\"",
                "application/zip", 1024);
        // The storage permission is asked for first; the user allows it.
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code is echoed back from the recorded request, so the page matches its own
        // ask.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reads the last request queued, which is the one this grant caused.
        DownloadManager.Request queued = shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1);
        assertEquals(file, shadowOf(queued).getUri().toString());
        // The file name comes from the content disposition, so the destination ends in manual.zip.
        assertTrue(shadowOf(queued).getDestination().toString().endsWith("/manual.zip"));
        assertTrue(page.isFinishing());
    }
}
