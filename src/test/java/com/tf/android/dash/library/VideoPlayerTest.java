/*
 * Robolectric tests for VideoPlayer's DASH playback against a LocalServer: the manifest is parsed
 * into a BitrateList, a video track is chosen adaptively or by hand, a missing manifest shows an
 * error view, and the PlayerControls quality dialog picks a bitrate. setUp resets the VideoPlayer
 * singleton and DashPlayer's static track and position fields before each test, because they
 * outlive a single test and would carry over its choices. Playback work finishes off the main
 * thread, so waitFor idles the main looper and sleeps repeatedly until a condition holds.
 */
package com.tf.android.dash.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tf.android.player.PlayerControls;
import com.tf.resources.Resources2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /** Two video sets (the first is played) and an audio set; 90 s long. */
    private static final String MPD = "<?xml version=\"1.0\"?>\n"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT1M30S\">\n"
            + " <Period id=\"p0\">\n"
            + "  <AdaptationSet id=\"v\" mimeType=\"video/mp4\">\n"
            + "   <Representation id=\"v1\" bandwidth=\"400000\" width=\"640\" height=\"360\"><BaseURL>v1.mp4</BaseURL></Representation>\n"
            + "   <Representation id=\"v2\" bandwidth=\"1200000\" width=\"1280\" height=\"720\"><BaseURL>v2.mp4</BaseURL></Representation>\n"
            + "   <Representation id=\"v3\" bandwidth=\"3000000\" width=\"1920\" height=\"1080\"><BaseURL>v3.mp4</BaseURL></Representation>\n"
            + "   <Representation id=\"v4\" bandwidth=\"50000000\" width=\"3840\" height=\"2160\"><BaseURL>v4.mp4</BaseURL></Representation>\n"
            + "  </AdaptationSet>\n"
            + "  <AdaptationSet id=\"v-alt\" contentType=\"video\"><Representation id=\"w1\" mimeType=\"video/mp4\" bandwidth=\"800000\" width=\"960\" height=\"540\"/></AdaptationSet>\n"
            + "  <AdaptationSet id=\"a\" mimeType=\"audio/mp4\"><Representation id=\"a1\" bandwidth=\"64000\"/><Representation id=\"a2\" bandwidth=\"128000\"/></AdaptationSet>\n"
            + " </Period>\n"
            + "</MPD>\n";

    private LocalServer server;
    private Activity activity;
    private FrameLayout container;
    private VideoPlayer player;
    /**
     * Every BitrateList handed to the quality callback, in arrival order; the tests read the first
     * one.
     */
    private final List<BitrateList> loaded = new ArrayList<BitrateList>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Only the exact path /dash/movie.mpd gets the manifest. Any other path under /dash/
        // answers 404, which the missing-manifest test relies on.
        server.route("/dash/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/dash/movie.mpd")) {
                LocalServer.reply(exchange, 200, "application/dash+xml", MPD.getBytes(StandardCharsets.UTF_8));
            } else {
                LocalServer.reply(exchange, 404, "text/plain", "no such manifest");
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        player = VideoPlayer.getInstance();
        // The singleton's fields are set directly so playback draws into this test's FrameLayout.
        // renderer is nulled so that waits on player.renderer != null see the new playback and not
        // the previous test's.
        player.activity = activity;
        player.container = container;
        player.eventListener = null;
        player.renderer = null;
        // Clearing the static selections and the saved position makes every test start at 0 with
        // no remembered track.
        DashPlayer.selectedVideoTrack = null;
        DashPlayer.selectedAudioTrack = null;
        DashPlayer.savedPosition = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void play(String path, QualityListener callback) throws Exception {
        player.play(server.baseUrl() + path, callback, 0, -1, -1);
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The loop allows up to 500 rounds of idle plus a 10 ms sleep, about 5 s in all. A final
        // check follows so that a timeout fails with "timed out" instead of passing silently.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private int playedBitrate() {
        // Throws NullPointerException if renderer or selectedFormat is null, so callers wait for
        // both before using it.
        return player.renderer.selectedFormat.bitrate;
    }

    @Test
    public void parsesTheManifestAndPicksVideoTracksByBitrate() throws Exception {
        // With controls null, the BitrateList reaches only the lambda.
        player.controls = null;
        play("/dash/movie.mpd", list -> loaded.add(list));
        waitFor(() -> !loaded.isEmpty() && player.renderer != null);

        BitrateList list = loaded.get(0);
        // The four bitrates come from set v alone. w1's 800000 is not among them, although v-alt
        // is counted in videoSets.
        assertArrayEquals(new int[] {400000, 1200000, 3000000, 50000000}, list.bitrates);
        assertArrayEquals(new int[] {64000, 128000}, list.audioBitrates);
        assertEquals(2, list.videoSets.size());
        assertEquals("v", DashPlayer.selectedVideoTrack.id);
        // PT1M30S is 90 s, which getDuration reports as 90000.
        assertEquals(90000, player.getDuration());

        // The adaptive choice stays within 3/4 of the measured manifest download speed.
        waitFor(() -> player.renderer.selectedFormat != null);
        int adaptive = playedBitrate();
        assertTrue(adaptive < 50000000);

        // The call with bitrate 1200000 pins the played format to v2. The 1280 width check shows
        // the whole format changed, not only its bitrate.
        player.selectTrack(0, 2, 1200000);
        waitFor(() -> playedBitrate() == 1200000);
        assertEquals(1280, player.renderer.selectedFormat.width);

        // selectTracks with {0, 1} must bring back the same bitrate the adaptive choice picked
        // earlier.
        player.selectTracks(new int[] {0, 1});
        waitFor(() -> playedBitrate() == adaptive);
    }

    @Test
    public void aMissingManifestShowsTheNetworkError() throws Exception {
        player.controls = null;
        play("/dash/none.mpd", list -> loaded.add(list));
        // The 404 path never produces a BitrateList. Instead an error view carrying the error_io
        // text is added to the container.
        waitFor(() -> container.findViewById(Resources2.Ids.errorTextView) != null);
        assertEquals(activity.getString(Resources2.Strings.error_io),
                ((TextView) container.findViewById(Resources2.Ids.errorTextView)).getText().toString());
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void theQualityDialogOfTheControlsSelectsABitrate() throws Exception {
        PlayerControls controls = new PlayerControls();
        player.controls = controls;
        // controls is also the QualityListener, so it receives the BitrateList from which it
        // builds the dialog.
        play("/dash/movie.mpd", controls);
        waitFor(() -> player.renderer != null && player.renderer.selectedFormat != null);

        container.findViewById(Resources2.Ids.quality).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        CharSequence[] items = shadowOf(dialog).getItems();
        // Item 0 is Auto, then one label per video bitrate, divided by 1024 for kB and by 1024²
        // for MB: 400000 / 1024 = 390.6 kB, and 3000000 / 1048576 ≈ 2.9 MB.
        assertEquals("Auto", items[0].toString());
        assertEquals("390.6 kB", items[1].toString());
        assertEquals("2.9 MB", items[3].toString());

        // Item 1 maps to the first bitrate, 400000, which is v1 at 640×360; the height check
        // confirms that format.
        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> playedBitrate() == 400000);
        assertEquals(360, player.renderer.selectedFormat.height);
    }
}
