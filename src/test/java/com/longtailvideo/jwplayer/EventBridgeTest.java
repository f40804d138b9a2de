/*
 * Checks that JSON strings sent from the page through the JavaScript bridge become listener
 * callbacks and player state, and that malformed input is dropped without throwing. Each test
 * builds a JWPlayerView under Robolectric and registers one Recorder for every listener type. It
 * then calls bridge methods and drains the main looper before asserting, so that anything the
 * bridge posted there has run.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.longtailvideo.jwplayer.ads.ParseFailure;
import com.longtailvideo.jwplayer.ads.parse.AdParser;
import com.longtailvideo.jwplayer.core.PlaybackState;
import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.events.listeners.AdListeners;
import com.longtailvideo.jwplayer.events.listeners.PlayerListeners;
import com.longtailvideo.jwplayer.f.bridge.JavascriptEventBridge;
import com.longtailvideo.jwplayer.playlist.PlaylistItem;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBridgeTest {

    /**
     * Holds one short tag per callback in arrival order, so a single toString comparison checks
     * both the order and the converted values; JUnit gives each test a fresh instance, so it
     * starts empty.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Implements every player and ad listener the bridge can call, writing each event's name and
     * arguments into heard.
     */
    private final class Recorder implements PlayerListeners.OnPlayListener, PlayerListeners.OnPauseListener,
            PlayerListeners.OnTimeListener, PlayerListeners.OnErrorListener, PlayerListeners.OnPlaylistListener,
            PlayerListeners.OnCompleteListener, AdListeners.OnAdTimeListener, AdListeners.OnAdCompleteListener,
            AdListeners.OnAdBreakEndListener, AdListeners.OnAdPlayListener {
        @Override public void onPlay() { heard.add("play"); }
        @Override public void onPause() { heard.add("pause"); }
        @Override public void onTime(long position, long duration) { heard.add("time " + position + "/" + duration); }
        @Override public void onError(ParseFailure failure) { heard.add("error " + failure.message); }
        @Override public void onPlaylist(List<PlaylistItem> playlist) { heard.add("playlist " + playlist.size()); }
        @Override public void onComplete() { heard.add("complete"); }
        @Override public void onAdTime(long position, long duration) { heard.add("adtime " + position + "/" + duration); }
        @Override public void onAdComplete() { heard.add("adcomplete"); }
        @Override public void onAdBreakEnd() { heard.add("breakend"); }
        @Override public void onAdPlay() { heard.add("adplay"); }
    }

    /**
     * Each cast selects one register overload; Recorder implements all the listener interfaces, so
     * an uncast call would match several overloads.
     */
    private JWPlayerView register(JWPlayerView view) {
        Recorder r = new Recorder();
        JavascriptEventBridge events = view.events;
        events.register((PlayerListeners.OnPlayListener) r);
        events.register((PlayerListeners.OnPauseListener) r);
        events.register((PlayerListeners.OnTimeListener) r);
        events.register((PlayerListeners.OnErrorListener) r);
        events.register((PlayerListeners.OnPlaylistListener) r);
        events.register((PlayerListeners.OnCompleteListener) r);
        events.register((AdListeners.OnAdTimeListener) r);
        events.register((AdListeners.OnAdCompleteListener) r);
        events.register((AdListeners.OnAdBreakEndListener) r);
        events.register((AdListeners.OnAdPlayListener) r);
        return view;
    }

    /**
     * Runs every task queued on the main looper, so posted callbacks and state changes happen
     * before the assertions that follow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageEventsReachListenersAndThePlayerState() {
        Context context = RuntimeEnvironment.getApplication();
        JWPlayerView view = register(new JWPlayerView(context, new PlayerConfig(new PlayerConfig.ConfigBuilder(), (byte) 0)));
        // The page calls the bridge PlayerCore registered under its name.
        JavascriptEventBridge page = (JavascriptEventBridge) shadowOf(view.webView)
                .getJavascriptInterface(PlayerCore.EVENT_INTERFACE);

        // The playlist has two items, which gives "playlist 2".
        page.onPlaylist("[{\"file\":\"http://127.0.0.1/a.mp4\"},{\"file\":\"http://127.0.0.1/b.mp4\"}]");
        page.onPlay("{\"oldstate\":\"buffering\"}");
        // Times arrive as strings in seconds and reach listeners in milliseconds: "3.5" becomes
        // 3500 and "60" becomes 60000, which is also the duration the view reports.
        page.onTime("{\"position\":\"3.5\",\"duration\":\"60\"}");
        idle();
        assertEquals(PlaybackState.PLAYING, view.getState());
        assertEquals(60000L, view.getDuration());
        // After a pause the state becomes PAUSED, and the error and complete events that follow
        // leave it that way.
        page.onPause("{\"oldstate\":\"playing\"}");
        page.onError("{\"message\":\"Unable to connect\"}");
        // An empty payload is still enough for the complete callback.
        page.onComplete("");
        idle();
        assertEquals(PlaybackState.PAUSED, view.getState());
        assertEquals("[playlist 2, play, time 3500/60000, pause, error Unable to connect, complete]", heard.toString());
    }

    @Test
    public void malformedStateOrTimeDropsTheEvent() {
        Context context = RuntimeEnvironment.getApplication();
        JWPlayerView view = register(new JWPlayerView(context, new PlayerConfig(new PlayerConfig.ConfigBuilder(), (byte) 0)));
        // "{}" carries no state field and "soon" is not a number, so neither event reaches a
        // listener and the state stays IDLE.
        view.events.onPlay("{}");
        view.events.onTime("{\"position\":\"soon\",\"duration\":\"60\"}");
        idle();
        assertTrue(heard.isEmpty());
        assertEquals(PlaybackState.IDLE, view.getState());
    }

    @Test
    public void aPlaylistWithoutItemsOrAnAdTimeWithoutATimeIsHandedOnWithoutThrowing() {
        Context context = RuntimeEnvironment.getApplication();
        JWPlayerView view = register(new JWPlayerView(context, new PlayerConfig(new PlayerConfig.ConfigBuilder(), (byte) 0)));
        // A payload with no items is handed on as an empty playlist, hence "playlist 0".
        view.events.onPlaylist("{}");
        // An empty position string is dropped without throwing, so no "adtime" entry appears.
        view.events.onAdTime("{\"tag\":\"http://127.0.0.1/ads/pre.xml\",\"client\":\"vast\",\"position\":\"\",\"duration\":\"15\"}");
        idle();
        assertEquals("[playlist 0]", heard.toString());
    }

    @Test
    public void adEventsAreParsedAndHandedOn() {
        Context context = RuntimeEnvironment.getApplication();
        JWPlayerView view = register(new JWPlayerView(context, new PlayerConfig(new PlayerConfig.ConfigBuilder(), (byte) 0)));
        // Ad times are converted the same way as player times: "1.5" gives 1500 and "15" gives
        // 15000.
        view.events.onAdTime("{\"tag\":\"http://127.0.0.1/ads/pre.xml\",\"client\":\"vast\",\"position\":\"1.5\",\"duration\":\"15\"}");
        view.events.onAdPlay("{\"tag\":\"http://127.0.0.1/ads/pre.xml\",\"oldstate\":\"paused\",\"newstate\":\"playing\"}");
        // Without a tag only the break-end stage is handed on.
        view.events.onAdComplete("{\"client\":\"vast\"}");
        // With a tag, both stages are handed on, adcomplete first and then breakend.
        view.events.onAdComplete("{\"tag\":\"http://127.0.0.1/ads/pre.xml\"}");
        idle();
        assertEquals("[adtime 1500/15000, adplay, breakend, adcomplete, breakend]", heard.toString());
        // The player model keeps the ad's time as the latest position.
        assertEquals(15000L, view.getDuration());

        // A timed ad break parses when client, position and duration are all present.
        assertNotNull(AdParser.parseTimedAdBreak("{\"client\":\"googima\",\"position\":\"1\",\"duration\":\"2\"}"));
        // A timed ad break without a duration gives null.
        assertNull(AdParser.parseTimedAdBreak("{\"client\":\"vast\",\"position\":\"1\"}"));
        assertNotNull(AdParser.parseBufferStatus("{\"bufferPercent\":40,\"position\":\"1\",\"duration\":\"2\"}"));
        // A bufferPercent that is not a number gives null, while the numeric 40 above parses.
        assertNull(AdParser.parseBufferStatus("{\"bufferPercent\":\"lots\",\"position\":\"1\",\"duration\":\"2\"}"));
        // A tag and client alone are not enough for an ad break list, so the parser returns null.
        assertNull(AdParser.parseAdBreakList("{\"tag\":\"t\",\"client\":\"vast\"}"));
    }
}
