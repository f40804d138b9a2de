/*
 * Plays items of view type 7 and view type 0 in VideoPlayerActivity under Robolectric, checking
 * which player is shown and what it loads. The PlayerPage shadow logs every script evaluated on a
 * WebView, so the web-player test can find the load call, parse its JSON argument and check the
 * call that follows it. The DASH tests poll the server's request log through waitFor and inspect
 * the shared VideoPlayer instance. Each test builds its own activity through play, which passes
 * the item in the launch intent.
 */
package com.solnoto.chillx.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.solnoto.chillx.activity.VideoPlayerActivity;
import com.solnoto.chillx.model.DownloadUrl;
import com.solnoto.chillx.model.MediaItem;
import com.solnoto.chillx.model.UserPrefs;
import com.solnoto.chillx.premium.R;
import com.tf.android.dash.library.VideoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

/** The player kinds the details screen's play hands to VideoPlayerActivity besides HLS: web player and DASH. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerKindsTest extends PlaybackTestBase {

    /** The web player's page as the host sees it: every script the player sends it, in order. */
    @Implements(WebView.class)
    public static class PlayerPage extends ShadowWebView {
        /**
         * Static, so the list is shared by every WebView and every test; the test that reads it
         * clears it first.
         */
        static final List<String> scripts = new ArrayList<String>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Delegating after recording keeps ShadowWebView's normal handling, so the shadow only
            // observes.
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * The intent names the activity in the premium package explicitly and carries the item under
     * the extra "record". setup() then takes the activity through create, start and resume.
     */
    private ActivityController<VideoPlayerActivity> play(MediaItem record) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()
                .setClassName("com.solnoto.chillx.premium", VideoPlayerActivity.class.getName())
                .putExtra("record", record)).setup();
    }

    /** A type-7 item plays its stream in the web player, not in the ad player. */
    @Test
    @Config(shadows = PlayerPage.class)
    public void webPlayerItemLoadsItsStreamInTheWebPlayer() throws Exception {
        PlayerPage.scripts.clear();
        MediaItem record = item(51, MediaItem.VIEW_TYPE_7);
        // The stream points at the test server's smart-URL path. The final assertion checks that
        // no /smarturl/v2/ request was made, so the web player loads this URL as given.
        record.setStreamUrl(server.baseUrl() + "/smarturl/media/clip51/master.m3u8");
        ActivityController<VideoPlayerActivity> c = play(record);
        idle();
        JWPlayerView web = (JWPlayerView) c.get().findViewById(R.id.jwplayer);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.videoPlayerWithAdPlayback).getVisibility());
        // -1 marks that no load script was seen. The loop keeps the last match, so a later reload
        // replaces an earlier one.
        int load = -1;
        for (int i = 0; i < PlayerPage.scripts.size(); i++) {
            if (PlayerPage.scripts.get(i).startsWith("playerInstance.load(")) {
                load = i;
            }
        }
        assertTrue(PlayerPage.scripts.toString(), load >= 0);
        String item = PlayerPage.scripts.get(load);
        // Takes the text between the first '(' and the last ')'. For example,
        // playerInstance.load({"file":"u"}) yields {"file":"u"}, whose file field must equal the
        // stream URL.
        assertEquals(record.getStreamUrl(), new JSONObject(item.substring(item.indexOf('(') + 1, item.lastIndexOf(')'))).getString("file"));
        // The play call must be the very next script after the load, not merely present somewhere
        // later.
        assertEquals("playerInstance.play(true);", PlayerPage.scripts.get(load + 1));
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/smarturl/v2/")));
    }

    /** A DASH item (type 0) is played by the DASH player, which asks for the item's manifest
     * (its URL as the item gives it: this path asks no smart URL). */
    @Test
    public void dashItemLoadsItsManifestInTheDashPlayer() throws Exception {
        MediaItem record = item(52, MediaItem.VIEW_TYPE_0);
        record.setStreamUrl(server.baseUrl() + "/play/52.mpd");
        record.qualities = new ArrayList<DownloadUrl>();
        record.qualities.add(new DownloadUrl(app.getString(R.string.video_quality_low), "60 MB",
                server.baseUrl() + "/play/52-0.mp4"));
        // A user id of 0 counts as having none, so playback first goes through the user-id
        // creation request checked just below.
        UserPrefs.getInstance(app).setUserId(0); // a viewer without a user id: the player has one made, then plays
        ActivityController<VideoPlayerActivity> c = play(record);
        assertTrue(waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("V2_01_Get_UserIDCreation.php"))));
        assertTrue(waitFor(() -> server.requests().contains("GET /play/52.mpd")));
        VideoPlayer player = VideoPlayer.getInstance();
        // Identity comparison: the shared player must be attached to this activity's own frame,
        // not to a copy.
        assertTrue(player.container == c.get().findViewById(R.id.video_frame_layout));
        // The renderer is set asynchronously after the manifest arrives, so it is polled rather
        // than read once.
        assertTrue(waitFor(() -> player.renderer != null));
        assertTrue(UserPrefs.getInstance(app).hasUserId());
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/smarturl/v2/")));
    }

    /** Leaving a DASH video stops its slow-connection timer; nothing runs for the left player 16 s later. */
    @Test
    public void leavingADashVideoLeavesNoTimerBehind() throws Exception {
        MediaItem record = item(53, MediaItem.VIEW_TYPE_0);
        record.setStreamUrl(server.baseUrl() + "/play/53.mpd");
        ActivityController<VideoPlayerActivity> c = play(record);
        assertTrue(waitFor(() -> server.requests().contains("GET /play/53.mpd")));
        // The back arrow leaves the player, which is where its timer must be stopped.
        c.get().findViewById(R.id.imgBackArrow).performClick();
        idle();
        // Advances the main looper's clock by 16 s so that any delayed task still posted runs now.
        // The test passes as long as running those tasks throws nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
    }
}
