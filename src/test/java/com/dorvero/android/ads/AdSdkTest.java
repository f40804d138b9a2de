/*
 * Tests the ad SDK end to end under Robolectric. Each test starts a local HTTP server with ad
 * routes and points AdFetcher's static server url at it. It loads an ad into a VmaxAdView through
 * the loaded helper, shows it, and checks the views, started intents, popups and server hits that
 * follow. Requests are answered off the main thread while the test idles the main looper by hand,
 * so waitFor polls a condition and drives the looper until the callback arrives. The AdCache
 * singleton keys cached VAST handlers by spot plus view hash, and tearDown resets it between
 * tests.
 */
package com.dorvero.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.AdWebView;
import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.VastAdHandler;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxSdk;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.common.cache.AdCache;
import com.dorvero.android.ads.common.response.Creative;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.common.vast.VastParser;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.mediation.partners.AdColonyInterstitial;
import com.dorvero.android.ads.mediation.partners.InmobiInterstitial;
import com.dorvero.android.ads.mediation.partners.InmobiNative;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.mediation.partners.VmaxCustomNativeAdListener;
import com.dorvero.android.ads.nativeHelper.ContentStream.VmaxNativeContentStream;
import com.dorvero.android.ads.nativeHelper.Icon.VmaxNativeIcon;
import com.dorvero.android.ads.nativeHelper.Infeed.VmaxNativeInfeed;
import com.dorvero.android.ads.nativeHelper.Tile.VmaxNativeTile;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.net.AdFetcher;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.InlineVastVideo;
import com.dorvero.android.ads.vast.VmaxAudioAdActivity;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.AdServer;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric supplies the Android framework and its shadows, so views, web views, media players,
 * popups and connectivity can be driven and inspected in a plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * The local HTTP server; requests() lists the request lines it received in arrival order, and
     * several tests check them by index, so the first ad call of a test is at index 0.
     */
    private LocalServer server;
    /**
     * Ad routes installed on the server; hits() records tracking events as "event spot" strings
     * such as "impression banner-home", which waitForHit looks for.
     */
    private AdServer ads;
    /**
     * A plain activity that hosts the ad views and records the activities they start, read back
     * through shadowOf(activity).getNextStartedActivity().
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps the request lists and hits of one test out of the next.
        server = LocalServer.start();
        ads = AdServer.install(server);
        // The fetcher reads this static field, so every ad request of the test goes to the local
        // server; it is set again in each setUp because the new server's url can differ.
        AdFetcher.adServerUrl = AdServer.adRequestUrl(server);
        // setup() takes the activity through create, start and resume, so ads can attach views,
        // open popups and start activities from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // The cache is a singleton holding VAST handlers keyed by spot and view hash; without the
        // reset a later test could find a handler cached by an earlier one.
        AdCache.reset();
    }

    /** Records what an ad view tells the app. */
    static final class Listener extends VmaxAdListener {
        /**
         * The view passed to onAdReady; the loaded helper checks it is the same view that cached
         * the ad.
         */
        VmaxAdView ready;
        /**
         * Set by onAdError; tests read its error code, such as "1001", "1002" or "1010".
         */
        VmaxAdError error;
        /**
         * Set by onAdClose; the interstitial and mediation tests assert on it, and the full-screen
         * video test asserts it stays false.
         */
        boolean closed;
        /**
         * Set by onAdClick, which the banner test expects once a link in the ad is followed.
         */
        boolean clicked;

        @Override
        public void onAdReady(VmaxAdView adView) {
            ready = adView;
        }

        @Override
        public void onAdError(VmaxAdError adError) {
            error = adError;
        }

        @Override
        public void onAdClose() {
            closed = true;
        }

        /**
         * No test here checks media end, so it records nothing.
         */
        @Override
        public void onAdMediaEnd(boolean isCompleted, long duration) {
        }

        @Override
        public void onAdClick() {
            clicked = true;
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, giving a callback about five seconds plus looper
     * time before the test fails with "timed out". The condition runs on the test thread right
     * after the looper is idled, so it sees any state that main-thread callbacks have set.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Runs every message queued on the main looper; answers posted from the request
            // threads reach the listeners only when the test idles the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep lets background request threads make progress between idles.
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Short form for ads that are not audio ads.
     */
    private VmaxAdView loaded(String spot, int uxType, final Listener listener) throws Exception {
        return loaded(spot, uxType, listener, false);
    }

    /**
     * Creates an ad view for a spot and UX type, caches its ad and waits until it reports ready or
     * an error. The asserts fail the test on any error and check that onAdReady named this very
     * view, so callers get a view whose ad is loaded but not yet shown.
     */
    private VmaxAdView loaded(String spot, int uxType, final Listener listener, boolean audio) throws Exception {
        VmaxAdView view = new VmaxAdView(activity, spot, uxType);
        view.setAdListener(listener);
        if (audio) {
            // The audio-preroll spot is loaded with this flag set, and its showAd then starts
            // VmaxAudioAdActivity.
            view.setAudioAdEnabled(true);
        }
        // cacheAd only loads; showAd is left to each test so it can inspect the view both before
        // and after showing.
        view.cacheAd();
        waitFor(() -> listener.ready != null || listener.error != null);
        assertNull(listener.error);
        assertSame(view, listener.ready);
        return view;
    }

    /**
     * Hits come from tracking requests sent off the main thread, so they can arrive after the call
     * that caused them; the wait absorbs that delay.
     */
    private void waitForHit(final String hit) throws Exception {
        waitFor(() -> ads.hits().contains(hit));
    }

    @Test
    public void bannerLoadsReportsReadyShowsItsHtmlCountsTheImpressionOpensItsLinkAndIsDestroyed() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("banner-home", VmaxAdView.UX_BANNER, listener);
        // The first request is the ad call, carrying the spot as zoneid and ux=0 for a banner; the
        // request list is the failure message so a mismatch shows what was sent.
        assertTrue(server.requests().toString(), server.requests().get(0).contains("zoneid=banner-home&ux=0"));
        // Caching alone adds no child; the web view only appears on showAd.
        assertEquals(0, view.getChildCount());

        view.showAd();

        AdWebView web = (AdWebView) view.getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The HTML is loaded with a script prefix that sets the caching flag ahead of the ad's own
        // markup, which follows it.
        assertTrue(page.data.startsWith("<script>var vservIsCachingEnabled=1;</script>"));
        assertTrue(page.data.contains("ChillX Premium"));
        waitForHit("impression banner-home");
        // After the impression the state is STATE_AD_STARTED; the click below moves it to
        // STATE_AD_INTERACTED.
        assertEquals(VmaxAdView.AdState.STATE_AD_STARTED, view.adState);

        String link = server.baseUrl() + "/ads/click?spot=banner-home";
        // Robolectric's web view loads nothing, so the client's page-finished callback is fired by
        // hand, as a real page load would, before links are followed.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());
        // Returning true means the ad consumed the URL: it opens it with an ACTION_VIEW intent
        // instead of navigating inside the web view, and reports a click.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
        assertTrue(listener.clicked);
        assertEquals(VmaxAdView.AdState.STATE_AD_INTERACTED, view.adState);

        // Destroying the ad view both detaches its web view and destroys it.
        view.onDestroy();
        assertEquals(0, view.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void interstitialShowsFullScreenAndReportsCloseFromItsCloseButton() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("interstitial-home", VmaxAdView.UX_INTERSTITIAL, listener);

        view.showAd();
        // Half a second of looper time lets the popup that hosts the full-screen ad open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The interstitial is shown in a PopupWindow over the activity, found through the
        // application shadow rather than among the activity's views.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        assertTrue(content.getChildAt(0) instanceof AdWebView);
        waitForHit("impression interstitial-home");
        // Once shown, the close button is visible; clicking it dismisses the popup, calls
        // onAdClose and sets STATE_AD_DISMISSED.
        View close = content.findViewById(R.id.iv_close_button);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();

        assertTrue(listener.closed);
        assertTrue(!popup.isShowing());
        assertEquals(VmaxAdView.AdState.STATE_AD_DISMISSED, view.adState);
    }

    @Test
    public void mraidAdExpandsIntoAPopupCollapsesBackOnCloseAndOpensItsLink() throws Exception {
        VmaxAdView view = loaded("banner-home", VmaxAdView.UX_BANNER, new Listener());
        view.showAd();
        AdWebView web = (AdWebView) view.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());
        // When the page finishes, the ad's JavaScript is told the MRAID bridge is ready with
        // exactly this call.
        assertEquals("window.mraidbridge.fireReadyEvent();", shadowOf(web).getLastEvaluatedJavascript());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://{\"functionName\":\"expand\",\"args\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(0, view.getChildCount());
        assertTrue(web.getParent() != view);
        assertEquals(VmaxAdView.AdState.STATE_AD_INTERACTED, view.adState);

        // close puts the same web view back into the ad view, and the bridge is told the native
        // call completed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://{\"functionName\":\"close\",\"args\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertSame(view, web.getParent());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("nativeCallComplete"));

        String link = server.baseUrl() + "/ads/click?spot=banner-home";
        // open with an absolute link starts WebViewFullscreenActivity with the link in its "url"
        // extra, rather than the ACTION_VIEW intent a plain link gets, and the server counts a
        // click.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://{\"functionName\":\"open\",\"args\":{\"url\":\"" + link + "\"}}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFullscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("url"));
        waitForHit("click banner-home");
        // Building the started activity checks that it loads that link into the web view it puts
        // in its content.
        WebViewFullscreenActivity page = Robolectric.buildActivity(WebViewFullscreenActivity.class, opened).setup().get();
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        assertEquals(link, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void expandedMraidAdCollapsesOnBackAfterItsLinkPageIsLeft() throws Exception {
        VmaxAdView view = loaded("banner-home", VmaxAdView.UX_BANNER, new Listener());
        view.showAd();
        AdWebView web = (AdWebView) view.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://{\"functionName\":\"expand\",\"args\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String link = server.baseUrl() + "/ads/click?spot=banner-home";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://{\"functionName\":\"open\",\"args\":{\"url\":\"" + link + "\"}}");
        // Building and then destroying the link page returns the test to the expanded ad, so the
        // back key below reaches the ad's popup.
        Robolectric.buildActivity(WebViewFullscreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();

        // The web view hands key events to its engine, so its key listener is called as the view would.
        Field listenerInfo = View.class.getDeclaredField("mListenerInfo");
        // View keeps its listeners in a private holder and has no getter for the key listener, so
        // reflection reaches it.
        listenerInfo.setAccessible(true);
        Object info = listenerInfo.get(web);
        Field keyListener = info.getClass().getDeclaredField("mOnKeyListener");
        keyListener.setAccessible(true);
        ((View.OnKeyListener) keyListener.get(info)).onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Back on the expanded ad collapses it, putting the web view back into the ad view.
        assertSame(view, web.getParent());
    }

    @Test
    public void mraidOpenOfALinkWithoutSchemeOpensTheAdsPage() throws Exception {
        VmaxAdView view = loaded("banner-home", VmaxAdView.UX_BANNER, new Listener());
        view.showAd();
        AdWebView web = (AdWebView) view.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());

        // A link with no scheme is passed on unchanged in the "url" extra; no base url is prefixed
        // to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://{\"functionName\":\"open\",\"args\":{\"url\":\"/ads/click?spot=banner-home\"}}");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFullscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/ads/click?spot=banner-home", opened.getStringExtra("url"));
    }

    @Test
    public void bannerLinkThatNoAppOpensLeavesTheAdShown() throws Exception {
        VmaxAdView view = loaded("banner-home", VmaxAdView.UX_BANNER, new Listener());
        view.showAd();
        AdWebView web = (AdWebView) view.getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, server.baseUrl());
        // With activity checking on, starting an intent that no activity resolves throws, so this
        // exercises how the ad handles a link no app opens.
        shadowOf(activity.getApplication()).checkActivities(true);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "chillxoffer://premium"));

        // The URL is still consumed, yet the web view stays in the ad view: the failure neither
        // crashes the test nor removes the ad.
        assertSame(web, view.getChildAt(0));
    }

    @Test
    public void vastAdParsesThenPlaysInlineAndFiresItsTrackingAsItPlays() throws Exception {
        VmaxAdView view = loaded("video-preroll", VmaxAdView.UX_INTERSTITIAL, new Listener());
        // The inline video is shown inside the ad view, so the view is put in the activity's
        // content before showAd.
        activity.setContentView(view);
        // The parsed VAST response is cached under the spot name followed by the view's hash; the
        // same key finds it in the other VAST tests.
        VastAdHandler handler = AdCache.getInstance().getSources().get("video-preroll" + view.getHash());
        String base = server.baseUrl();
        assertEquals(base + "/ads/click?spot=video-preroll", handler.getClickUrl());
        assertEquals(base + "/ads/track?spot=video-preroll&event=click", handler.getVideoTrackingUrls().get(0));
        // The media file picked depends on connectivity, so only its form is checked here; the
        // bitrate tests below pin which file is taken.
        String media = ((VideoSelector) handler.getAdResponse()).getUrl(activity);
        assertTrue(media, media.startsWith(base + "/ads/media/ad-") && media.endsWith(".mp4"));
        // The shadow media player only plays sources it has been told about; 20000 is the duration
        // in ms and 0 the preparation delay, so the third quartile falls at 15 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(media)), new ShadowMediaPlayer.MediaInfo(20000, 0));

        view.showAd();

        assertTrue(view.getChildAt(0) instanceof InlineVastVideo);
        // Each round moves the looper clock one second; at most 30 rounds cover the 20 s clip, and
        // the loop stops early once the third-quartile hit is seen.
        for (int i = 0; i < 30 && !ads.hits().contains("thirdQuartile video-preroll"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        // Every event up to the third quartile must reach the server; completion is not waited
        // for.
        for (String event : new String[] {"impression", "creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile"}) {
            waitForHit(event + " video-preroll");
        }
        // After playback the handler's start and impression url lists are empty, so fired urls are
        // not kept in them.
        assertTrue(handler.getTrackingUrls("start").isEmpty());
        assertTrue(handler.getImpressionUrls().isEmpty());
    }

    @Test
    public void tappingTheInlineVastVideoPlaysItFullScreenAndTheSmallScreenButtonBringsItBack() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("video-preroll", VmaxAdView.UX_INTERSTITIAL, listener);
        activity.setContentView(view);
        VastAdHandler handler = AdCache.getInstance().getSources().get("video-preroll" + view.getHash());
        String media = ((VideoSelector) handler.getAdResponse()).getUrl(activity);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(media)), new ShadowMediaPlayer.MediaInfo(20000, 0));
        view.showAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        InlineVastVideo inline = (InlineVastVideo) view.getChildAt(0);

        // A tap on the video surface moves playback into a full-screen popup, while the inline
        // view stays the ad view's child and no close is reported.
        inline.onClick(inline.findViewById(R.id.vv_vast_video));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(inline.isInlinevastFullScreen());
        assertTrue(!listener.closed);
        assertSame(inline, view.getChildAt(0));

        // The small-screen button in the popup returns playback to the inline view, which again
        // holds the video surface.
        popup.getContentView().findViewById(R.id.smallscreenLayout).performClick();

        assertTrue(!inline.isInlinevastFullScreen());
        assertNotNull(inline.findViewById(R.id.vv_vast_video));
        assertEquals(VmaxAdView.AdState.STATE_AD_INTERACTED, view.adState);
    }

    @Test
    public void audioAdPlaysOnItsOwnScreenAndFiresItsTracking() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("audio-preroll", VmaxAdView.UX_INTERSTITIAL, listener, true);
        // The audio-preroll response names this mp3; the shadow player is given 20 s of media for
        // it.
        String media = server.baseUrl() + "/ads/media/ad-128.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(20000, 0));

        view.showAd();

        // Audio ads play in their own activity, which receives the media url in the "video_url"
        // extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VmaxAudioAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(media, started.getStringExtra("video_url"));
        // Creating that activity starts playback; tracking is then driven by advancing the looper,
        // as in the video test.
        Robolectric.buildActivity(VmaxAudioAdActivity.class, started).setup();
        for (int i = 0; i < 30 && !ads.hits().contains("thirdQuartile audio-preroll"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        for (String event : new String[] {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile"}) {
            waitForHit(event + " audio-preroll");
        }
    }

    @Test
    public void audioAdWhoseMediaFailsToLoadReportsTheErrorAndClosesItsScreen() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("audio-preroll", VmaxAdView.UX_INTERSTITIAL, listener, true);
        // The shadow player throws on this source, so preparing the media fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl() + "/ads/media/ad-128.mp3"), new IOException("no media"));

        view.showAd();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The audio activity finishes itself right away and the app's listener gets error code
        // "1010".
        Activity audio = Robolectric.buildActivity(VmaxAudioAdActivity.class, started).setup().get();
        assertTrue(audio.isFinishing());
        assertEquals("1010", listener.error.getErrorCode());
    }

    @Test
    public void vastWrapperIsFollowedAndItsTrackingKeptWithTheWrappedAds() throws Exception {
        VmaxAdView view = loaded("wrapped-video", VmaxAdView.UX_INTERSTITIAL, new Listener());
        VastAdHandler handler = AdCache.getInstance().getSources().get("wrapped-video" + view.getHash());
        String base = server.baseUrl();

        // Request 0 is the wrapper spot; request 1 fetches the ad it wraps, for the video-preroll
        // spot.
        assertTrue(server.requests().toString(), server.requests().get(1).contains("zoneid=video-preroll"));
        // Impression, start and error urls are merged with the wrapper's first and the wrapped
        // ad's second, so both spots are told of each event.
        assertEquals(Arrays.asList(base + "/ads/track?spot=wrapped-video&event=impression",
                base + "/ads/track?spot=video-preroll&event=impression"), handler.getImpressionUrls());
        assertEquals(Arrays.asList(base + "/ads/track?spot=wrapped-video&event=start",
                base + "/ads/track?spot=video-preroll&event=start"), handler.getTrackingUrls("start"));
        assertEquals(Arrays.asList(base + "/ads/track?spot=wrapped-video&event=error",
                base + "/ads/track?spot=video-preroll&event=error"), handler.getAdTagUrls());
        // The click-through comes from the wrapped ad alone.
        assertEquals(base + "/ads/click?spot=video-preroll", handler.getClickUrl());
    }

    @Test
    public void vastMediaFileIsTheTopBitrateOnWifiAndTheNextOneOtherwise() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] expected = {"ad-1200.mp4", "ad-500.mp4"};
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        // Each round sets the active network and loads a fresh ad, so the media is chosen per
        // load: the 1200 file on wifi and the 500 file on mobile.
        for (int i = 0; i < types.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            VmaxAdView view = loaded("video-preroll", VmaxAdView.UX_INTERSTITIAL, new Listener());
            VastAdHandler handler = AdCache.getInstance().getSources().get("video-preroll" + view.getHash());
            assertEquals(server.baseUrl() + "/ads/media/" + expected[i], ((VideoSelector) handler.getAdResponse()).getUrl(activity));
        }
    }

    @Test
    public void vastMediaFileSkipsAnEmptyBitrateAndOnMobileTakesTheNextBelowATopFirstFile() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The file with an empty bitrate sits between the two others; it is never chosen: wifi
        // takes the 1200 file and mobile passes over the empty one to the 500 file.
        String vast = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"1200\">http://127.0.0.1/ad-1200.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"\">http://127.0.0.1/ad.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" bitrate=\"500\">http://127.0.0.1/ad-500.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        String[] expected = {"http://127.0.0.1/ad-1200.mp4", "http://127.0.0.1/ad-500.mp4"};
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        for (int i = 0; i < types.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            // The parser is called directly, with no server or ad view, and "video" as its
            // argument.
            assertEquals(expected[i], new VastParser("video").parse(vast).getUrl(activity));
        }
    }

    @Test
    public void vastCompanionsAfterAnIFrameOrWithTrackingBeforeTheirClicksAreRead() throws Exception {
        // Two companions: the first has its click-through after an iframe resource, the second has
        // tracking events before its click-through and click-tracking elements.
        String vast = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><Creatives><Creative><CompanionAds>"
                + "<Companion width=\"300\" height=\"250\"><IFrameResource>http://127.0.0.1/frame</IFrameResource>"
                + "<CompanionClickThrough>http://127.0.0.1/a</CompanionClickThrough></Companion>"
                + "<Companion width=\"300\" height=\"250\"><HTMLResource>Premium</HTMLResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\">http://127.0.0.1/view</Tracking></TrackingEvents>"
                + "<CompanionClickThrough>http://127.0.0.1/b</CompanionClickThrough>"
                + "<CompanionClickTracking>http://127.0.0.1/click</CompanionClickTracking></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>";

        List<Creative> companions = new VastParser("video").parse(vast).responses.get(0).adGroup.adSets.get(0).creatives;

        // A companion's click-through url is kept in the creative's format field, its creativeView
        // tracking in events and its click-tracking in trackers.
        assertEquals("http://127.0.0.1/a", companions.get(0).format);
        assertEquals("http://127.0.0.1/view", companions.get(1).events.get(0).url);
        assertEquals("http://127.0.0.1/b", companions.get(1).format);
        assertEquals("http://127.0.0.1/click", companions.get(1).trackers.get(0).url);
    }

    @Test
    public void cancelledAdRequestStaysUnansweredWhenItsFetcherAsksAgain() throws Exception {
        final List<String> answers = new ArrayList<>();
        AdFetcher fetcher = new AdFetcher();
        // Starts a banner request whose callbacks both record "cancelled"; the remaining arguments
        // are left null, zero or false.
        fetcher.fetchAd(activity, VmaxAdView.UX_BANNER, (response, headers) -> answers.add("cancelled"), error -> answers.add("cancelled"),
                "banner-home", null, null, 0, false, null, null, null, 0, null, null, null, false, null);
        // cancel comes before the answer arrives, and the same fetcher then sends a new request.
        fetcher.cancel();
        fetcher.fetchRecommendedAd("&recommended=1", (response, headers) -> answers.add("next"), error -> answers.add("next"));

        waitFor(() -> answers.contains("next"));
        // After the new answer, 30 more rounds of idling give a late answer to the cancelled
        // request time to show up; the list must still hold only "next".
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("next"), answers);
    }

    @Test
    public void mraidCalendarEventKeepsTheTimeAndOffsetOfItsDates() {
        // The start has a +05:30 offset and no seconds, the end is in UTC with seconds; both must
        // be read with their offset.
        Intent event = Utility.getCallenderEvent("2024-05-01T10:00+05:30", "2024-05-01T11:30:00Z", "Pune", "Premiere", "ChillX");

        // The two expected values differ by 25,200,000 ms, seven hours: the start is 10:00 at
        // +05:30, i.e. 04:30 UTC, and the end 11:30 UTC, so the offset was applied rather than
        // dropped.
        assertEquals(1714537800000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1714563000000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void nativeAdRendersIntoTheInFeedLayoutAndTracksItsClick() throws Exception {
        VmaxAdView view = loaded("native-feed", VmaxAdView.UX_NATIVE, new Listener());
        // A native spot's response becomes a NativeAd whose fields, such as the title, can be read
        // directly.
        NativeAd ad = view.getNativeAd();
        assertEquals("ChillX Premium", ad.getTitle());

        final ViewGroup[] rendered = new ViewGroup[1];
        final String[] failure = new String[1];
        // The in-feed helper builds its layout from the ad and reports it through the listener;
        // the test waits for either callback before checking the views.
        VmaxNativeInfeed infeed = new VmaxNativeInfeed(view, ad);
        infeed.setNativeViewListener(new NativeViewListener() {
            @Override
            public void onAttachSuccess(ViewGroup adLayout) {
                rendered[0] = adLayout;
            }

            @Override
            public void onAttachFailed(String error) {
                failure[0] = error;
            }
        });
        infeed.setNativeAd();
        waitFor(() -> rendered[0] != null || failure[0] != null);

        assertNull(failure[0]);
        ViewGroup layout = rendered[0];
        assertEquals("ChillX Premium", ((TextView) layout.findViewById(R.id.vmax_tv_title)).getText().toString());
        assertEquals("Every film and series, no ads.", ((TextView) layout.findViewById(R.id.vmax_tv_desc)).getText().toString());
        assertNotNull(((ImageView) layout.findViewById(R.id.vmax_iv_icon)).getDrawable());
        Button cta = (Button) layout.findViewById(R.id.vmax_cta);
        assertEquals("Try it", cta.getText().toString());

        // Clicking the call-to-action sends a click to the server and sets STATE_AD_INTERACTED;
        // the impression is counted as well.
        cta.performClick();
        waitForHit("click native-feed");
        waitForHit("impression native-feed");
        assertEquals(VmaxAdView.AdState.STATE_AD_INTERACTED, view.adState);
    }

    @Test
    public void contentStreamTileAndIconHelpersRenderTheAdIntoTheirLayouts() throws Exception {
        VmaxAdView view = loaded("native-feed", VmaxAdView.UX_NATIVE, new Listener());
        NativeAd ad = view.getNativeAd();

        // Each helper inflates its own layout with its own view ids, such as vmax_tv_title_cs for
        // the stream and vmax_iv_title_cs for the tile.
        VmaxNativeContentStream stream = new VmaxNativeContentStream(view, ad);
        RenderResult streamResult = new RenderResult();
        stream.setNativeViewListener(streamResult);
        stream.setNativeAd();
        ViewGroup streamLayout = streamResult.await();
        assertEquals("ChillX Premium", ((TextView) streamLayout.findViewById(R.id.vmax_tv_title_cs)).getText().toString());
        assertEquals("Try it", ((Button) streamLayout.findViewById(R.id.vmax_cta_cs)).getText().toString());
        assertNotNull(((ImageView) streamLayout.findViewById(R.id.vmax_iv_largeimg_cs)).getDrawable());

        VmaxNativeTile tile = new VmaxNativeTile(view, ad);
        RenderResult tileResult = new RenderResult();
        tile.setNativeViewListener(tileResult);
        tile.setNativeAd();
        ViewGroup tileLayout = tileResult.await();
        assertEquals("ChillX Premium", ((TextView) tileLayout.findViewById(R.id.vmax_iv_title_cs)).getText().toString());
        assertNotNull(((ImageView) tileLayout.findViewById(R.id.vmax_iv_main_img_cs)).getDrawable());

        VmaxNativeIcon icon = new VmaxNativeIcon(view, ad);
        RenderResult iconResult = new RenderResult();
        icon.setNativeViewListener(iconResult);
        icon.setNativeAd();
        ViewGroup iconLayout = iconResult.await();
        // The icon helper's layout holds the icon image as its first child.
        assertNotNull(((ImageView) iconLayout.getChildAt(0)).getDrawable());
    }

    /** The content stream's title takes its fixed width after the ad is shown, and the ad lays out again with it. */
    @Test
    public void contentStreamAdLaysOutAfterItsTitleIsSized() throws Exception {
        VmaxAdView view = loaded("native-feed", VmaxAdView.UX_NATIVE, new Listener());
        VmaxNativeContentStream stream = new VmaxNativeContentStream(view, view.getNativeAd());
        RenderResult result = new RenderResult();
        stream.setNativeViewListener(result);
        stream.setNativeAd();
        ViewGroup layout = result.await();
        // Attaching the layout lets it be measured and laid out; a title with width 0 or not shown
        // would mean the layout pass after sizing did not happen.
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        View title = layout.findViewById(R.id.vmax_tv_title_cs);
        assertTrue(title.getWidth() > 0 && title.isShown());
    }

    @Test
    public void iconOpensItsPopupWithTheAdWhoseCtaCountsAClickAndWhichCloses() throws Exception {
        VmaxAdView view = loaded("native-feed", VmaxAdView.UX_NATIVE, new Listener());
        VmaxNativeIcon icon = new VmaxNativeIcon(view, view.getNativeAd());
        RenderResult iconResult = new RenderResult();
        icon.setNativeViewListener(iconResult);
        icon.setNativeAd();
        ViewGroup iconLayout = iconResult.await();
        activity.setContentView(view);

        // Tapping the icon opens a popup with the full ad, whose call-to-action sends a click to
        // the server and whose close button dismisses the popup.
        iconLayout.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("ChillX Premium", ((TextView) content.findViewById(R.id.vmax_title)).getText().toString());
        content.findViewById(R.id.vmax_cta).performClick();
        waitForHit("click native-feed");
        content.findViewById(R.id.vmax_close_iconAd).performClick();
        assertTrue(!popup.isShowing());
    }

    @Test
    public void nativeAdSkipsTheScrollOfAConfigChangeAndThenClearsItsMark() throws Exception {
        // The flag marks that a configuration change just happened, so the next scroll is skipped.
        JSONObject data = new JSONObject().put("title", "ChillX Premium").put("onConfigChangehappened", true);
        NativeAd ad = new NativeAd(data, activity);

        ad.onScrollChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // NativeAd works on the JSONObject it was given, so after two seconds of looper time the
        // test sees the mark removed from data itself.
        assertTrue(!data.has("onConfigChangehappened"));
    }

    @Test
    public void nativeAdWhoseIntentLinkNoAppOpensAndWithoutFallbackOpensNothingOnClick() throws Exception {
        NativeAd ad = new NativeAd(new JSONObject().put("title", "ChillX Premium")
                .put("linkUrl", "intent://premium#Intent;scheme=chillxoffer;end"), activity);
        RelativeLayout container = new RelativeLayout(activity);
        Button cta = new Button(activity);
        cta.setId(R.id.vmax_cta);
        container.addView(cta);
        // The ad view is never loaded; it is only passed as the owner while the button is
        // registered as the ad's clickable view.
        ad.registerViewForInteraction(new VmaxAdView(activity, "native-feed", VmaxAdView.UX_NATIVE), container, container, Collections.singletonList((View) cta));

        cta.performClick();

        // No activity is started at all, so neither the link nor any page for it is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** What a native helper reports. */
    static final class RenderResult implements NativeViewListener {
        /**
         * The layout passed to onAttachSuccess.
         */
        ViewGroup layout;
        /**
         * The message passed to onAttachFailed; await fails the test when it is set.
         */
        String error;

        @Override
        public void onAttachSuccess(ViewGroup adLayout) {
            layout = adLayout;
        }

        @Override
        public void onAttachFailed(String message) {
            error = message;
        }

        /**
         * Waits for either callback and fails on an error, so callers always get the rendered
         * layout.
         */
        ViewGroup await() throws Exception {
            waitFor(() -> layout != null || error != null);
            assertNull(error);
            return layout;
        }
    }

    @Test
    public void mediatedInterstitialLoadsThroughItsAdapterShowsAndCloses() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("mediated-interstitial", VmaxAdView.UX_INTERSTITIAL, listener);
        // The spot's response names a mediation partner, and the ad is loaded through that
        // partner's adapter.
        assertEquals("Inmobi", view.getVmaxAdPartner().getPartnerName());

        view.showAd();

        // closed is checked with no wait after showAd, so with this partner the ad is shown and
        // closed within the showAd call.
        assertTrue(listener.closed);
        assertEquals(VmaxAdView.AdState.STATE_AD_DISMISSED, view.adState);
    }

    @Test
    public void mediatedSpotReachesItsAdColonyInterstitialWhichShowsAndCloses() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = loaded("mediated-video", VmaxAdView.UX_INTERSTITIAL, listener);
        assertEquals("AdColony", view.getVmaxAdPartner().getPartnerName());

        view.showAd();
        // This partner reports its close later, so the test waits for it.
        waitFor(() -> listener.closed);

        assertEquals(VmaxAdView.AdState.STATE_AD_DISMISSED, view.adState);
    }

    @Test
    public void adColonyRewardForAnAdLoadedWithoutAnAdViewIsTakenQuietly() {
        // onReward called with null must return without throwing.
        new AdColonyInterstitial().onReward(null);
    }

    @Test
    public void mediatedInMobiNativeAdRendersItsScreenshotAndIcon() throws Exception {
        VmaxAdView view = loaded("mediated-native", VmaxAdView.UX_NATIVE, new Listener());
        // The mediated native ad becomes a NativeAd like a direct one, so the same helpers render
        // it.
        assertEquals("Ad 1002", view.getNativeAd().getTitle());

        VmaxNativeContentStream stream = new VmaxNativeContentStream(view, view.getNativeAd());
        RenderResult result = new RenderResult();
        stream.setNativeViewListener(result);
        stream.setNativeAd();
        ViewGroup layout = result.await();

        assertNotNull(((ImageView) layout.findViewById(R.id.vmax_iv_largeimg_cs)).getDrawable());
        // The icon is downloaded from the local server along with the main image.
        assertTrue(server.requests().toString(), server.requests().contains("GET /ads/media/icon.png"));
    }

    @Test
    public void inMobiCarouselTileShowsTheStrandWithoutImagesToDownload() throws Exception {
        Listener listener = new Listener();
        VmaxAdView view = new VmaxAdView(activity, "mediated-native", VmaxAdView.UX_NATIVE);
        view.setAdListener(listener);
        // The mediation selector is driven directly with an adapter name and its params, here with
        // adtype "carousel".
        new VmaxMediationSelector(view, new JSONObject().put("adapter", "InmobiNative").put("params", new JSONObject()
                .put("accountid", "chillx").put("placementid", "1002").put("adtype", "carousel")).toString()).loadAd();
        waitFor(() -> listener.ready != null || listener.error != null);

        VmaxNativeTile tile = new VmaxNativeTile(view, view.getNativeAd());
        RenderResult result = new RenderResult();
        tile.setNativeViewListener(result);
        tile.setNativeAd();

        // The tile holds one child, built without any image downloads.
        assertEquals(1, result.await().getChildCount());
    }

    @Test
    public void inMobiInterstitialForAUserOfUnknownGenderStillLoadsItsAd() throws Exception {
        final String[] outcome = new String[1];
        Map<String, Object> local = new HashMap<>();
        // An "UNKNOWN" gender in the local extras must not stop the adapter from loading.
        local.put("gender", "UNKNOWN");
        Map<String, Object> params = new HashMap<>();
        params.put("accountid", "chillx");
        params.put("placementid", "1002");

        // The listener records only load and failure; the other callbacks are not checked.
        new InmobiInterstitial().loadAd(activity, new VmaxCustomAdListener() {
            @Override public void onAdLoaded() { outcome[0] = "loaded"; }
            @Override public void onAdFailed(String errorCode, String errorDescription) { outcome[0] = errorCode; }
            @Override public void onAdShown() { }
            @Override public void onAdClicked() { }
            @Override public void onAdDismissed() { }
            @Override public void onAdMediaStart() { }
            @Override public void onVideoAdEnd(boolean completed) { }
        }, local, params);
        waitFor(() -> outcome[0] != null);

        assertEquals("loaded", outcome[0]);
    }

    @Test
    public void inMobiNativeForAUserOfUnknownGenderStillLoadsItsAd() throws Exception {
        final String[] outcome = new String[1];
        Map<String, Object> local = new HashMap<>();
        local.put("gender", "UNKNOWN");
        local.put("nativeListener", new VmaxCustomNativeAdListener() {
            @Override
            public void onAdLoaded(Object[] params) {
                outcome[0] = "loaded";
            }

            @Override
            public void onAdFailed(String errorCode, String errorDescription) {
                outcome[0] = errorCode;
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("accountid", "chillx");
        params.put("placementid", "1002");

        // No custom listener is passed; the native adapter reports through the "nativeListener"
        // entry of the local extras.
        new InmobiNative().loadAd(activity, null, local, params);
        waitFor(() -> outcome[0] != null);

        assertEquals("loaded", outcome[0]);
    }

    @Test
    public void vastCompanionIsShownInTheAdViewOnceLoaded() throws Exception {
        VmaxAdView view = loaded("video-companion", VmaxAdView.UX_INTERSTITIAL, new Listener());
        VastAdHandler handler = AdCache.getInstance().getSources().get("video-companion" + view.getHash());

        // Showing the companion puts a web view with its HTML into the ad view.
        handler.showCompanionAd();

        WebView companion = (WebView) view.getChildAt(0);
        assertTrue(shadowOf(companion).getLastLoadDataWithBaseURL().data.contains("ChillX Premium: every film, no ads"));
    }

    @Test
    public void shownVastCompanionIsCountedAsViewedByTheAdServer() throws Exception {
        VmaxAdView view = loaded("video-companion", VmaxAdView.UX_INTERSTITIAL, new Listener());
        AdCache.getInstance().getSources().get("video-companion" + view.getHash()).showCompanionAd();
        // Showing it also sends the companionView event to the server.
        waitForHit("companionView video-companion");
    }

    @Test
    public void sdkTargetingGoesWithEachRequestAndBlockedAdsAreNotRequested() throws Exception {
        // The SDK is a singleton whose targeting goes with every request, so the finally block
        // resets each setting for the tests that follow.
        VmaxSdk sdk = VmaxSdk.getInstance();
        sdk.setLoginId("user-7");
        sdk.setUserAge(VmaxSdk.UserAge.AGE_25to34);
        sdk.setUserGender(VmaxSdk.Gender.GENDER_FEMALE);
        sdk.setUserCity("Pune");
        sdk.setCustomData(Collections.singletonMap("plan", "free"));
        try {
            loaded("banner-home", VmaxAdView.UX_BANNER, new Listener());
            String request = server.requests().get(0);
            // Age 25 to 34 is sent as AG2, female as F, and custom data keys get a "cd_" prefix.
            for (String param : new String[] {"loginid=user-7", "age=AG2", "gender=F", "city=Pune", "cd_plan=free"}) {
                assertTrue(request, request.contains(param));
            }

            // With ads blocked, cacheAd reports error "1001" immediately and sends nothing, so the
            // server still holds only the first request.
            sdk.setBlockAd(true, activity);
            final Listener listener = new Listener();
            VmaxAdView blocked = new VmaxAdView(activity, "banner-home", VmaxAdView.UX_BANNER);
            blocked.setAdListener(listener);
            blocked.cacheAd();
            assertEquals("1001", listener.error.getErrorCode());
            assertEquals(1, server.requests().size());
        } finally {
            sdk.setBlockAd(false, activity);
            sdk.setLoginId(null);
            sdk.setUserAge(null);
            sdk.setUserGender(null);
            sdk.setUserCity("");
            sdk.setCustomData(null);
        }
    }

    @Test
    public void failedRequestAndNoFillReportTheirErrors() throws Exception {
        // "broken-spot" fails the request and reports "1002"; "empty-spot" answers with no ad and
        // reports "1001".
        for (String[] spotAndCode : new String[][] {{"broken-spot", "1002"}, {"empty-spot", "1001"}}) {
            final Listener listener = new Listener();
            VmaxAdView view = new VmaxAdView(activity, spotAndCode[0], VmaxAdView.UX_BANNER);
            view.setAdListener(listener);
            // showAd is called on views never cached, so it fetches first; on error the view stays
            // empty and its state becomes STATE_AD_ERROR.
            view.showAd();
            waitFor(() -> listener.ready != null || listener.error != null);
            assertNull(listener.ready);
            assertEquals(spotAndCode[1], listener.error.getErrorCode());
            assertEquals(VmaxAdView.AdState.STATE_AD_ERROR, view.adState);
            assertEquals(0, view.getChildCount());
        }
    }
}
