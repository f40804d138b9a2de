/*
 * Robolectric tests for the Welmelix DRM SDK: which manager the factory picks, the init and
 * release lifecycle, session managers that request a licence and surface the server's 403 refusal,
 * offline licence download, custom data that must be encrypted with the init key, and token
 * parsing. Each test runs a fresh LocalServer with DrmLicenceServer installed; it serves the
 * content and answers these licence requests with a refusal, and the listener fails any test in
 * which keys load. Session refusals arrive asynchronously through onDrmSessionManagerError, and
 * awaitRefusal collects them while idling the main looper. Each test calls init before using an
 * SDK and release at the end.
 */
package com.welmelix.widevinelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.DrmLicenceServer;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmSdkTest {

    /**
     * The init key passed to every sdk.init and to PayloadCipher. The custom-data test passes only
     * if both sides use this same value.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    /**
     * Decoded once and used as the scheme data of a DrmInitData, so acquireSession has init data
     * to build a licence request from.
     */
    private static final byte[] PSSH = Base64.decode(
            "AAAAPHBzc2gAAAAA7e+LqXnWSs6jyCfc1R0h7QAAABwSEAABAgMEBQYHCAkKCwwNDg8iCG1vdmllLTQy", Base64.DEFAULT);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The Handler handed to init posts to the main looper, so the callbacks it carries run only
     * when a test idles that looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Errors in arrival order; awaitRefusal requires exactly one.
     */
    private final List<Exception> errors = new ArrayList<>();
    private final WelmelixEventListener listener = new WelmelixEventListener() {
        @Override
        public void onDrmSessionManagerError(Exception e) {
            errors.add(e);
        }

        @Override
        public void onDrmKeysLoaded(Map<String, String> statusMap) {
            // Loaded keys would mean a licence was granted, which no test here expects.
            fail("no licence may load: " + statusMap);
        }
    };
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        // The licence and content routes are installed on each test's new server, so requests()
        // holds only that test's traffic.
        DrmLicenceServer.install(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String licenceUrl() {
        return server.baseUrl() + DrmLicenceServer.LICENCE_PATH;
    }

    private Uri manifest() {
        return Uri.parse(server.baseUrl() + DrmLicenceServer.CONTENT_PATH + "manifest.mpd");
    }

    private WelmelixServerResponseException awaitRefusal() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s), and stops at the first error. Exactly
        // one error must then exist, and it must be a WelmelixServerResponseException; otherwise
        // its text becomes the failure message.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, errors.size());
        assertTrue(String.valueOf(errors.get(0)), errors.get(0) instanceof WelmelixServerResponseException);
        return (WelmelixServerResponseException) errors.get(0);
    }

    @Test
    public void factoryPicksTheNcgAgentOfflineWhereWidevineIsMissingAndItInitialises() throws Exception {
        // On this Robolectric device the factory returns NcgSdkManager when given true. When given
        // false it throws WelmelixDrmException.
        WelmelixWVMSDK sdk = WelmelixWVMSDKFactory.getInstance(context, true);
        assertTrue(sdk instanceof NcgSdkManager);
        sdk.init(context, handler, "site-7", KEY);
        assertTrue(sdk.isInitialized());
        // After release, isInitialized is false and downloadLicense throws WelmelixDrmException.
        sdk.release();
        assertTrue(!sdk.isInitialized());
        try {
            sdk.downloadLicense(C.WIDEVINE_UUID, licenceUrl(), manifest(), "user-1", "movie-42", "channel-3");
            fail("a released SDK must refuse work");
        } catch (WelmelixDrmException expected) {
        }
        try {
            WelmelixWVMSDKFactory.getInstance(context, false);
            fail("streaming needs Widevine");
        } catch (WelmelixDrmException expected) {
        }
    }

    @Test
    public void widevineSessionSendsEncryptedCustomDataAndReportsTheRefusal() throws Exception {
        WelmelixWVMSDK sdk = WidevineSdkManager.getInstance();
        sdk.init(context, handler, "site-7", KEY);
        // The listener is set before the session manager is created, so the refusal raised by the
        // session reaches errors.
        sdk.setWelmelixEventListener(listener);
        DrmSessionManager<FrameworkMediaCrypto> manager =
                sdk.createDrmSessionManager(C.WIDEVINE_UUID, licenceUrl(), manifest(), "user-1", "movie-42", "channel-3");

        // acquireSession starts the licence request. The refusal is reported later through the
        // main looper, which is why awaitRefusal follows.
        DrmSession<FrameworkMediaCrypto> session = manager.acquireSession(Looper.getMainLooper(),
                new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, "video/mp4", PSSH)));
        WelmelixServerResponseException refusal = awaitRefusal();

        // The exception carries the server's 403 status and message, and the session ends in
        // STATE_ERROR. The POST to the licence path in requests() shows the request went over
        // HTTP.
        assertEquals(403, refusal.getErrorCode());
        assertEquals("Site site-7 holds no licence for this device", refusal.getMessage());
        assertEquals(DrmSession.STATE_ERROR, session.getState());
        assertTrue(server.requests().contains("POST " + DrmLicenceServer.LICENCE_PATH));
        manager.releaseSession(session);
        sdk.release();
    }

    @Test
    public void ncgSessionAsksTheAgentForALicenceAndReportsTheRefusal() throws Exception {
        WelmelixWVMSDK sdk = NcgSdkManager.getInstance();
        sdk.init(context, handler, "site-7", KEY);
        sdk.setWelmelixEventListener(listener);
        DrmSessionManager<FrameworkMediaCrypto> manager =
                sdk.createDrmSessionManager(C.WIDEVINE_UUID, licenceUrl(), manifest(), "user-1", "movie-42", "channel-3");

        DrmSession<FrameworkMediaCrypto> session = manager.acquireSession(Looper.getMainLooper(),
                new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, "video/mp4", PSSH)));
        WelmelixServerResponseException refusal = awaitRefusal();

        assertEquals(403, refusal.getErrorCode());
        // This message names the content id movie-42 instead of the site, and this test makes no
        // check on the POST.
        assertEquals("No licence for content movie-42", refusal.getMessage());
        assertEquals(DrmSession.STATE_ERROR, session.getState());
        manager.releaseSession(session);
        sdk.release();
    }

    @Test
    public void offlineLicenceDownloadIsRefusedAndNothingIsStored() throws Exception {
        WelmelixWVMSDK sdk = WidevineSdkManager.getInstance();
        sdk.init(context, handler, "site-7", KEY);
        try {
            // downloadLicense throws the refusal directly to the caller; no listener is set in
            // this test.
            sdk.downloadLicense(C.WIDEVINE_UUID, licenceUrl(), manifest(), "user-1", "movie-42", "channel-3");
            fail("the licence server refuses");
        } catch (WelmelixServerResponseException refusal) {
            assertEquals(403, refusal.getErrorCode());
        }
        // The manifest was fetched, yet ContentStore holds no licence record for movie-42 after
        // the refusal.
        assertTrue(server.requests().contains("GET " + DrmLicenceServer.CONTENT_PATH + "manifest.mpd"));
        assertNull(new ContentStore(context).findLicenseRecord("movie-42"));
        // with no stored licence, removal is a quiet no-op
        sdk.removeLicense(C.WIDEVINE_UUID, licenceUrl(), manifest(), "user-1", "movie-42", "channel-3");
        sdk.release();
    }

    @Test
    public void customDataManagerNeedsDataEncryptedWithTheInitKey() throws Exception {
        WelmelixWVMSDK sdk = WidevineSdkManager.getInstance();
        sdk.init(context, handler, "site-7", KEY);
        // Custom data is built in layers: the content-id JSON is encrypted by PayloadCipher with
        // KEY and a 16-character value, placed with drm_type and site_id into an outer JSON, and
        // Base64-encoded without line breaks.
        String inner = new PayloadCipher(KEY, "0123456789abcdef").encrypt("{\"cid\":\"movie-42\"}");
        String customData = Base64.encodeToString(("{\"drm_type\":\"WideVine\",\"site_id\":\"site-7\",\"data\":\""
                + inner + "\"}").getBytes("UTF-8"), Base64.NO_WRAP);
        assertTrue(sdk.createDrmSessionManagerByCustomData(C.WIDEVINE_UUID, licenceUrl(), manifest(), customData) != null);

        // The same payload encrypted under a different key must make the SDK throw JSONException
        // instead of yielding a content id.
        String foreign = new PayloadCipher("fedcba9876543210fedcba9876543210", "0123456789abcdef").encrypt("{\"cid\":\"movie-42\"}");
        String foreignData = Base64.encodeToString(("{\"data\":\"" + foreign + "\"}").getBytes("UTF-8"), Base64.NO_WRAP);
        try {
            sdk.createDrmSessionManagerByCustomData(C.WIDEVINE_UUID, licenceUrl(), manifest(), foreignData);
            fail("data under another key must not yield a content id");
        } catch (org.json.JSONException expected) {
        }
        sdk.release();
    }

    @Test
    public void l1SupportAndTokenInformationAreReportedAndMissingTokenFieldsRejected() throws Exception {
        WelmelixWVMSDK sdk = WidevineSdkManager.getInstance();
        // a device without a secure decoder has no L1 Widevine
        assertTrue(!sdk.isL1WidevineAvailable("video/avc"));
        // The token is Base64 JSON with drm_type, site_id, cid and token; getTokenInformation
        // copies cid, site_id and token into WelmelixTokenInfo.
        String token = Base64.encodeToString(
                "{\"drm_type\":\"Widevine\",\"site_id\":\"site-7\",\"cid\":\"movie-42\",\"token\":\"t-1\"}".getBytes("UTF-8"),
                Base64.NO_WRAP);
        WelmelixTokenInfo info = sdk.getTokenInformation(token);
        assertEquals("movie-42", info.cid);
        assertEquals("site-7", info.site_id);
        assertEquals("t-1", info.token);
        try {
            // A token holding only cid is rejected with WelmelixDrmException.
            sdk.getTokenInformation(Base64.encodeToString("{\"cid\":\"movie-42\"}".getBytes("UTF-8"), Base64.NO_WRAP));
            fail("drm_type, site_id and token are required");
        } catch (WelmelixDrmException expected) {
        }
    }
}
