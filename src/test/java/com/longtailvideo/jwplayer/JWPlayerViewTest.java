/*
 * Robolectric tests of the web-backed player view. Each test builds a view and plays the page's
 * part by calling the bridge objects the core registered on the view's WebView, then checks the
 * JavaScript the view evaluated in reply. Setup runs in two steps: onReady produces the
 * playerInstance.setup call, and storeKeyInformation then judges the key. Setup errors reach the
 * test through a listener that collects their messages into a list.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;
import com.longtailvideo.jwplayer.f.bridge.WebPlayerBridge;
import com.longtailvideo.jwplayer.license.LicenseException;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JWPlayerViewTest {

    /**
     * Messages from the setup-error listener that newView registers. Each test gets a fresh
     * instance, so the list starts empty.
     */
    private final List<String> setupErrors = new ArrayList<>();

    private JWPlayerView newView() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerConfig.ConfigBuilder builder = new PlayerConfig.ConfigBuilder();
        // An empty ConfigBuilder gives the default configuration. Building the view is enough to
        // load the page URL and register the bridges, as the first test checks.
        JWPlayerView view = new JWPlayerView(context, new PlayerConfig(builder, (byte) 0));
        // Collecting the messages here lets a test count setup errors and read their text, as the
        // refused-key test does.
        view.events.register(new PlayerListeners.OnSetupErrorListener() {
            @Override
            public void onSetupError(String message) {
                setupErrors.add(message);
            }
        });
        return view;
    }

    /** The page (played here by the test) calls the bridge PlayerCore registered under its name. */
    private static WebPlayerBridge setupBridgeOf(JWPlayerView view) {
        return (WebPlayerBridge) shadowOf(view.webView).getJavascriptInterface(PlayerCore.SETUP_INTERFACE);
    }

    @Test
    public void viewSetsUpFromItsConfigAndStopsAtTheRefusedKey() throws Exception {
        JWPlayerView view = newView();
        ShadowWebView web = shadowOf(view.webView);
        // Loading the page and registering the event interface both happen in the constructor,
        // before any page callback.
        assertEquals(PlayerCore.pageUrl, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface(PlayerCore.EVENT_INTERFACE));

        // onReady answers by evaluating a setup call whose argument is the whole player config as
        // JSON.
        setupBridgeOf(view).onReady();
        String setup = web.getLastEvaluatedJavascript();
        assertTrue(setup, setup.startsWith("playerInstance.setup("));
        // Cutting off the prefix and the last two characters, which close the call, leaves the
        // JSON object that setup receives.
        JSONObject config = new JSONObject(setup.substring("playerInstance.setup(".length(), setup.length() - 2));
        assertTrue(config.getBoolean("mobileSdk"));
        // The analytics bundleId is the application's package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                config.getJSONObject("analytics").getString("bundleId"));

        // The page reports the key it was given; an invalid key never passes.
        setupBridgeOf(view).storeKeyInformation("invalid", "not-a-key", 0);
        // The refusal shows only after the main looper runs, so the asserts below would fail
        // without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // A refused key removes the player from the page, raises exactly one setup error and marks
        // the edition INVALID.
        assertEquals("playerInstance.remove();", web.getLastEvaluatedJavascript());
        assertEquals(1, setupErrors.size());
        assertEquals("Invalid licence key.", setupErrors.get(0));
        assertEquals(com.longtailvideo.jwplayer.license.LicenseEdition.INVALID, view.core.edition);
    }

    @Test
    public void layoutAttributesBecomeTheSetupConfig() throws Exception {
        android.util.AttributeSet attrs = org.robolectric.Robolectric.buildAttributeSet()
                .addAttribute(R.attr.jw_file, "http://127.0.0.1/clip.mp4")
                .addAttribute(R.attr.jw_mute, "true")
                .addAttribute(R.attr.jw_preload, "false")
                .addAttribute(R.attr.jw_related_heading, "More")
                .build();
        // The two-argument constructor reads the jw_ attributes from the layout into the config,
        // instead of taking a PlayerConfig.
        JWPlayerView view = new JWPlayerView(RuntimeEnvironment.getApplication(), attrs);
        setupBridgeOf(view).onReady();
        String setup = shadowOf(view.webView).getLastEvaluatedJavascript();
        JSONObject config = new JSONObject(setup.substring("playerInstance.setup(".length(), setup.length() - 2));
        assertEquals("http://127.0.0.1/clip.mp4", config.getString("file"));
        assertTrue(config.getBoolean("mute"));
        // A preload attribute of false comes out as the string none in the setup config.
        assertEquals("none", config.getString("preload"));
        // Related options count only with a related file.
        assertTrue(!config.has("related"));
    }

    @Test
    public void keyWithAnExpirationIsRefusedUnlessTrial() {
        JWPlayerView view = newView();
        try {
            // An ads edition with a nonzero expiration (1234) is refused by a LicenseException
            // thrown straight from the bridge call.
            setupBridgeOf(view).storeKeyInformation("ads", "not-a-key", 1234L);
            fail("an ads key with an expiration must be refused");
        } catch (LicenseException expected) {
            assertEquals("This licence key edition must not carry an expiration date.", expected.getMessage());
        }
        try {
            // An edition name the code does not know throws IllegalArgumentException, not
            // LicenseException.
            setupBridgeOf(view).storeKeyInformation("unknown", "not-a-key", 0);
            fail("an unknown edition must not pass");
        } catch (IllegalArgumentException expected) {
        }
        // Neither refused call stores an edition, so it stays null.
        assertNull(view.core.edition);
    }

    @Test
    public void loadPlayPauseAndSeekGoToThePageAsScripts() {
        JWPlayerView view = newView();
        ShadowWebView web = shadowOf(view.webView);
        PlaylistItem.Builder builder = new PlaylistItem.Builder();
        builder.file = "http://127.0.0.1/clip.m3u8";
        view.load(builder.build());
        // The file URL is written into the JSON with its slashes escaped as \/, so the match uses
        // that form.
        assertTrue(web.getLastEvaluatedJavascript().contains("\"file\":\"http:\\/\\/127.0.0.1\\/clip.m3u8\""));
        view.play();
        // Play and pause both pass true to the page.
        assertEquals("playerInstance.play(true);", web.getLastEvaluatedJavascript());
        view.pause();
        assertEquals("playerInstance.pause(true);", web.getLastEvaluatedJavascript());
        view.seek(12500);
        // Seek takes milliseconds but the page gets seconds: 12500 ms becomes 12.5.
        assertEquals("playerInstance.seek(12.5);", web.getLastEvaluatedJavascript());
    }
}
