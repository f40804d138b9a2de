/*
 * Robolectric tests of the native playback controller that a PlayerCore creates and registers
 * first among its handlers. Events meant for the page are caught by a WebView whose
 * evaluateJavascript records the scripts instead of running them. Simulated time is advanced on
 * the main looper, so position, state changes and completion can be checked against elapsed
 * milliseconds.
 */
package com.longtailvideo.jwplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.core.PlayerCore;
import com.longtailvideo.jwplayer.media.playback.PlaybackController;
import com.longtailvideo.jwplayer.skin.PlayerConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativePlaybackTest {

    /**
     * Scripts sent to the page, in order, leaving out the time and bufferChange events.
     */
    private final List<String> scripts = new ArrayList<>();

    private PlaybackController newPlayback() {
        Context context = RuntimeEnvironment.getApplication();
        WebView page = new WebView(context) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                // Time and bufferChange events arrive repeatedly as time passes. Leaving them out
                // keeps only discrete events, whose order the tests compare exactly.
                if (!script.startsWith("triggerEvent('time'") && !script.startsWith("triggerEvent('bufferChange'")) {
                    scripts.add(script);
                }
            }
        };
        PlayerCore core = new PlayerCore(context, page, new PlayerConfig(new PlayerConfig.ConfigBuilder(), (byte) 0));
        // The controller the tests drive must be the core's first registered handler.
        assertTrue(core.handlerRegistry.handlers[0] == core.playback);
        return core.playback;
    }

    private static void run(long millis) {
        // Advancing the main looper's clock by the given milliseconds runs every task due in that
        // span; this is how playback time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadPlaySeekAndEndAreReportedToThePage() {
        PlaybackController playback = newPlayback();
        // A protocol-relative URL is completed with http, as getUrl shows. The 20f duration comes
        // back as 20.0 twice in itemLoaded.
        playback.load("m1", "//127.0.0.1/a.mp4", "mp4", null, false, 20f, false);
        run(10);
        assertEquals("http://127.0.0.1/a.mp4", playback.getUrl());
        assertEquals("[triggerEvent('itemLoaded', 'm1', 20.0, 20.0);]", scripts.toString());

        playback.play();
        run(5000);
        assertEquals("triggerEvent('stateChange', 'm1', 'states.PLAYING');", scripts.get(1));
        // After 5000 ms of simulated play the position is 5000 ms, within 150 ms. The 20 s
        // duration reads back as 20000 ms.
        assertEquals(5000L, playback.getPosition(), 150);
        assertEquals(20000L, playback.getDuration());

        scripts.clear();
        playback.seek(12f);
        run(10);
        // A seek reports BUFFERING, then seeked, then PLAYING again, in that order.
        assertEquals("[triggerEvent('stateChange', 'm1', 'states.BUFFERING');, "
                + "triggerEvent('seeked', 'm1');, triggerEvent('stateChange', 'm1', 'states.PLAYING');]",
                scripts.toString());
        assertEquals(12000L, playback.getPosition(), 150);

        scripts.clear();
        playback.pause();
        run(3000);
        // While paused for 3000 ms the position stays at 12000.
        assertEquals(12000L, playback.getPosition(), 150);
        playback.play();
        // From 12000 ms, another 9000 ms would reach 21000, past the 20000 ms end. So the item
        // completes and the position stops at exactly 20000.
        run(9000);
        assertEquals("triggerEvent('stateChange', 'm1', 'states.COMPLETE');", scripts.get(scripts.size() - 1));
        assertEquals(20000L, playback.getPosition());
    }

    @Test
    public void aPreloadedItemAfterStopIsPreparedOnPlay() {
        PlaybackController playback = newPlayback();
        playback.load("m1", "http://127.0.0.1/a.mp4", "mp4", null, false, 20f, false);
        playback.play();
        run(1000);
        playback.stop();
        // After stop, m2 is loaded with its fifth argument true. Play must then bring it to
        // PLAYING and advance it like a fresh load.
        playback.load("m2", "http://127.0.0.1/b.mp4", "mp4", null, true, 20f, false);
        run(10);
        scripts.clear();
        playback.play();
        run(1000);
        assertTrue(scripts.toString(), scripts.contains("triggerEvent('stateChange', 'm2', 'states.PLAYING');"));
        assertEquals(1000L, playback.getPosition(), 150);
    }

    @Test
    public void negativeSeekCountsBackFromTheLiveEdgeOnlyForLongWindows() {
        PlaybackController playback = newPlayback();
        // A live item with duration -1 and a JSON string of HTTP headers, which getHttpHeaders
        // returns as a map.
        playback.load("live", "http://127.0.0.1/live.m3u8", "hls", "{\"X-Token\":\"abc\"}", false, -1f, false);
        run(10);
        assertEquals("abc", playback.getHttpHeaders().get("X-Token"));
        assertEquals("[triggerEvent('itemLoaded', 'live', 0.0, -0.001);]", scripts.toString());
        // Reporting an available range is what marks the item live, as isLive shows after the
        // looper runs.
        playback.onAvailableRangeChanged(new com.google.android.a.z(10000, 370000));
        run(1000);
        assertTrue(playback.isLive);
        playback.seek(-30f);
        run(10);
        // The range spans 360000 ms, and 30 s back from its end is 330000 ms, the position
        // expected here within 50 ms.
        assertEquals(330000L, playback.playlist.getCurrentPosition(), 50);
    }
}
